// Stand-in for Google Play services maps (com.google.android.gms.maps.Projection), written for
// this project: only the members called by android-maps-utils 0.5.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * What a GoogleMap showed when getProjection() was called.
 */
public final class Projection {

    private final VisibleRegion mVisibleRegion;

    Projection(VisibleRegion visibleRegion) {
        mVisibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
