/*
 * Holds the seven text views of one invoice row, found once when the row is created.
 * InvoiceAdapter.handleInvoice then fills them on every bind without searching the layout again.
 */
package com.tortedor.emobility.features.invoice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortedor.emobility.R;

/**
 * View holder pattern for item_invoice
 *
 */
class InvoiceViewHolder extends RecyclerView.ViewHolder {
    public final TextView invoice_list_plug_type;
    public final TextView invoice_list_evse_id;
    public final TextView invoice_list_costs;
    public final TextView invoice_list_energy;
    public final TextView invoice_list_address;
    public final TextView invoice_list_date;
    public final TextView invoice_list_time;

    /**
     * itemView must be an inflated item_invoice row; the date and time fields read the ids
     * invoice_list_text_date and invoice_list_text_time.
     */
    InvoiceViewHolder(View itemView) {
        super(itemView);

        invoice_list_plug_type = (TextView) itemView.findViewById(R.id.invoice_list_plug_type);
        invoice_list_evse_id = (TextView) itemView.findViewById(R.id.invoice_list_evse_id);
        invoice_list_costs = (TextView) itemView.findViewById(R.id.invoice_list_costs);
        invoice_list_energy = (TextView) itemView.findViewById(R.id.invoice_list_energy);
        invoice_list_address = (TextView) itemView.findViewById(R.id.invoice_list_address);
        invoice_list_date = (TextView) itemView.findViewById(R.id.invoice_list_text_date);
        invoice_list_time = (TextView) itemView.findViewById(R.id.invoice_list_text_time);
    }
}
