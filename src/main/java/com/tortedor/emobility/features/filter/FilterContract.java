/*
 * Pairs the filter screen's presenter and view. The view forwards toggle and connector-switch
 * events to the presenter and asks it to saveFilter. The presenter drives toggle states,
 * visibility and the connector list back through the view.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.model.ConnectorType;

import java.util.List;

public interface FilterContract
{
    interface Presenter
    {
        void onActiveCarEnabled(boolean enabled);

        void favoriteSitesEnabled(boolean enabled);
        void onUsableViaApiEnabled(boolean enabled);

        /**
         * The isInitialSetup flag receives the third value of onConnectorSwitched, which the
         * adapter always sends as false.
         */
        void connectorStateChanged(int connectorType, boolean enabled, boolean isInitialSetup);

        void saveFilter();
    }

    interface View
    {
        void setActiveCarToggleChecked(boolean enabled);
        void setFavoriteButtonChecked(boolean checked);
        void setUsableViaApiToggleChecked(boolean checked);
        void setToggleVisible(boolean favoritesVisible, boolean apiToggleVisible);
        void setConnectors(List<ConnectorType> connectors, List<Integer> checkedConnectors);
        void setConnectorsListEnabled(boolean enabled);

        /**
         * In FilterFragment this returns the adapter's live list from the last
         * setCheckedConnectors.
         */
        List<Integer> getCheckedConnectors();

        void enableAllConnectorsExcept(int connectorType);

        void setCheckedConnectors(List<Integer> connectors);

        void notifyConnectorListChange();
    }
}
