/*
 * Renders each HtmlSection's title in a row and turns row taps back into the tapped section. Each
 * view holder keeps the adapter and, on click, passes its adapter position to onPositionClicked.
 * That method looks the section up in the same list that onBindViewHolder reads and forwards it to
 * the OnSectionClickListener.
 */
package com.tortedor.emobility.features.support;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.model.HtmlSection;

import java.util.List;

public class SupportListAdapter extends RecyclerView.Adapter<SupportListAdapter.SupportListViewHolder> {

    private final OnSectionClickListener mListener;
    /**
     * Held by reference, not copied; the item count and click lookups follow whatever this list
     * holds.
     */
    private List<HtmlSection> data;

    SupportListAdapter(List<HtmlSection> data, OnSectionClickListener listener) {
        this.data = data;
        this.mListener = listener;
    }

    @Override
    public SupportListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support, parent, false);
        return new SupportListViewHolder(inflate, this);
    }

    @Override
    public void onBindViewHolder(SupportListViewHolder holder, int position) {
        holder.textView.setText(data.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void onPositionClicked(int position) {
        // A row removed or not yet laid out reports NO_POSITION; its tap is ignored.
        if (position != RecyclerView.NO_POSITION) {
            mListener.onSectionClicked(data.get(position));
        }
    }

    static class SupportListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView textView;
        private final SupportListAdapter mListener;

        SupportListViewHolder(View itemView, SupportListAdapter listener) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.support_list_text);
            this.mListener = listener;
            // The holder itself is the click listener, so the listener is set once per created
            // view and stays valid when the view is rebound to other positions.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onPositionClicked(getAdapterPosition());
        }
    }

    @FunctionalInterface
    interface OnSectionClickListener {
        void onSectionClicked(HtmlSection section);
    }
}
