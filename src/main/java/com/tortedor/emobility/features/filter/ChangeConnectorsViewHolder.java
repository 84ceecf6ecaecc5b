/*
 * Caches the label and switch of one connector row, looked up once by id in the row view, so the
 * adapter's bind and listener code reach them without repeated lookups.
 */
package com.tortedor.emobility.features.filter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.tortedor.emobility.R;

class ChangeConnectorsViewHolder extends RecyclerView.ViewHolder
{
    final TextView connector_list_item_label;
    final SwitchCompat connector_list_item_switch;

    ChangeConnectorsViewHolder(View itemView)
    {
        super(itemView);
        connector_list_item_label = (TextView) itemView.findViewById(R.id.connector_list_item_label);
        connector_list_item_switch = (SwitchCompat) itemView.findViewById(R.id.connector_list_item_switch);
    }

}
