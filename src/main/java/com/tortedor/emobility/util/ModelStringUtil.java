/*
 * Builds display strings. Both address formatters share a join that pairs street with house number
 * and zip code with city and drops empty parts. getMinutesDiffString counts the minutes elapsed
 * until now, and the distance method passes the metric unit to DistanceUtil.
 */
package com.tortedor.emobility.util;

import android.content.Context;

import com.tortedor.emobility.R;
import com.tortedor.emobility.features.settings.DistanceUnit;
import com.tortedor.emobility.model.Site;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Texts made from model objects: addresses, charging durations and distances.
 */
public class ModelStringUtil {

    private ModelStringUtil() {
    }

    /**
     * "Street No" and "Zip City" on two lines; "" without an address.
     */
    public static String toUserReadableString(Site.Address address) {
        return join(address, "\n");
    }

    /**
     * "Street No, Zip City"; "" without an address.
     */
    public static String toUserReadableStringOneLine(Site.Address address) {
        return join(address, ", ");
    }

    private static String join(Site.Address address, String separator) {
        if (address == null) {
            return "";
        }
        String streetLine = join(address.getStreet(), address.getHouseNumber());
        String cityLine = join(address.getZipCode(), address.getCity());
        // When only one line is present no separator is added: a zip code and city without a
        // street give just "Zip City".
        if (streetLine.isEmpty() || cityLine.isEmpty()) {
            return streetLine + cityLine;
        }
        return streetLine + separator + cityLine;
    }

    private static String join(String first, String second) {
        // Null and empty count the same: a null first and a second of "12" give "12", and both
        // missing give "".
        if (first == null || first.isEmpty()) {
            return second == null ? "" : second;
        }
        return second == null || second.isEmpty() ? first : first + " " + second;
    }

    /**
     * The time passed since start, e.g. "1 h 05 min" or "12 min"; "" without a start.
     */
    public static String getMinutesDiffString(Date start, Context context) {
        if (start == null) {
            return "";
        }
        // A start time in the future clamps to 0 minutes instead of a negative count.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(Math.max(0, System.currentTimeMillis() - start.getTime()));
        if (minutes < 60) {
            return context.getString(R.string.duration_minutes, minutes);
        }
        // 125 minutes give 2 hours and a remainder of 5, passed to the format as two numbers.
        return context.getString(R.string.duration_hours_minutes, minutes / 60, minutes % 60);
    }

    public static String getStringFromDistance(float meters, Context context) {
        return DistanceUtil.getStringFromDistance(meters, context, DistanceUnit.METRIC);
    }
}
