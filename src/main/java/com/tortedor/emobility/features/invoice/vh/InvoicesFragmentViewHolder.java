/*
 * Holds the invoices screen's RecyclerView, looked up once from the inflated view passed to the
 * constructor.
 */
package com.tortedor.emobility.features.invoice.vh;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortedor.emobility.R;

public class InvoicesFragmentViewHolder {

    public final RecyclerView invoices_list;

    public InvoicesFragmentViewHolder(View view) {
        invoices_list = view.findViewById(R.id.invoices_list);
    }
}
