/*
 * Looks up, once, the views of the filter screen's inflated layout and exposes them as final
 * fields. The code that drives the active-car, favourite and api switches, their labels and
 * separators, and the connector list can then reach them without repeated findViewById calls.
 */
package com.tortedor.emobility.features.filter.vh;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortedor.emobility.R;

/**
 * View-Holder pattern for Fragment
 *
 */
public class FilterFragmentViewHolder {
    public final NestedScrollView scrollContainer;
    public final TextView my_car_label;
    public final SwitchCompat filter_activecar_switch;
    public final TextView filter_activecar_label;
    public final View filter_separator_activecar;

    public final SwitchCompat filter_favorite_switch;
    public final TextView filter_favorite_label;
    public final View filter_separator_favorite;

    public final ViewGroup filter_viewgroup_api;
    public final SwitchCompat filter_api_switch;
    public final TextView filter_api_label;
    public final TextView filter_api_label_2;

    public final TextView filter_connectors_header;
    public final RecyclerView filter_connectors_list;

    /**
     * The view passed in must be the inflated layout holding all these ids. A missing id leaves
     * its field null, and a view of another class than the cast makes the constructor throw
     * ClassCastException.
     */
    public FilterFragmentViewHolder(View view) {
        scrollContainer = (NestedScrollView) view.findViewById(R.id.scrollContainer);
        my_car_label = (TextView) view.findViewById(R.id.my_car_label);
        filter_activecar_switch = (SwitchCompat) view.findViewById(R.id.filter_activecar_switch);
        filter_activecar_label = (TextView) view.findViewById(R.id.filter_activecar_label);
        // Separators are kept as plain View, so no cast is needed.
        filter_separator_activecar = view.findViewById(R.id.filter_separator_activecar);
        filter_favorite_switch = (SwitchCompat) view.findViewById(R.id.filter_favorite_switch);
        filter_favorite_label = (TextView) view.findViewById(R.id.filter_favorite_label);
        filter_separator_favorite = view.findViewById(R.id.filter_separator_favorite);
        // The id read here is filter_viewgroup_api_filter, not a name matching the field.
        filter_viewgroup_api = (ViewGroup) view.findViewById(R.id.filter_viewgroup_api_filter);
        filter_api_switch = (SwitchCompat) view.findViewById(R.id.filter_api_switch);
        filter_api_label = (TextView) view.findViewById(R.id.filter_api_label);
        filter_api_label_2 = (TextView) view.findViewById(R.id.filter_api_label_2);
        filter_connectors_header = (TextView) view.findViewById(R.id.filter_connectors_header);
        filter_connectors_list = (RecyclerView) view.findViewById(R.id.filter_connectors_list);
    }
}
