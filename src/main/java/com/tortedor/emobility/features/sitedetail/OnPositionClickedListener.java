/*
 * Callback contract that reports a clicked item's position together with the view that was
 * clicked.
 */
package com.tortedor.emobility.features.sitedetail;

import android.view.View;

// --------------------------------------------------
// region Interface
// --------------------------------------------------

interface OnPositionClickedListener {
    void onPositionClicked(int position, View convertView);
}
