// Stand-in for Google Play services maps
// (com.google.android.gms.maps.model.BitmapDescriptorFactory), written for this project: only the
// members called by the project and by android-maps-utils 0.5.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes BitmapDescriptors.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
