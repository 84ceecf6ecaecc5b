/*
 * Callback for a connector type being checked or unchecked, including during initial setup.
 */
package com.tortedor.emobility.features.filter;

public interface OnConnectorsSwitchedListener {
	void onConnectorSwitched(boolean isChecked, int connectorTypeID, boolean isInitialSetup);
}
