/*
 * Row holder for a price-info list. It looks up the row's single tvPriceInfo text view once, so
 * binding code only sets its text.
 */
package com.tortedor.emobility.features.charge.vh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortedor.emobility.R;

public class PriceInfoAdapterViewHolder extends RecyclerView.ViewHolder {

    public final TextView tvPriceInfo;

    public PriceInfoAdapterViewHolder(View itemView) {
        super(itemView);
        tvPriceInfo = (TextView) itemView.findViewById(R.id.tvPriceInfo);
    }
}
