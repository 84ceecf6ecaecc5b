/*
 * Looks up every view of the main activity's layout once, in the constructor, and keeps the
 * results in public final fields so callers can reach them without repeated findViewById calls.
 * The fields fall into three groups: the frame (drawer layout, toolbar, content area), the left
 * drawer with its user header, charging-station header and list, and the right drawer with its
 * header, fragment container, close button and logout button.
 */
package com.tortedor.emobility.features.main.vh;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortedor.emobility.R;

public class MainActivityViewHolder {

    public final DrawerLayout drawer_layout;
    public final Toolbar toolbar;
    public final CoordinatorLayout fragment;

    public final LinearLayout nav_drawer_view;

    public final View ivDrawerHeaderBackground;
    public final TextView tvDrawerHeaderUserName;
    public final TextView tvDrawerHeaderUserEmail;

    public final View car_currently_loading_view;
    public final View vwDrawerHeaderLoadingAtStationBackground;
    public final View vwDrawerHeaderLoadingAtStationBackgroundImage;
    public final View vwDrawerHeaderLoadingAtStationBackgroundImageBorder;
    public final TextView tvDrawerHeaderStationName;

    public final RecyclerView drawer_list_view;

    public final RelativeLayout right_nav_drawer_view;
    public final RelativeLayout right_menu;
    public final LinearLayout right_menu_header;
    public final FrameLayout right_menu_fragment;
    public final FloatingActionButton close_right_menu;
    public final Button btLogout;

    /**
     * Must be called after the activity's content view has been set, otherwise findViewById
     * returns null for every id. Each cast throws ClassCastException if the view with that id in
     * the layout has a different type, and an id missing from the layout leaves its field null.
     */
    public MainActivityViewHolder(Activity view) {
        drawer_layout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        fragment = (CoordinatorLayout) view.findViewById(R.id.fragment);

        nav_drawer_view = (LinearLayout) view.findViewById(R.id.nav_drawer_view);
        // Fields declared as plain View, such as this one and the loading-at-station views below,
        // take the lookup result without a cast, so a widget of any type with that id is accepted.
        ivDrawerHeaderBackground = view.findViewById(R.id.ivDrawerHeaderBackground);
        tvDrawerHeaderUserName = (TextView) view.findViewById(R.id.tvDrawerHeaderUserName);
        tvDrawerHeaderUserEmail = (TextView) view.findViewById(R.id.tvDrawerHeaderUserEmail);
        car_currently_loading_view = view.findViewById(R.id.car_currently_loading_view);
        vwDrawerHeaderLoadingAtStationBackground = view.findViewById(R.id.vwDrawerHeaderLoadingAtStationBackground);
        vwDrawerHeaderLoadingAtStationBackgroundImage = view.findViewById(R.id.vwDrawerHeaderLoadingAtStationBackgroundImage);
        vwDrawerHeaderLoadingAtStationBackgroundImageBorder = view.findViewById(R.id.vwDrawerHeaderLoadingAtStationBackgroundImageBorder);
        tvDrawerHeaderStationName = (TextView) view.findViewById(R.id.tvDrawerHeaderStationName);

        drawer_list_view = (RecyclerView) view.findViewById(R.id.drawer_list_view);

        right_nav_drawer_view = (RelativeLayout) view.findViewById(R.id.right_nav_drawer_view);
        right_menu = (RelativeLayout) view.findViewById(R.id.right_menu);
        right_menu_header = (LinearLayout) view.findViewById(R.id.right_menu_header);
        right_menu_fragment = (FrameLayout) view.findViewById(R.id.right_menu_fragment);
        close_right_menu = (FloatingActionButton) view.findViewById(R.id.close_right_menu);
        btLogout = (Button) view.findViewById(R.id.btLogout);
    }
}
