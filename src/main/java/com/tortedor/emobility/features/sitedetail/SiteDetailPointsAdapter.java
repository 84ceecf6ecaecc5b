/*
 * Shows one row per charge point of a site in a RecyclerView, each with connector name, point
 * name, maximum power, state text, a bolt icon and an optional label for points not usable via the
 * API. The constructor turns the connector type list into a map by id, which onBindViewHolder uses
 * to find each row's connector. Binding first resets the text colours, then tints rows that can
 * charge, and last greys out points not usable via the API, so later steps override earlier ones.
 * Row clicks come back from the view holder through onPositionClicked and go to the
 * OnChargePointClickListener with the row's point and state.
 */
package com.tortedor.emobility.features.sitedetail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.norvatix.a3utilities.A3Device;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.ConnectorType;
import com.tortedor.emobility.model.PointState;
import com.tortedor.emobility.model.Resource;
import com.tortedor.emobility.util.ConnectorMapper;

import java.util.List;
import java.util.Map;

import rx.Observable;

import timber.log.Timber;

/**
 * Adapter that contains information about one selected station on the map. Displays each related chargepoint, its name and its state.
 */
@SuppressWarnings("Convert2streamapi")
public class SiteDetailPointsAdapter extends RecyclerView.Adapter<SiteDetailPointsViewHolder> implements OnPositionClickedListener {

    private App mApp;
    /**
     * Each pair holds a charge point and its state; list position equals row position, and the
     * list is kept as passed in, not copied.
     */
    private List<Pair<ChargePoint, PointState>> data;
    /**
     * Connector types keyed by resource id, looked up with a charge point's connector type value.
     */
    private Map<Integer, ConnectorType> connectorTypeMap;
    private Context mContext;
    private boolean mIsClickable;
    private OnChargePointClickListener mChargePointClickListener;
    /**
     * A resolved colour value, not a resource id, applied to the name and state text of rows that
     * can charge.
     */
    private int tintColor;

    /**
     * The clickable flag is passed to every view holder, and the tint is used as given by
     * setTextColor.
     */
    SiteDetailPointsAdapter(App app, List<Pair<ChargePoint, PointState>> data, List<ConnectorType> connectorTypes, Context context, int tintColor, OnChargePointClickListener chargePointClickListener, boolean clickable) {
        this.mApp = app;
        this.data = data;
        // toBlocking().single() builds the map synchronously on the calling thread; with two types
        // sharing an id, the later one in the list replaces the earlier.
        this.connectorTypeMap = Observable.from(connectorTypes).toMap(Resource::getId, connectorType -> connectorType).toBlocking().single();
        this.mContext = context;
        this.mIsClickable = clickable;
        this.tintColor = tintColor;
        this.mChargePointClickListener = chargePointClickListener;
    }

