// Stand-in for Google Play services maps (com.google.android.gms.maps.OnMapReadyCallback),
// written for this project.
package com.google.android.gms.maps;

/**
 * Receives the GoogleMap of a SupportMapFragment once it is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
