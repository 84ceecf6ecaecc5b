/*
 * Shows a list of price-info strings in a RecyclerView, one item_price_info row per string.
 */
package com.tortedor.emobility.features.charge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortedor.emobility.R;
import com.tortedor.emobility.features.charge.vh.PriceInfoAdapterViewHolder;

import java.util.List;

public class PriceInfoAdapter extends RecyclerView.Adapter<PriceInfoAdapterViewHolder> {

    /**
     * Null until setPriceInfo is called; the item count treats null as an empty list.
     */
    private List<String> mPriceInfo;

    public PriceInfoAdapter() {
    }


    @Override
    public PriceInfoAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_price_info, parent, false);
        return new PriceInfoAdapterViewHolder(itemView);
    }

    public void setPriceInfo(List<String> priceInfo) {
        // The list is kept as passed in and every row is rebound. Later changes to the caller's
        // list show up only after another notify.
        mPriceInfo = priceInfo;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PriceInfoAdapterViewHolder holder, int position) {
        holder.tvPriceInfo.setText(mPriceInfo.get(position));
    }

    @Override
    public int getItemCount() {
        return mPriceInfo == null ? 0 : mPriceInfo.size();
    }
}
