/*
 * Looks up and keeps references to the views of the site detail screen: heading, address, distance
 * and state, favourite, route and support controls, description, the charge point list, a map
 * container, an advert block and the toolbar. All lookups happen once in the constructor against
 * the given root, and the fields are public and final, so code holding the holder reads the views
 * directly with no further searching. The holder does no binding or event handling of its own.
 */
package com.tortedor.emobility.features.sitedetail.vh;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.customui.MaterialFavoriteButton;

public class SiteDetailFragmentViewHolder {

    public final TextView site_detail_heading;
    public final TextView site_detail_address;
    public final TextView site_detail_distance_state;
    public final ViewGroup site_detail_favorite_container;
    public final MaterialFavoriteButton favorite_icon;
    public final TextView site_detail_favorite_label;

    public final ViewGroup site_detail_route_button;

    public final ViewGroup site_detail_support_button;

    public final ViewGroup site_detail_description_root;

    public final TextView site_detail_description;

    public final RecyclerView site_detail_chargepoint_list;

    /**
     * Container looked up by the id site_detail_map_parent.
     */
    public final FrameLayout mMapParent;

    public final ImageView illustration_icon;

    public final ViewGroup vgAdvert;

    public final ImageView ivAdvert;

    public final ViewGroup vgAdvertBanner;

    public final TextView tvAdvertTitle;

    public final TextView tvAdvertSubtitle;

    public final ImageView ivAdvertLink;

    public final Toolbar toolbar;

    /**
     * Each cast assumes the layout's view type, and a mismatch throws ClassCastException here. An
     * id missing from the layout leaves its field null.
     */
    public SiteDetailFragmentViewHolder(View mRoot) {
        illustration_icon = (ImageView) mRoot.findViewById(R.id.illustration_icon);
        mMapParent = (FrameLayout) mRoot.findViewById(R.id.site_detail_map_parent);
        vgAdvert = (ViewGroup) mRoot.findViewById(R.id.vgAdvert);
        ivAdvert = (ImageView) mRoot.findViewById(R.id.ivAdvert);
        vgAdvertBanner = (ViewGroup) mRoot.findViewById(R.id.vgAdvertBanner);
        tvAdvertTitle = (TextView) mRoot.findViewById(R.id.tvAdvertTitle);
        tvAdvertSubtitle = (TextView) mRoot.findViewById(R.id.tvAdvertSubtitle);
        ivAdvertLink = (ImageView) mRoot.findViewById(R.id.ivAdvertLink);
        toolbar = (Toolbar) mRoot.findViewById(R.id.toolbar);
        site_detail_heading = (TextView) mRoot.findViewById(R.id.site_detail_heading);
        site_detail_address = (TextView) mRoot.findViewById(R.id.site_detail_address);
        site_detail_distance_state = (TextView) mRoot.findViewById(R.id.site_detail_distance_state);
        // These three fields and the ones after them are looked up by ids that differ from the
        // field names: vgFavourite, btFavourite, tvFavourite, btRoute, vgHelp, vgDescription,
        // tvDescription and rvChargepoints.
        site_detail_favorite_container = (ViewGroup) mRoot.findViewById(R.id.vgFavourite);
        favorite_icon = (MaterialFavoriteButton) mRoot.findViewById(R.id.btFavourite);
        site_detail_favorite_label = (TextView) mRoot.findViewById(R.id.tvFavourite);
        site_detail_route_button = (ViewGroup) mRoot.findViewById(R.id.btRoute);
        site_detail_support_button = (ViewGroup) mRoot.findViewById(R.id.vgHelp);
        site_detail_description_root = (ViewGroup) mRoot.findViewById(R.id.vgDescription);
        site_detail_description = (TextView) mRoot.findViewById(R.id.tvDescription);
        // The RecyclerView that shows the charge point rows.
        site_detail_chargepoint_list = (RecyclerView) mRoot.findViewById(R.id.rvChargepoints);
    }

}
