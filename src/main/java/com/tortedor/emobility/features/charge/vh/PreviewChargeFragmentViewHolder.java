/*
 * Looks up the charge screen's child views once, from a single inflated root, and keeps them in
 * public final fields so other code can update the screen without repeated lookups. The
 * constructor is the only code. It reads the scroll container and three ViewFlippers with the
 * widgets grouped under them, then a second widget set whose fields start with enio_, the
 * advertising banner, the branded backgrounds and the price tabs. Every later use of a field
 * depends on the lookup having found that id under the root passed in.
 */
package com.tortedor.emobility.features.charge.vh;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import at.norvatix.views.TopBottomIndicatorRecyclerView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.customui.CustomCarLoadingAnimationView;

/**
 * A plain holder rather than a RecyclerView.ViewHolder. It is built once per root view and every
 * field is final, so a new root view needs a new instance.
 */
public class PreviewChargeFragmentViewHolder {

    public final NestedScrollView scrollContainer;
    /**
     * A ViewFlipper shows one child at a time. This class has no methods, so choosing the
     * displayed child is done by callers on this object.
     */
    public final ViewFlipper charge_view_flipper;

    /**
     * Declared after the middle flipper but looked up before it. Order has no effect, because each
     * field is an independent search from the same root.
     */
    public final ViewFlipper top_charge_info_flipper;

    public final RelativeLayout price_preview_connector_container;
    public final AppCompatImageView site_detail_list_connector_icon;
    public final TextView site_detail_list_connector_name;
    public final TextView site_detail_list_connector_number;
    public final TextView site_detail_list_connector_max_power;
    /**
     * Held only as a reference. This class sets no state on any widget, so visibility, progress
     * and text are left to callers.
     */
    public final ProgressBar progressbar;
    public final TextView tvPriceInfo;
    /**
     * Like every RecyclerView here, it shows rows only after the caller sets an adapter and a
     * layout manager on it.
     */
    public final RecyclerView rvPriceInfoList;
    /**
     * Separators are typed as plain View, so the constructor needs no cast for them and the layout
     * may use any view class under these ids.
     */
    public final View price_info_separator;
    public final TextView tvPricePreviewHeader;
    /**
     * Typed as a plain RecyclerView, whereas its enio_ counterpart is declared as
     * TopBottomIndicatorRecyclerView.
     */
    public final RecyclerView rvPricePreviewHorizontalList;
    public final View price_preview_separator;
    public final View price_preview_sepatator_connector;
    public final TextView tvInfoText;

    public final RelativeLayout price_preview_charging_ready_container;
    public final ImageView charge_ready_icon;
    public final TextView connect_now_label;
    public final TextView connect_now_detail_label;

    /**
     * The container must be a LinearLayout, but the time and kWh rows below are typed only as
     * ViewGroup, so their layouts may use any ViewGroup subclass.
     */
    public final LinearLayout currently_charging_container;
    public final ViewGroup charging_time_root;
    public final ImageView charging_time_icon;
    public final TextView charging_time_text_label;
    public final TextView charging_time_text;
    public final ViewGroup charging_amount_kwh_root;
    public final ImageView charging_amount_kwh_icon;
    public final TextView charging_amount_kwh_label;
    public final TextView charging_amount_kwh_text;

    public final RelativeLayout car_currently_loading_view;
    public final ImageView car_icon;
    /**
     * Must be a CustomCarLoadingAnimationView or subclass in the layout. Any other class under
     * this id makes the constructor throw.
     */
    public final CustomCarLoadingAnimationView avloadingIndicatorView;
    public final TextView car_brand;
    public final TextView car_model;
    public final TextView loading_info_text;

    public final ViewFlipper bottom_charge_flipper;

    /**
     * Credit row of label, two credit texts and a switch. The enio_ group further down has the
     * same four widget types under separate ids, so the two sets are filled independently.
     */
    public final TextView price_preview_pay_with_credit_label;
    public final TextView price_preview_pay_with_credit_current_credit;
    public final TextView price_preview_pay_with_credit_current_credit_user_credit;
    public final SwitchCompat price_preview_credit_switch;

