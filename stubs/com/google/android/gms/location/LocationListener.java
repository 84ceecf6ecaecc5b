// Stand-in for Google Play services location (com.google.android.gms.location.LocationListener),
// written for this project.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives location updates from the fused location provider.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
