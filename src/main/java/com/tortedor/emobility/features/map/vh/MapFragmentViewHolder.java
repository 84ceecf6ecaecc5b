/*
 * Looks up the map screen's views once from an inflated layout and keeps them in public final
 * fields, so code using the screen reads fields instead of repeating findViewById. The constructor
 * runs each lookup by resource id and casts the result to its expected widget type. The fields
 * cover the search bar and its results, the car charging status area, the bottom sheet texts, the
 * marker popup with its plug and site labels, the charge point list and the route controls.
 */
package com.tortedor.emobility.features.map.vh;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.customui.CustomCarLoadingAnimationView;
import com.tortedor.emobility.customui.FloatingSearchView;

/**
 * Holds no logic beyond the constructor, and its fields cannot be reassigned after construction.
 */
public class MapFragmentViewHolder {

    /**
     * The three bottom sheet texts are filled separately from the site labels inside the marker
     * popup.
     */
    public final TextView bottom_sheet_address;

    public final TextView bottom_sheet_distance;

    public final TextView bottom_sheet_heading;

    public final View bottom_sheet;

    public final ImageView btShowMap;

    public final ImageView btStartScan;

    /**
     * Floating button placed over the map, found under the id btnMapCenterPosition.
     */
    public final FloatingActionButton btnMapCenterPosition;
    public final RecyclerView rvFloatingSearchResults;

    public final FloatingSearchView vgFloatingSearch;

    /**
     * Container whose child views are the car image, the loading indicator and the car brand,
     * model and loading texts found below.
     */
    public final RelativeLayout vgCarCurrentlyLoading;

    public final CoordinatorLayout map;

    /**
     * Two separate popup layouts are looked up here, marker_popup and vgMarkerPopup, each under
     * its own id.
     */
    public final RelativeLayout marker_popup;

    public final RelativeLayout vgMarkerPopup;


    public final LinearLayout plug_label;

    public final ImageView plug_type_icon;

    public final TextView plug_info;

    public final View plug_label_divider;

    public final LinearLayout info_label;

    public final TextView site_name;

    public final TextView site_info;

    public final ImageView details_station_button;

    /**
     * List of charge points, separate from the search result list in rvFloatingSearchResults.
     */
    public final RecyclerView rvChargepoints;

    public final ImageView ivDistanceRoute;

    public final LinearLayout llRoute;

    public final ImageView ivCar;
    public final CustomCarLoadingAnimationView ivLoadingIndicator;
    public final TextView tvCarBrand;
    public final TextView tvCarModel;
    public final TextView tvLoadingInfo;

    /**
     * The view must be the layout that holds these ids; findViewById returns null for an id it
     * cannot find, and a view of a different widget type makes the cast throw ClassCastException.
     */
    public MapFragmentViewHolder(View view) {
        map = (CoordinatorLayout) view.findViewById(R.id.map);

        vgFloatingSearch = (FloatingSearchView) view.findViewById(R.id.vgFloatingSearch);
        vgCarCurrentlyLoading = (RelativeLayout) view.findViewById(R.id.vgCarCurrentlyLoading);

        ivCar = (ImageView) view.findViewById(R.id.ivCar);
        ivLoadingIndicator = (CustomCarLoadingAnimationView) view.findViewById(R.id.ivLoadingIndicator);

        tvCarBrand = (TextView) view.findViewById(R.id.tvCarBrand);
        tvCarModel = (TextView) view.findViewById(R.id.tvCarModel);
        tvLoadingInfo = (TextView) view.findViewById(R.id.tvLoadingInfo);


        bottom_sheet_heading = (TextView) view.findViewById(R.id.bottom_sheet_heading);

        bottom_sheet_distance = (TextView) view.findViewById(R.id.bottom_sheet_distance);

        bottom_sheet_address = (TextView) view.findViewById(R.id.bottom_sheet_address);

        // Kept as a plain View because only generic view methods are needed, for example for
        // visibility or a bottom sheet behaviour.
        bottom_sheet = view.findViewById(R.id.bottom_sheet);

        btShowMap = (ImageView) view.findViewById(R.id.bt_show_map);

        btStartScan = (ImageView) view.findViewById(R.id.bt_start_scan);

        btnMapCenterPosition = (FloatingActionButton) view.findViewById(R.id.btnMapCenterPosition);

        rvFloatingSearchResults = (RecyclerView) view.findViewById(R.id.rvFloatingSearchResults);

        marker_popup = (RelativeLayout) view.findViewById(R.id.marker_popup);

        vgMarkerPopup = (RelativeLayout) view.findViewById(R.id.vgMarkerPopup);

        plug_label = (LinearLayout) view.findViewById(R.id.plug_label);

        plug_type_icon = (ImageView) view.findViewById(R.id.plug_type_icon);

        plug_info = (TextView) view.findViewById(R.id.plug_info);

        plug_label_divider = view.findViewById(R.id.plug_label_divider);

        info_label = (LinearLayout) view.findViewById(R.id.info_label);

        site_name = (TextView) view.findViewById(R.id.site_name);

        site_info = (TextView) view.findViewById(R.id.site_info);

        details_station_button = (ImageView) view.findViewById(R.id.details_station_button);

        rvChargepoints = (RecyclerView) view.findViewById(R.id.rvChargepoints);

        ivDistanceRoute = (ImageView) view.findViewById(R.id.ivDistanceRoute);
        llRoute = (LinearLayout) view.findViewById(R.id.llRoute);
    }
}