    public final ViewGroup charging_current_costs_root;
    public final ImageView charging_payment_icon;
    public final TextView charging_current_costs;
    public final TextView charging_current_costs_text;
    public final TextView charging_current_costs_extra_info;

    /**
     * A real button, while enio_pay_button below is a ViewGroup carrying two texts.
     */
    public final AppCompatButton pay_button;

    //  Enio {
    public final TextView enio_site_detail_list_connector_name;
    public final TextView enio_site_detail_list_connector_number;
    public final TextView enio_site_detail_list_connector_max_power;

    public final TextView enio_tvPriceInfo;
    public final RecyclerView enio_rvPriceInfoList;
    public final View enio_price_info_separator;
    public final TextView enio_tvPricePreviewHeader;
    /**
     * Declared with the library class, so its extra methods are reachable without another cast
     * where it is used.
     */
    public final TopBottomIndicatorRecyclerView enio_rvPricePreviewHorizontalList;
    public final View enio_price_preview_separator;

    /**
     * Savings-hint group. The field names start with enio_savings_hint_, but the ids they read
     * start with tv_savings_hint_, so search the layout by id rather than by field name.
     */
    public final TextView enio_savings_hint_connector_name;
    public final TextView enio_savings_hint_connector_number;
    public final TextView enio_savings_hint_connector_max_power;
    public final TextView enio_savings_hint_stationary_until_value;
    public final TextView enio_savings_hint_charge_amount_value_min;
    /**
     * Named after its id, without the enio_ prefix that its min and max neighbours carry.
     */
    public final TextView tv_savings_hint_charge_amount_value_current;
    public final TextView enio_savings_hint_charge_amount_value_max;
    public final TextView enio_savings_hint_battery_capacity_value;
    public final TextView enio_savings_hint_charge_output_value;
    public final TextView enio_tvInfoText;

    public final TextView enio_connect_car_connector_name;
    public final TextView enio_connect_car_connector_max_power;

    public final TextView enio_loading_info_text_station;
    public final TextView enio_loading_info_text_charging_since;
    public final TextView enio_loading_info_text_amount_charged;
    public final ImageView enio_charging_background_car;
    public final TextView enio_chargeCompleteAtStation;

    /**
     * Pay control held as a ViewGroup. Its caption lives in the two TextViews that follow, not on
     * the group itself.
     */
    public final ViewGroup enio_pay_button;
    public final TextView enio_pay_button_text;
    public final TextView enio_pay_button_subText;

    public final TextView enio_stationaryTimeHint;

    /**
     * The only SeekBar in this holder. It is read from the id sb_savings_hint_charge_amount.
     */
    public final SeekBar enio_savings_hint_charge_amount;

    public final ViewGroup enio_vgPrepaidOptions;
    public final TextView enio_price_preview_pay_with_credit_label;
    public final TextView enio_price_preview_pay_with_credit_current_credit;
    public final TextView enio_price_preview_pay_with_credit_current_credit_user_credit;
    public final SwitchCompat enio_price_preview_credit_switch;

    public final ViewGroup enio_savings_hint_connector;

    public final ImageView enio_chargingBackgroundBatteryState;

    //Advertising:
    public final ViewGroup vgAdvert;
    public final ImageView ivAdvert;
    public final ViewGroup vgAdvertBanner;
    public final TextView tvAdvertTitle;
    public final TextView tvAdvertSubtitle;
    public final ImageView ivAdvertLink;

    /**
     * Roots of the enio_ screen states. They are looked up under the same root as the unprefixed
     * containers, so both widget sets share one hierarchy.
     */
    public final ViewGroup enio_stateroot_charge_price_preview;
    public final ViewGroup enio_stateroot_charge_error;
    public final ViewGroup enio_stateroot_charge_connect_car;
    public final ViewGroup enio_stateroot_charge_in_progress;
    public final ViewGroup enio_stateroot_charge_complete;
    public final ViewGroup enio_stateroot_charge_price_preview_standard;
    public final ViewGroup enio_stateroot_charge_price_preview_savings_hint;

    /**
     * Branded background views. Their field names drop the enio_ prefix that their ids carry.
     */
    public final ViewGroup vgChargingBrandedBackground;
    public final ImageView ivChargeCompleteBrandedBackground;
    public final ImageView ivConnectCarBrandedBackground;
    public final ImageView ivChargeErrorBrandedBackground;