    @Override
    public SiteDetailPointsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_site_detail_stations, null);

        return new SiteDetailPointsViewHolder(v, this, mIsClickable);
    }

    @Override
    public void onBindViewHolder(SiteDetailPointsViewHolder viewHolder, int position) {

        Pair<ChargePoint, PointState> pointPair = data.get(position);
        ChargePoint chargePoint = pointPair.first;
        PointState state = pointPair.second;
        // Returns null when no connector type has this id.
        ConnectorType connectorType = connectorTypeMap.get(chargePoint.getConnectorType());

        // set max power
        if (chargePoint.getMaxSocketPower() != null) {
            viewHolder.site_detail_list_connector_max_power.setVisibility(View.VISIBLE);
            viewHolder.site_detail_list_connector_max_power.setText(mContext.getString(R.string.max_loading_power, chargePoint.getMaxSocketPower()));
            // Only the right padding changes, to 16dp while a power value is shown; top and bottom
            // are forced to 0 and the left padding is kept.
            viewHolder.site_detail_list_connector_max_power.setPadding(viewHolder.site_detail_list_connector_max_power.getPaddingLeft(), 0, A3Device.getPixelForDp(mContext, 16), 0);
        } else {
            viewHolder.site_detail_list_connector_max_power.setText("");
            // The view is not hidden here; it keeps whatever visibility it had, with empty text
            // and no right padding.
            viewHolder.site_detail_list_connector_max_power.setPadding(viewHolder.site_detail_list_connector_max_power.getPaddingLeft(), 0, 0, 0);
        }

        // show usable via api label
        boolean shouldShowLabel = mApp.getBranding().getFeatures().getSiteDetail().showUsableViaAPILabel() && !chargePoint.isUsableViaAPI();
        viewHolder.site_detail_list_usable_via_api_label.setVisibility(shouldShowLabel ? View.VISIBLE : View.GONE);

        // set name
        viewHolder.site_detail_list_connector_name.setText(ConnectorMapper.getStringForConnector(mContext, connectorType));
        viewHolder.site_detail_list_connector_number.setText(chargePoint.getName());

        // set state
        boolean isAvailable = false;
        // Stays 0 unless one of the four cases below matches; the check further down depends on
        // that.
        int stateName = 0;
        // A recycled holder may carry another row's tint, so the layout's colours come first.
        viewHolder.site_detail_list_connector_name.setTextColor(ContextCompat.getColor(mContext, R.color.enio_grey_dark));
        viewHolder.site_detail_list_connector_loading_state.setTextColor(ContextCompat.getColor(mContext, R.color.text_grey));
        switch (state) {
            case LOADING_POSSIBLE:
                // Only the two charging states get the tint and count as available, which later
                // picks the green bolt and allows clicks.
                applyTint(viewHolder);
                // if available
                isAvailable = true;
                stateName = R.string.site_charging_possible;
                break;
            case CURRENTLY_LOADING:
                // if loading
                applyTint(viewHolder);
                isAvailable = true;
                stateName = R.string.site_charging;
                break;
            case LOADING_NOT_POSSIBLE:
                // if not possible
                stateName = R.string.site_charging_not_possible;
                break;
            case OCCUPIED:
                // if reserved
                stateName = R.string.site_reserved;
                break;
        }

        // set icon
        viewHolder.site_detail_list_connector_loading_state_bolt.setImageResource(isAvailable ? R.drawable.ic_enio_charge_green : R.drawable.ic_enio_no_charge);

        // A value of 0 means no case matched, so the state text view keeps its previous text.
        if (stateName > 0) {
            viewHolder.site_detail_list_connector_loading_state.setText(stateName);
        }

        // make clickable if clickable AND AVAILABLE
        viewHolder.site_detail_list_container.setClickable(isAvailable && mIsClickable);

        // Runs after the clickable and tint steps so that it overrides them, for example making a
        // LOADING_POSSIBLE row not clickable and turning its tinted name grey while the state text
        // keeps the tint.
        if (!chargePoint.isUsableViaAPI()) {
            viewHolder.site_detail_list_container.setClickable(false);
            applyDisabledTint(viewHolder);
        }
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).first.getId();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void applyTint(SiteDetailPointsViewHolder viewHolder) {
        viewHolder.site_detail_list_connector_name.setTextColor(tintColor);
        viewHolder.site_detail_list_connector_loading_state.setTextColor(tintColor);
    }

    private void applyDisabledTint(SiteDetailPointsViewHolder viewHolder) {
        // Only the name colour changes; the state text keeps its colour.
        viewHolder.site_detail_list_connector_name.setTextColor(ContextCompat.getColor(mContext, R.color.enio_grey_100));
    }

    @Override
    public void onPositionClicked(int position, View view) {
        Timber.v("onPositionClicked %d", position);
        // Position comes from getAdapterPosition, which is NO_POSITION (-1) if the row was removed
        // before the click; such a click is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Reads the pair at click time, so it reflects the list as it is when the row is tapped.
        PointState state = data.get(position).second;
        ChargePoint point = data.get(position).first;
        mChargePointClickListener.onChargePointClicked(point, state, view);
    }

    /**
     * Receives the clicked row's charge point, its state and the view that was clicked.
     */
    public interface OnChargePointClickListener {
        void onChargePointClicked(ChargePoint chargePoint, PointState pointState, View view);
    }
}
