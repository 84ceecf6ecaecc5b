/*
 * Holds the child views of one charge point row, found by id once when the holder is created, so
 * that binding does not search the view tree again. When the adapter asks for clickable rows, the
 * holder registers itself as the row's click listener and passes each click, with the row's
 * current adapter position, to the OnPositionClickedListener it was given. When the flag is false,
 * no listener is set and taps on the row go nowhere.
 */
package com.tortedor.emobility.features.sitedetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortedor.emobility.R;

class SiteDetailPointsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Package-private so the adapter can set text and colours directly.
     */
    final TextView site_detail_list_connector_name;

    final TextView site_detail_list_connector_number;
    final TextView site_detail_list_connector_max_power;

    final ImageView site_detail_list_connector_loading_state_bolt;

    final TextView site_detail_list_connector_loading_state;

    final TextView site_detail_list_usable_via_api_label;

    /**
     * The adapter turns clickability on and off on this view, while the click listener is set on
     * the whole itemView.
     */
    final View site_detail_list_container;

    private final OnPositionClickedListener mListener;

    SiteDetailPointsViewHolder(View itemView, OnPositionClickedListener listener, boolean isClickable) {
        super(itemView);
        mListener = listener;

        if (isClickable) {
            itemView.setOnClickListener(this);
        }

        site_detail_list_connector_name = (TextView) itemView.findViewById(R.id.site_detail_list_connector_name);
        site_detail_list_connector_number = (TextView) itemView.findViewById(R.id.site_detail_list_connector_number);
        site_detail_list_connector_max_power = (TextView) itemView.findViewById(R.id.site_detail_list_connector_max_power);
        site_detail_list_connector_loading_state_bolt = (ImageView) itemView.findViewById(R.id.site_detail_list_connector_loading_state_bolt);
        site_detail_list_connector_loading_state = (TextView) itemView.findViewById(R.id.site_detail_list_connector_loading_state);
        site_detail_list_usable_via_api_label = (TextView) itemView.findViewById(R.id.site_detail_list_usable_via_api_label);
        site_detail_list_container = itemView.findViewById(R.id.site_detail_list_container);

    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition is read at click time and can be NO_POSITION, which the adapter
        // handles.
        mListener.onPositionClicked(getAdapterPosition(), view);
    }
}
