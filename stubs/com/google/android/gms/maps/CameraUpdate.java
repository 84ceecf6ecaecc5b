// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate), written for
// this project. Made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A change of the camera: turns the current camera position into the next one.
 */
public abstract class CameraUpdate {

    /** Width of the whole world at zoom 0, in dp. */
    static final int WORLD_SIZE_DP = 256;

    CameraUpdate() {
    }

    /**
     * @param density the display density, which scales the world size in pixels
     */
    abstract CameraPosition apply(CameraPosition current, float density);

    /**
     * Web Mercator y of a latitude: 0 at the north edge of the world, 1 at the south edge.
     */
    static double toY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * The latitude of a Web Mercator y; the inverse of toY.
     */
    static double toLatitude(double y) {
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
