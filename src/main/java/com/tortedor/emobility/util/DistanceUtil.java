/*
 * Formats a distance in metres as text from string resources, switching from metres to kilometres
 * at 1000.
 */
package com.tortedor.emobility.util;

import android.content.Context;

import com.tortedor.emobility.R;
import com.tortedor.emobility.features.settings.DistanceUnit;

/**
 * Distance texts.
 */
public class DistanceUtil {

    private static final float METERS_PER_KILOMETER = 1000f;

    private DistanceUtil() {
    }

    /**
     * Metres below one kilometre ("850 m"), kilometres with one decimal above ("1.2 km").
     */
    public static String getStringFromDistance(float meters, Context context, DistanceUnit unit) {
        // 999.6 m is still below the limit but rounds to 1000, so it shows as metres, "1000 m".
        if (meters < METERS_PER_KILOMETER) {
            return context.getString(R.string.distance_meters, Math.round(meters));
        }
        return context.getString(R.string.distance_kilometers, meters / METERS_PER_KILOMETER);
    }
}
