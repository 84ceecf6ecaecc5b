/*
 * Row holder for the price preview list. It finds the tvPriceInfoTop and tvPriceInfoBottom text
 * views once per inflated row, and PricePreviewAdapter writes an item's top and bottom strings
 * into them on each bind.
 */
package com.tortedor.emobility.features.charge.vh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortedor.emobility.R;

public class PricePreviewAdapterViewHolder extends RecyclerView.ViewHolder{

    public final TextView tvPriceInfoTop;
    public final TextView tvPriceInfoBottom;

    public PricePreviewAdapterViewHolder(View itemView) {
        super(itemView);
        tvPriceInfoTop = (TextView) itemView.findViewById(R.id.tvPriceInfoTop);
        tvPriceInfoBottom = (TextView) itemView.findViewById(R.id.tvPriceInfoBottom);
    }
}
