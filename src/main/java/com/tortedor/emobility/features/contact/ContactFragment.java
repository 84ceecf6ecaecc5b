/*
 * Shows the contact form for one HtmlSection: a spinner of its contact reasons, a message field,
 * an email field and a send-copy switch. The send button stays disabled until the message is
 * non-empty and the email is valid or hidden; two text watchers keep flags that
 * checkSendButtonState combines. On click the form goes to a ContactPresenter. The presenter calls
 * back showCompletedState to flip the view switcher, or showError to toast and re-enable the
 * button.
 */
package com.tortedor.emobility.features.contact;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.arlib.floatingsearchview.util.adapter.TextWatcherAdapter;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.features.contact.vh.ContactFragmentViewHolder;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.model.ContactReason;
import com.tortedor.emobility.model.HtmlSection;
import com.tortedor.emobility.uiutil.TintUtil;

import java.util.List;

import rx.Observable;

public class ContactFragment extends BaseFragment implements ContactContract.View {

    private static final String ARG_CONTACT_SECTION = "ARG_CONTACT_SECTION";

    private ContactFragmentViewHolder mViews;
    private ContactContract.Presenter mPresenter;

    /**
     * Spinner position, used on submit as the index into the section's contact reasons; position n
     * maps to reason n because the adapter lists them in the same order.
     */
    private int selectedReasonIndex = 0;
    private boolean hasInputText = false;
    private boolean hasValidEmail = false;

    private HtmlSection contactSection;

    public ContactFragment() {
        // Required empty public constructor
    }

    /**
     * The section travels in the arguments rather than a field, because the system recreates
     * fragments through the empty constructor and restores only their arguments.
     */
    public static ContactFragment newInstance(HtmlSection section) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTACT_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contactSection = getArguments().getParcelable(ARG_CONTACT_SECTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact, container, false);
        mViews = new ContactFragmentViewHolder(root);
        // The presenter is built after mViews because its constructor at once calls
        // setEmailVisible and other view methods that need mViews.
        mPresenter = new ContactPresenter(this, getApp(), getApp().getDao(), getApp().getApi());

        /*  build choice adapter    */
        List<String> strings = Observable.from(contactSection.getContactReasons())
                .map(ContactReason::getReason).toList().toBlocking().single();
        // The labels keep the order of getContactReasons, which is what lets the spinner position
        // serve as a list index on submit.
        mViews.contact_topic_reasons.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_contact, strings));

        mViews.contact_topic_reasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedReasonIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedReasonIndex = -1;
            }
        });

        // Starts disabled until both watchers report usable input.
        mViews.contact_button_send_request.setEnabled(false);
        mViews.contact_input_text.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                hasInputText = s.length() != 0;
                checkSendButtonState();
            }
        });
        mViews.contact_email.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Loose check: non-space characters, an @, then more non-space characters. For
                // example, a@b passes, while @b or a b@c fail.
                hasValidEmail = s.toString().matches("^\\S+@\\S+$");
                checkSendButtonState();
            }
        });

        mViews.contact_button_send_request.setOnClickListener(v -> {
            // Log the contact request
            MainActivity.logAnalyticsEvent("contact", "send");

            // Disabled at once to block a double submit while the request runs; showError
            // re-enables it through checkSendButtonState.
            mViews.contact_button_send_request.setEnabled(false);

            // Sends the chosen reason's id, not the spinner position.
            mPresenter.onSubmitClicked(contactSection.getContactReasons().get(selectedReasonIndex).getId(),
                    mViews.contact_send_copy.isChecked(),
                    mViews.contact_email.getText().toString(),
                    mViews.contact_input_text.getText().toString());
        });
        mViews.contact_send_copy.setChecked(true);

        applyTint();

        return root;
    }

    /**
     * 1. check if all fields are filled
     * 2. enable/disable "send" button
     */
    void checkSendButtonState() {
        mViews.contact_button_send_request.setEnabled(hasInputText && hasValidEmail);
    }

    /**
     * Tint the controls with the current color.
     */
    void applyTint() {
        int color = getApp().getPrefs().getCurrentColor();

        TintUtil.tint(mViews.contact_send_copy);

        // States are tested in order and an empty state set matches anything, so the button takes
        // the current color when enabled and light grey otherwise.
        ColorStateList enabledTintList = new ColorStateList(
                new int[][]{{android.R.attr.state_enabled}, new int[0]},
                new int[]{color, ContextCompat.getColor(getContext(), R.color.enio_grey_light)}
        );
        ViewCompat.setBackgroundTintList(mViews.contact_button_send_request, enabledTintList);

        // Same scheme for the input fields: current color while focused, dark grey otherwise.
        ColorStateList editTextEnabledTintList = new ColorStateList(
                new int[][]{{android.R.attr.state_focused}, new int[0]},
                new int[]{color, ContextCompat.getColor(getContext(), R.color.enio_grey_dark)}
        );
        mViews.request_sent_header.setTextColor(color);
        mViews.request_sent_divider.setBackgroundColor(color);
        ViewCompat.setBackgroundTintList(mViews.contact_input_text, editTextEnabledTintList);
        ViewCompat.setBackgroundTintList(mViews.contact_email, editTextEnabledTintList);
    }

    @Override
    public void setContactTitle(String title) {
    }

    @Override
    public void setEmailVisible(boolean visible) {
        // Called once from the presenter's constructor. When the field is hidden the flag starts
        // true, so the message alone enables send.
        mViews.contact_email.setVisibility(visible ? View.VISIBLE : View.GONE);

        // a hidden email field counts as valid
        hasValidEmail = !visible || hasValidEmail;
    }

    @Override
    public void setPhoneNumber(String phone) {
    }

    @Override
    public void showError(Throwable throwable) {
        //only show dialog if the fragment is not gone
        if (getContext() == null) {
            return;
        }

        Toast.makeText(getContext(), R.string.network_error_posting_failed_generic, Toast.LENGTH_LONG).show();

        // After a failed request the button comes back if the inputs are still valid, so the user
        // can retry.
        checkSendButtonState();
    }

    @Override
    public void showCompletedState() {
        // Advances the switcher to its next child; reached only on a successful response.
        mViews.viewswitcher.showNext();
    }

    private void startPhone() {
    }

}
