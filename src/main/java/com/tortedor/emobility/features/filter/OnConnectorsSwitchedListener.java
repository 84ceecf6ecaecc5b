package com.tortedor.emobility.features.filter;

public interface OnConnectorsSwitchedListener {
	/**
	 * The two booleans have no documented difference between them.
	 */
	void onConnectorSwitched(boolean isChecked, int connectorTypeID, boolean checked);
}
