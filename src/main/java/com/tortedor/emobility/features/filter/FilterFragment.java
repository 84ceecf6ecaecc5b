/*
 * View half of the filter screen. onCreateView inflates the layout, hides the active-car row and
 * tints the switches. onResume builds a new FilterPresenter and wires the three toggles to it, and
 * onPause asks it to save and marks the activity result OK. Connector rows live in a
 * ChangeConnectorsAdapter created by setConnectors, and the later connector methods cast the
 * list's adapter to that type, so setConnectors must have run first. Row switch changes come back
 * through onConnectorSwitched.
 */
package com.tortedor.emobility.features.filter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.features.filter.vh.FilterFragmentViewHolder;
import com.tortedor.emobility.model.ConnectorType;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.model.VehicleData;
import com.tortedor.emobility.uiutil.TintUtil;

import java.util.List;

import timber.log.Timber;

public class FilterFragment extends BaseFragment implements FilterContract.View, OnConnectorsSwitchedListener
{

    private FilterFragmentViewHolder mViews;
    private FilterContract.Presenter mPresenter;

    public static FilterFragment newInstance()
    {
        final FilterFragment fragment = new FilterFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_filter, container, false);
        mViews = new FilterFragmentViewHolder(view);

        // remove active car filter
        mViews.filter_activecar_label.setVisibility(View.GONE);
        mViews.filter_activecar_switch.setVisibility(View.GONE);
        mViews.filter_separator_activecar.setVisibility(View.GONE);

        // Still loads the car name although the row is hidden; without an active car or its model
        // the label stays empty.
        UserVehicle activeCar = getApp().getDao().getActiveCar();
        VehicleData myCar = activeCar == null ? null : getApp().getDao().getVehicleFromUserVehicle(activeCar);
        if (myCar != null) {
            mViews.filter_activecar_label.setText(String.format("%s %s", myCar.getManufacturer(), myCar.getModel()));
        }

        applyTint();
        // Starts the scroll view at the top; the first setConnectors posts a second scroll once
        // the list is filled.
        mViews.scrollContainer.scrollTo(0, 0);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new presenter is created on each resume, before the listeners below, which call
        // whichever presenter the field holds when a toggle fires.
        mPresenter = new FilterPresenter(getApp(), this, getApp().getPrefs(), getApp().getDao());

        mViews.filter_favorite_switch.setOnCheckedChangeListener((buttonView, isChecked) -> mPresenter.favoriteSitesEnabled(isChecked));
        // The flag suppresses changes made by setActiveCarToggleChecked, so only user toggles
        // reach the presenter. The favourite and API switches have no such guard, so their setters
        // also notify the presenter once these listeners are set.
        mViews.filter_activecar_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChangingActiveCarProgrammatically) {
                mPresenter.onActiveCarEnabled(isChecked);
            }
        });
        mViews.filter_api_switch.setOnCheckedChangeListener((buttonView, isChecked) -> mPresenter.onUsableViaApiEnabled(isChecked));
    }

    @Override
    public void onPause()
    {
        Timber.i("save markers filter");
        // send data to presenter
        mPresenter.saveFilter();
        // Set on every pause, so the starting activity receives RESULT_OK whenever the screen is
        // left, whether or not anything changed.
        getActivity().setResult(Activity.RESULT_OK);
        super.onPause();
    }

    private boolean isChangingActiveCarProgrammatically;

    @Override
    public void setActiveCarToggleChecked(boolean enabled)
    {
        // Returns early when the state already matches; otherwise the flag is raised only while
        // setChecked runs, so the listener ignores the change.
        if (mViews.filter_activecar_switch.isChecked() == enabled) return;
        isChangingActiveCarProgrammatically = true;
        mViews.filter_activecar_switch.setChecked(enabled);
        isChangingActiveCarProgrammatically = false;
    }

    @Override
    public void setToggleVisible(boolean favoritesVisible, boolean apiToggleVisible)
    {
        final int fav_visibility = favoritesVisible ? View.VISIBLE : View.GONE;
        mViews.filter_favorite_switch.setVisibility(fav_visibility);
        mViews.filter_separator_favorite.setVisibility(fav_visibility);
        mViews.filter_favorite_label.setVisibility(fav_visibility);
        final int api_visibility = apiToggleVisible ? View.VISIBLE : View.GONE;
        mViews.filter_viewgroup_api.setVisibility(api_visibility);
        // The car label shows while at least one of the two toggles is visible and hides only when
        // both are hidden.
        final int car_visibility = (favoritesVisible || apiToggleVisible) ? View.VISIBLE : View.GONE;
        mViews.my_car_label.setVisibility(car_visibility);
    }

    @Override
    public void setFavoriteButtonChecked(boolean checked)
    {
        mViews.filter_favorite_switch.setChecked(checked);
    }

    /**
     * True until the first setConnectors, which limits the deferred scroll to the initial list.
     */
    private boolean first = true;
    @Override
    public void setConnectors(List<ConnectorType> connectors, List<Integer> checkedConnectors)
    {
        // Each call installs a new adapter and layout manager, so any enable state held by the
        // previous adapter is dropped.
        mViews.filter_connectors_list.setAdapter(new ChangeConnectorsAdapter(connectors, checkedConnectors, this, getContext()));
        mViews.filter_connectors_list.setLayoutManager(new LinearLayoutManager(getContext()));
        if (first) {
            // Posted so the scroll runs after the queued layout of the new list instead of before
            // it.
            mViews.scrollContainer.post(() -> mViews.scrollContainer.scrollTo(0, 0));
        }
        first = false;
    }

    @Override
    public void setConnectorsListEnabled(boolean enabled) {
        Timber.i("setConnectorsListEnabled %b", enabled);
        ((ChangeConnectorsAdapter) mViews.filter_connectors_list.getAdapter()).setEnableStateForAllConnectors(enabled);
    }

    @Override
    public void setUsableViaApiToggleChecked(boolean checked) {
        mViews.filter_api_switch.setChecked(checked);
    }

    @Override
    public void enableAllConnectorsExcept(int connector) {
        Timber.i("disableAllConnectorsExcept %d", connector);
        ((ChangeConnectorsAdapter) mViews.filter_connectors_list.getAdapter()).enableAllConnectorsExcept(connector);
    }

    @Override
    public List<Integer> getCheckedConnectors() {
        return ((ChangeConnectorsAdapter) mViews.filter_connectors_list.getAdapter()).getCheckedConnectors();
    }

    @Override
    public void setCheckedConnectors(List<Integer> checked) {
        Timber.i("checked connectors %s", checked);
        ((ChangeConnectorsAdapter) mViews.filter_connectors_list.getAdapter()).setCheckedConnectors(checked);
    }

    @Override
    public void notifyConnectorListChange() {
        // Needed after setCheckedConnectors, which replaces the adapter's list without rebinding
        // rows.
        mViews.filter_connectors_list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onConnectorSwitched(boolean isNowEnabled, int connectorTypeId, boolean isInitialSetup) {
        // Reorders the arguments: connector id first, then the enabled state, then the
        // initial-setup flag as received.
        mPresenter.connectorStateChanged(connectorTypeId, isNowEnabled, isInitialSetup);
    }

    public void applyTint()
    {
        // tint switches
        TintUtil.tint(mViews.filter_api_switch);
        TintUtil.tint(mViews.filter_activecar_switch);
        TintUtil.tint(mViews.filter_favorite_switch);
    }
}
