/*
 * Holds direct references to the views of an inflated account screen layout, looked up once by
 * resource id so callers can set text, icons and click handlers without searching the tree again.
 * All fields are final, so a holder is bound to the one view tree passed to its constructor, and a
 * newly inflated layout needs a new holder.
 */
package com.tortedor.emobility.features.myaccount.vh;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortedor.emobility.R;

public class MyAccountFragmentViewHolder {
    public final RelativeLayout content;
    public final TextView my_account_lastname;
    public final TextView my_account_name;
    public final TextView my_account_mail;
    public final TextView my_account_receipts_item;
    public final View my_account_receipt_divider;
    public final ImageView my_account_credit_icon;
    public final TextView my_account_contract_item;
    public final TextView my_account_credit_item;
    public final Button my_account_logout_button;
    public final ImageView iv_my_account_receipt_header;
    public final View my_account_contract_divider;

    /**
     * Each lookup searches only the subtree of v. An id that is absent from that subtree leaves
     * its field null. A view whose type differs from the field's type fails here with a
     * ClassCastException.
     */
    public MyAccountFragmentViewHolder(View v) {
        this.content=v.findViewById(R.id.content);
        this.my_account_lastname=v.findViewById(R.id.my_account_lastname);
        this.my_account_name=v.findViewById(R.id.my_account_name);
        this.my_account_mail=v.findViewById(R.id.my_account_mail);
        this.my_account_receipts_item=v.findViewById(R.id.my_account_receipts_item);
        this.my_account_receipt_divider=v.findViewById(R.id.my_account_receipt_divider);
        this.my_account_credit_icon=v.findViewById(R.id.my_account_credit_icon);
        this.my_account_contract_item=v.findViewById(R.id.my_account_contract_item);
        this.my_account_credit_item=v.findViewById(R.id.my_account_credit_item);
        this.my_account_logout_button=v.findViewById(R.id.my_account_logout_button);
        this.iv_my_account_receipt_header=v.findViewById(R.id.iv_my_account_receipt_header);
        this.my_account_contract_divider=v.findViewById(R.id.my_account_contract_divider);
    }
}
