/*
 * Callbacks the drawer adapter invokes when a row is clicked, one per ITEMS entry; MORE maps to
 * onSupportClicked.
 */
package com.tortedor.emobility.features.drawer;

public interface OnDrawerClickedListener {
    /**
     * The user has clicked filter.
     */
    void onFilterClicked();

    /**
     * The user has clicked support.
     */
    void onSupportClicked();

    /**
     * The user has clicked the account/login menu item.
     */
    void onAccountClicked();

    /**
     * The user has clicked the settings item.
     */
    void onSettingsClicked();
}
