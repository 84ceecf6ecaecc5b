// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdateFactory),
// written for this project: only the members called by the project.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes CameraUpdates.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                return new CameraPosition.Builder().target(latLng).zoom(current.zoom).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                return new CameraPosition.Builder().target(latLng).zoom(zoom).build();
            }
        };
    }

    /**
     * Centers the bounds and takes the largest zoom at which they fit into width x height pixels
     * less the padding on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
                                               final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    lngSpan += 360;
                }
                double north = toY(bounds.northeast.latitude);
                double south = toY(bounds.southwest.latitude);
                double worldSize = WORLD_SIZE_DP * density;
                // A span of 0 gives an infinite zoom, which the map clamps to its maximum.
                double zoomX = log2(Math.max(1, width - 2 * padding) / (worldSize * lngSpan / 360));
                double zoomY = log2(Math.max(1, height - 2 * padding) / (worldSize * (south - north)));
                LatLng center = new LatLng(toLatitude((north + south) / 2),
                        bounds.southwest.longitude + lngSpan / 2);
                return new CameraPosition.Builder()
                        .target(center)
                        .zoom((float) Math.min(zoomX, zoomY))
                        .build();
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
