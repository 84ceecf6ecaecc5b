/*
 * Shows one row per PriceOverviewItem, inflating item_price_preview for each row and writing the
 * item's top and bottom strings into the holder's two TextViews. setPreviewInfo replaces the whole
 * list and forces a full rebind. Until it is called, the adapter reports zero rows.
 */
package com.tortedor.emobility.features.charge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortedor.emobility.R;
import com.tortedor.emobility.features.charge.vh.PricePreviewAdapterViewHolder;
import com.tortedor.emobility.model.PriceOverviewItem;

import java.util.List;

public class PricePreviewAdapter extends RecyclerView.Adapter<PricePreviewAdapterViewHolder> {

    private List<PriceOverviewItem> mPriceInfo;

    @Override
    public PricePreviewAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price_preview, parent, false);
        return new PricePreviewAdapterViewHolder(rowView);
    }

    public void setPreviewInfo(List<PriceOverviewItem> priceInfo) {
        mPriceInfo = priceInfo;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PricePreviewAdapterViewHolder holder, int position) {
        PriceOverviewItem priceInfo = mPriceInfo.get(position);
        holder.tvPriceInfoTop.setText(priceInfo.getTop());
        holder.tvPriceInfoBottom.setText(priceInfo.getBottom());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data arrives
        // without onBindViewHolder reading a missing list.
        return mPriceInfo == null ? 0 : mPriceInfo.size();
    }
}
