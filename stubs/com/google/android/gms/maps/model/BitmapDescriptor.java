// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor),
// written for this project.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image; made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
