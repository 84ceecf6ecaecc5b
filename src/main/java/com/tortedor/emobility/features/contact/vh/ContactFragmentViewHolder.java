/*
 * Looks up each widget of the contact layout once by id and keeps it in a public final field, so
 * the fragment reads views without repeated findViewById calls.
 */
package com.tortedor.emobility.features.contact.vh;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tortedor.emobility.R;

public class ContactFragmentViewHolder {
    public final ViewSwitcher viewswitcher;
    public final EditText contact_email;
    public final TextView contact_topic;
    public final Spinner contact_topic_reasons;
    public final EditText contact_input_text;
    public final SwitchCompat contact_send_copy;
    public final Button contact_button_send_request;
    public final View request_sent_divider;
    public final TextView request_sent_header;

    /**
     * A cast throws ClassCastException if a widget's type in the layout changes, and an id absent
     * from the layout leaves its field null. Field names don't always match ids: contact_email
     * reads etContactEmail and contact_send_copy reads swContactSendCopy.
     */
    public ContactFragmentViewHolder(View layout) {
        viewswitcher = (ViewSwitcher) layout.findViewById(R.id.viewswitcher);
        contact_email = (EditText) layout.findViewById(R.id.etContactEmail);
        contact_topic = (TextView) layout.findViewById(R.id.contact_topic);
        contact_topic_reasons = (Spinner) layout.findViewById(R.id.contact_topic_reasons);
        contact_input_text = (EditText) layout.findViewById(R.id.etContactMessage);
        contact_send_copy = (SwitchCompat) layout.findViewById(R.id.swContactSendCopy);
        contact_button_send_request = (Button) layout.findViewById(R.id.contact_button_send_request);
        request_sent_divider = layout.findViewById(R.id.request_sent_divider);
        request_sent_header = (TextView) layout.findViewById(R.id.request_sent_header);
    }
}
