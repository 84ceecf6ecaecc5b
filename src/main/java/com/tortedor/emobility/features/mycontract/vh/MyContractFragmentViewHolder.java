/*
 * Finds the contract screen's icon, header and body text views once by id so the fragment can fill
 * them. A missing id leaves that field null.
 */
package com.tortedor.emobility.features.mycontract.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortedor.emobility.R;

public class MyContractFragmentViewHolder {
    public final ImageView mycontract_icon;
    public final TextView mycontract_header;
    public final TextView mycontract_text;

    public MyContractFragmentViewHolder(View v) {
        this.mycontract_icon=v.findViewById(R.id.mycontract_icon);
        this.mycontract_header=v.findViewById(R.id.mycontract_header);
        this.mycontract_text=v.findViewById(R.id.mycontract_text);
    }
}
