/*
 * Lists connector types as labelled switches in a RecyclerView and reports each user toggle to an
 * OnConnectorsSwitchedListener with the connector's id. It keeps its own list of checked ids,
 * which changes only through setCheckedConnectors, and an enable state that decides which switches
 * accept input. Both are applied when rows bind. Changing the enable state rebinds every row, and
 * binding sets the switches silently so that only user taps reach the listener.
 */
package com.tortedor.emobility.features.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortedor.emobility.R;
import com.tortedor.emobility.model.ConnectorType;
import com.tortedor.emobility.uiutil.TintUtil;
import com.tortedor.emobility.util.ConnectorMapper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ChangeConnectorsAdapter extends RecyclerView.Adapter<ChangeConnectorsViewHolder> {

    private List<ConnectorType> connectorTypes;
    private Context mContext;
    private OnConnectorsSwitchedListener listener;
    /**
     * Null until setEnableStateForAllConnectors or enableAllConnectorsExcept runs; while it is
     * null, every row binds disabled.
     */
    private EnableState mEnableState;
    /**
     * Only meaningful in ONE_DISABLED; it is cleared to null whenever the state is set for all
     * connectors.
     */
    private Integer mSingleDisabledConnectorType;

    ChangeConnectorsAdapter(List<ConnectorType> connectorTypes, List<Integer> checkedConnectors, OnConnectorsSwitchedListener listener, Context context) {
        this.connectorTypes = connectorTypes;
        this.listener = listener;
        this.mContext = context;
        setCheckedConnectors(checkedConnectors);
    }


    @Override
    public ChangeConnectorsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_connector, null);

        final ChangeConnectorsViewHolder itemVH = new ChangeConnectorsViewHolder(itemLayoutView);
        // The position is read on each toggle rather than captured here, because a holder is
        // recycled across positions.
        itemVH.connector_list_item_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationFromSelf) {
                Timber.i("dipose listener event from self");
                return;
            }
            // Unknown while a layout is pending; the rebind then resets the switch.
            if (itemVH.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            final int connectorId = connectorTypes.get(itemVH.getAdapterPosition()).getId();
            // The toggle is only forwarded and mCheckedConnectors is left as it is, so the checked
            // list changes only when setCheckedConnectors is called.
            listener.onConnectorSwitched(isChecked, connectorId, false);
        });
        return itemVH;
    }

    /**
     * Raised only around the programmatic setChecked in onBindViewHolder, so the switch listener
     * ignores the change that binding causes.
     */
    private boolean notificationFromSelf = false;

    @Override
    public void onBindViewHolder(ChangeConnectorsViewHolder holder, int position) {
        final ConnectorType connectorType = connectorTypes.get(position);
        holder.connector_list_item_label.setText(ConnectorMapper.getStringForConnector(mContext, connectorType));
        final boolean currentlySet = mCheckedConnectors.contains(connectorType.getId());
        notificationFromSelf = true;
        holder.connector_list_item_switch.setChecked(currentlySet);
        notificationFromSelf = false;
        TintUtil.tint(holder.connector_list_item_switch);
        // && binds before ||, so a switch is enabled in ALL_ENABLED, or in ONE_DISABLED for every
        // id except mSingleDisabledConnectorType; ALL_DISABLED and a null state leave it disabled.
        boolean enabledForConnector = mEnableState == EnableState.ALL_ENABLED
                || mEnableState == EnableState.ONE_DISABLED
                && !connectorType.getId().equals(mSingleDisabledConnectorType);

        holder.connector_list_item_switch.setEnabled(enabledForConnector);

    }

    @Override
    public int getItemCount() {
        return connectorTypes.size();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    List<Integer> getCheckedConnectors() {
        return mCheckedConnectors;
    }

    private List<Integer> mCheckedConnectors;

    void setCheckedConnectors(List<Integer> checkedConnectors) {
        Timber.d("setCheckedConnectors: %s, was: %s", checkedConnectors, mCheckedConnectors);
        // Ids with no matching connector type are dropped and input order is kept, e.g. types 1,
        // 2, 3 with checked [2, 7] keep [2]. No rebind is triggered, so rows already bound change
        // only after a notify.
        mCheckedConnectors = new ArrayList<>();
        for (Integer i : checkedConnectors) {
            if (isConnectorTypePresent(connectorTypes, i)) {
                mCheckedConnectors.add(i);
            }
        }
        applyTint();
    }

    /**
     * Linear scan for each id, so setCheckedConnectors costs the number of connector types times
     * the number of checked ids.
     */
    private boolean isConnectorTypePresent(List<ConnectorType> connectorTypes, int connectorId) {
        for (ConnectorType connectorType : connectorTypes) {
            if (connectorType.getId() == connectorId) {
                return true;
            }
        }
        return false;
    }

    private void applyTint() {
    }

    void setEnableStateForAllConnectors(boolean enabled) {
        mEnableState = enabled ? EnableState.ALL_ENABLED : EnableState.ALL_DISABLED;
        mSingleDisabledConnectorType = null;
        notifyDataSetChanged();
    }

    void enableAllConnectorsExcept(int connectorId) {
        mEnableState = EnableState.ONE_DISABLED;
        mSingleDisabledConnectorType = connectorId;
        notifyDataSetChanged();
    }

    enum EnableState {
        ALL_ENABLED, ALL_DISABLED, ONE_DISABLED
    }
}
