/*
 * Holds the one text view of a month header row, which InvoiceAdapter.handleMonthHeader fills with
 * the month label and tint color.
 */
package com.tortedor.emobility.features.invoice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortedor.emobility.R;

/**
 * View Holder for header item of a month
 *
 */
class MonthHeaderHolder extends RecyclerView.ViewHolder {
    public final TextView header_month;

    MonthHeaderHolder(View itemView) {
        super(itemView);
        header_month = (TextView) itemView.findViewById(R.id.header_month);
    }
}
