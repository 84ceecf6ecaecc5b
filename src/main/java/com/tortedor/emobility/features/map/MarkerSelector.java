/*
 * Supplies the drawable resource ids for map pins, as background and foreground layers for cluster
 * pins and for single-site pins.
 */
package com.tortedor.emobility.features.map;

import com.tortedor.emobility.R;

class MarkerSelector {

    int getClusterMarkerBackground() {
        return R.drawable.ic_enio_pin_background_clustering;
    }

    int getClusterMarkerForeground() {
        return R.drawable.ic_enio_pin_top_clustering;
    }

    int getMarkerBackgroundId() {
        return R.drawable.ic_enio_pin_background_unselected;
    }

    int getMarkerForegroundId() {
        return R.drawable.ic_enio_pin_top;
    }
}
