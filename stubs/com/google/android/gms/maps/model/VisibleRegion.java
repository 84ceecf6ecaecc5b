// Stand-in for Google Play services maps (com.google.android.gms.maps.model.VisibleRegion),
// written for this project: only the members called by android-maps-utils 0.5.
package com.google.android.gms.maps.model;

/**
 * The part of the world a map shows.
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