    /**
     * Two price tabs, standard and savings hint, each a ViewGroup with a label and an icon, plus
     * the outer vg_price_tabs group. Switching tabs is left to callers.
     */
    public final ViewGroup vg_price_tabs;
    public final ViewGroup vg_price_tab_standard;
    public final TextView tv_price_tab_standard;
    public final ImageView iv_price_tab_standard;
    public final ViewGroup vg_price_tab_savings_hint;
    public final TextView tv_price_tab_savings_hint;
    public final ImageView iv_price_tab_savings_hint;


    /**
     * Needs the fully inflated root. findViewById searches only the root and its descendants and
     * returns null for an absent id, so a missing id leaves a null final field that fails on first
     * use. A widget of the wrong class fails here with ClassCastException.
     */
    public PreviewChargeFragmentViewHolder(View rootView) {
        // 00 scroll view
        scrollContainer = ((NestedScrollView) rootView.findViewById(R.id.scrollContainer));

        // 01 top Charge flipper
        top_charge_info_flipper = (ViewFlipper) rootView.findViewById(R.id.top_charge_info_flipper);

        // The connector icon is cast to AppCompatImageView, not plain ImageView, so the layout
        // must supply that class or a subclass under this id.
        price_preview_connector_container = (RelativeLayout) rootView.findViewById(R.id.price_preview_connector_container);
        site_detail_list_connector_icon = (AppCompatImageView) rootView.findViewById(R.id.site_detail_list_connector_icon);
        site_detail_list_connector_name = (TextView) rootView.findViewById(R.id.site_detail_list_connector_name);
        site_detail_list_connector_number = (TextView) rootView.findViewById(R.id.site_detail_list_connector_number);
        site_detail_list_connector_max_power = (TextView) rootView.findViewById(R.id.site_detail_list_connector_max_power);

        car_currently_loading_view = (RelativeLayout) rootView.findViewById(R.id.car_currently_loading_view);
        car_icon = (ImageView) rootView.findViewById(R.id.car_icon);
        // Cast to the custom animation class. The view under avloadingIndicatorView must be that
        // class or extend it.
        avloadingIndicatorView = (CustomCarLoadingAnimationView) rootView.findViewById(R.id.avloadingIndicatorView);
        car_brand = (TextView) rootView.findViewById(R.id.car_brand);
        car_model = (TextView) rootView.findViewById(R.id.car_model);
        loading_info_text = (TextView) rootView.findViewById(R.id.loading_info_text);

        // Looked up without a cast, matching its View field. The id keeps the same spelling as the
        // field name.
        price_preview_sepatator_connector = rootView.findViewById(R.id.price_preview_sepatator_connector);

        // 02 middle Charge flipper
        charge_view_flipper = (ViewFlipper) rootView.findViewById(R.id.charge_view_flipper);
        // These five fields read ids that omit the stateroot_ part of their names. For example,
        // enio_stateroot_charge_error reads R.id.enio_charge_error.
        enio_stateroot_charge_price_preview = (ViewGroup) rootView.findViewById(R.id.enio_charge_price_preview);
        enio_stateroot_charge_error = (ViewGroup) rootView.findViewById(R.id.enio_charge_error);
        enio_stateroot_charge_connect_car = (ViewGroup) rootView.findViewById(R.id.enio_charge_connect_car);
        enio_stateroot_charge_in_progress = (ViewGroup) rootView.findViewById(R.id.enio_charge_in_progress);
        enio_stateroot_charge_complete = (ViewGroup) rootView.findViewById(R.id.enio_charge_complete);

        // The unprefixed price widgets read ids spelled exactly like their field names.
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        tvPriceInfo = (TextView) rootView.findViewById(R.id.tvPriceInfo);
        rvPriceInfoList = (RecyclerView) rootView.findViewById(R.id.rvPriceInfoList);
        price_info_separator = rootView.findViewById(R.id.price_info_separator);
        tvPricePreviewHeader = (TextView) rootView.findViewById(R.id.tvPricePreviewHeader);
        rvPricePreviewHorizontalList = (RecyclerView) rootView.findViewById(R.id.rvPricePreviewHorizontalList);
        price_preview_separator = rootView.findViewById(R.id.price_preview_separator);
        tvInfoText = (TextView) rootView.findViewById(R.id.tvInfoText);

        // The ready container must be a RelativeLayout, and its icon and labels only need to be
        // ImageView and TextView.
        price_preview_charging_ready_container = (RelativeLayout) rootView.findViewById(R.id.price_preview_charging_ready_container);
        charge_ready_icon = (ImageView) rootView.findViewById(R.id.charge_ready_icon);
        connect_now_label = (TextView) rootView.findViewById(R.id.connect_now_label);
        connect_now_detail_label = (TextView) rootView.findViewById(R.id.connect_now_detail_label);

        // Only this container is cast to LinearLayout. The rows inside are read as ViewGroup, so
        // their layout class can change without touching this code.
        currently_charging_container = (LinearLayout) rootView.findViewById(R.id.currently_charging_container);
        charging_time_root = (ViewGroup) rootView.findViewById(R.id.charging_time_root);
        charging_time_icon = (ImageView) rootView.findViewById(R.id.charging_time_icon);
        charging_time_text_label = (TextView) rootView.findViewById(R.id.charging_time_text_label);
        charging_time_text = (TextView) rootView.findViewById(R.id.charging_time_text);

        charging_amount_kwh_root = (ViewGroup) rootView.findViewById(R.id.charging_amount_kwh_root);
        charging_amount_kwh_icon = (ImageView) rootView.findViewById(R.id.charging_amount_kwh_icon);
        charging_amount_kwh_label = (TextView) rootView.findViewById(R.id.charging_amount_kwh_label);
        charging_amount_kwh_text = (TextView) rootView.findViewById(R.id.charging_amount_kwh_text);

        // 03 bottom flipper
        bottom_charge_flipper = (ViewFlipper) rootView.findViewById(R.id.bottom_charge_flipper);
        // Credit texts of the unprefixed set, read from ids identical to their field names.
        price_preview_pay_with_credit_label = (TextView) rootView.findViewById(R.id.price_preview_pay_with_credit_label);
        price_preview_pay_with_credit_current_credit = (TextView) rootView.findViewById(R.id.price_preview_pay_with_credit_current_credit);
        price_preview_pay_with_credit_current_credit_user_credit = (TextView) rootView.findViewById(R.id.price_preview_pay_with_credit_current_credit_user_credit);
        // Cast to SwitchCompat, so the layout must use that class or a subclass under this id, not
        // a plain Switch.
        price_preview_credit_switch = (SwitchCompat) rootView.findViewById(R.id.price_preview_credit_switch);



        // Cost widgets read ids that match their field names. The root is typed only as ViewGroup.
        charging_current_costs_root = (ViewGroup) rootView.findViewById(R.id.charging_current_costs_root);
        charging_payment_icon = (ImageView) rootView.findViewById(R.id.charging_payment_icon);
        charging_current_costs = (TextView) rootView.findViewById(R.id.charging_current_costs);
        charging_current_costs_text = (TextView) rootView.findViewById(R.id.charging_current_costs_text);
        charging_current_costs_extra_info = (TextView) rootView.findViewById(R.id.charging_current_costs_extra_info);
        // The view under pay_button must be an AppCompatButton or subclass for this cast to pass.
        pay_button = (AppCompatButton) rootView.findViewById(R.id.pay_button);

        // Enio {
        enio_site_detail_list_connector_name = (TextView) rootView.findViewById(R.id.enio_site_detail_list_connector_name);
        // The enio_ connector and price widgets read ids spelled exactly like their field names.
        enio_site_detail_list_connector_number = (TextView) rootView.findViewById(R.id.enio_site_detail_list_connector_number);
        enio_site_detail_list_connector_max_power = (TextView) rootView.findViewById(R.id.enio_site_detail_list_connector_max_power);
        enio_tvPriceInfo = (TextView) rootView.findViewById(R.id.enio_tvPriceInfo);
        enio_rvPriceInfoList = (RecyclerView) rootView.findViewById(R.id.enio_rvPriceInfoList);
        enio_price_info_separator = rootView.findViewById(R.id.enio_price_info_separator);
        enio_tvPricePreviewHeader = (TextView) rootView.findViewById(R.id.enio_tvPricePreviewHeader);
        // Cast to the library list class, so a plain RecyclerView under this id would throw here.
        enio_rvPricePreviewHorizontalList = (TopBottomIndicatorRecyclerView) rootView.findViewById(R.id.enio_rvPricePreviewHorizontalList);
        enio_price_preview_separator = rootView.findViewById(R.id.enio_price_preview_separator);
        // Savings hints
        enio_savings_hint_connector_name = (TextView) rootView.findViewById(R.id.tv_savings_hint_connector_name);
        // As with the connector name just above, these fields read tv_savings_hint_ ids. For
        // example, enio_savings_hint_connector_number reads R.id.tv_savings_hint_connector_number.
        enio_savings_hint_connector_number = (TextView) rootView.findViewById(R.id.tv_savings_hint_connector_number);
        enio_savings_hint_connector_max_power = (TextView) rootView.findViewById(R.id.tv_savings_hint_connector_max_power);
        enio_savings_hint_stationary_until_value = (TextView) rootView.findViewById(R.id.tv_savings_hint_stationary_until_value);
        enio_savings_hint_charge_amount_value_min = (TextView) rootView.findViewById(R.id.tv_savings_hint_charge_amount_value_min);
        // The one savings-hint field whose name equals its id.
        tv_savings_hint_charge_amount_value_current= (TextView) rootView.findViewById(R.id.tv_savings_hint_charge_amount_value_current);
        enio_savings_hint_charge_amount_value_max = (TextView) rootView.findViewById(R.id.tv_savings_hint_charge_amount_value_max);
        enio_savings_hint_battery_capacity_value = (TextView) rootView.findViewById(R.id.tv_savings_hint_battery_capacity_value);
        enio_savings_hint_charge_output_value = (TextView) rootView.findViewById(R.id.tv_savings_hint_charge_output_value);


        // Reads enio_tvInfoText, an id separate from tvInfoText, so the two info texts are
        // independent.
        enio_tvInfoText = (TextView) rootView.findViewById(R.id.enio_tvInfoText);
        //Connect
        enio_connect_car_connector_name = (TextView) rootView.findViewById(R.id.tvConnectCarConnector);
        // Together with the connector name above, the connect-car texts read
        // R.id.tvConnectCarConnector and R.id.tvConnectCarMaxPower, not ids that match their field
        // names.
        enio_connect_car_connector_max_power = (TextView) rootView.findViewById(R.id.tvConnectCarMaxPower);
        //Charge
        enio_loading_info_text_station = (TextView) rootView.findViewById(R.id.tvChargingAtStation);
        // Charging-state views read R.id.tvChargingAtStation, R.id.tvChargingSinceValue,
        // R.id.tvAmountChargedValue and R.id.ivChargingBackgroundCar. The field names differ from
        // these ids.
        enio_loading_info_text_charging_since = (TextView) rootView.findViewById(R.id.tvChargingSinceValue);
        enio_loading_info_text_amount_charged = (TextView) rootView.findViewById(R.id.tvAmountChargedValue);
        enio_charging_background_car = (ImageView) rootView.findViewById(R.id.ivChargingBackgroundCar);
        //Charge Complete
        enio_chargeCompleteAtStation = (TextView) rootView.findViewById(R.id.enio_tvChargeCompleteAtStation);

        // Held as a ViewGroup, so the layout may use any container class here. Its texts come from
        // the two ids that follow.
        enio_pay_button = (ViewGroup) rootView.findViewById(R.id.enio_pay_button);
        enio_pay_button_text = (TextView) rootView.findViewById(R.id.enio_pay_button_text);
        enio_pay_button_subText = (TextView) rootView.findViewById(R.id.enio_pay_button_subText);

        // Reads R.id.tvStationaryTimeHint, which does not carry the enio_ prefix of the field.
        enio_stationaryTimeHint = (TextView) rootView.findViewById(R.id.tvStationaryTimeHint);
        // The prepaid group reads R.id.vgEnioPrepaidOptions. The credit widgets after it read
        // enio_ ids identical to their field names.
        enio_vgPrepaidOptions = (ViewGroup) rootView.findViewById(R.id.vgEnioPrepaidOptions);
        enio_price_preview_pay_with_credit_label = (TextView) rootView.findViewById(R.id.enio_price_preview_pay_with_credit_label);
        enio_price_preview_pay_with_credit_current_credit = (TextView) rootView.findViewById(R.id.enio_price_preview_pay_with_credit_current_credit);
        enio_price_preview_pay_with_credit_current_credit_user_credit = (TextView) rootView.findViewById(R.id.enio_price_preview_pay_with_credit_current_credit_user_credit);
        enio_price_preview_credit_switch = (SwitchCompat) rootView.findViewById(R.id.enio_price_preview_credit_switch);
        // Connector group and charge-amount seek bar read the vg_savings_hint_connector and
        // sb_savings_hint_charge_amount ids.
        enio_savings_hint_connector = (ViewGroup) rootView.findViewById(R.id.vg_savings_hint_connector);
        enio_savings_hint_charge_amount = (SeekBar) rootView.findViewById(R.id.sb_savings_hint_charge_amount);

        // Reads R.id.ivChargingBackgroundBatteryState.
        enio_chargingBackgroundBatteryState = (ImageView) rootView.findViewById(R.id.ivChargingBackgroundBatteryState);

        // Advertising
        vgAdvert = (ViewGroup) rootView.findViewById(R.id.vgAdvert);
        // Advertising widgets read ids equal to their field names and are cast only to ViewGroup,
        // ImageView or TextView.
        ivAdvert = (ImageView) rootView.findViewById(R.id.ivAdvert);
        vgAdvertBanner = (ViewGroup) rootView.findViewById(R.id.vgAdvertBanner);
        tvAdvertTitle = (TextView) rootView.findViewById(R.id.tvAdvertTitle);
        tvAdvertSubtitle = (TextView) rootView.findViewById(R.id.tvAdvertSubtitle);
        ivAdvertLink = (ImageView) rootView.findViewById(R.id.ivAdvertLink);


        // Branded background views read ids with an enio_ prefix, e.g.
        // R.id.enio_vgChargingBrandedBackground, while their fields drop it.
        vgChargingBrandedBackground = (ViewGroup) rootView.findViewById(R.id.enio_vgChargingBrandedBackground);
        ivChargeCompleteBrandedBackground = (ImageView) rootView.findViewById(R.id.enio_ivChargeCompleteBrandedBackground);
        ivConnectCarBrandedBackground = (ImageView) rootView.findViewById(R.id.enio_ivConnectCarBrandedBackground);
        ivChargeErrorBrandedBackground = (ImageView) rootView.findViewById(R.id.enio_ivChargeErrorBrandedBackground);

        //Price tabs
        vg_price_tabs = (ViewGroup) rootView.findViewById(R.id.vg_price_tabs);
        // Tab groups, labels and icons read ids that match their field names.
        vg_price_tab_standard = (ViewGroup) rootView.findViewById(R.id.vg_price_tab_standard);
        tv_price_tab_standard = (TextView) rootView.findViewById(R.id.tv_price_tab_standard);
        iv_price_tab_standard = (ImageView) rootView.findViewById(R.id.iv_price_tab_standard);
        vg_price_tab_savings_hint = (ViewGroup) rootView.findViewById(R.id.vg_price_tab_savings_hint);
        tv_price_tab_savings_hint = (TextView) rootView.findViewById(R.id.tv_price_tab_savings_hint);
        iv_price_tab_savings_hint = (ImageView) rootView.findViewById(R.id.iv_price_tab_savings_hint);
        // Unlike the five state roots above, these two price-preview sub-roots read ids identical
        // to their field names, and they are looked up last, after the tabs.
        enio_stateroot_charge_price_preview_standard = (ViewGroup) rootView.findViewById(R.id.enio_stateroot_charge_price_preview_standard);
        enio_stateroot_charge_price_preview_savings_hint = (ViewGroup) rootView.findViewById(R.id.enio_stateroot_charge_price_preview_savings_hint);
    }
}
