/*
 * Orders sites for toSortedList by straight-line distance in meters from the user's position,
 * nearest first. Without a user position, or when neither site is located, sites are ordered by
 * name. A site counts as located when it has a location with a non-null longitude, and unlocated
 * sites go after located ones. A single float buffer is reused across calls, so one instance is
 * not for concurrent use.
 */
package com.tortedor.emobility.features.map;

import android.location.Location;

import com.tortedor.emobility.model.Site;
import com.google.android.gms.maps.model.LatLng;

import rx.functions.Func2;

public class SiteDistanceSorter implements Func2<Site, Site, Integer> {

    private final LatLng userPosition;
    private final float[] distanceArray = new float[1];

    public SiteDistanceSorter(LatLng userPosition) {
        this.userPosition = userPosition;
    }

    @Override
    public Integer call(Site o1, Site o2) {
        final boolean hasPosition1 = o1.getLocation() != null && o1.getLocation().getLongitude() != null;
        final boolean hasPosition2 = o2.getLocation() != null && o2.getLocation().getLongitude() != null;
        if (userPosition == null || (!hasPosition1 && !hasPosition2)) {
            return o1.getName().compareTo(o2.getName());
        }
        // nulls last
        if (!hasPosition1) {
            return 1;
        } else if (!hasPosition2) {
            return -1;
        }

        // distanceBetween writes the distance into distanceArray[0], so d1 is copied out before
        // the second call overwrites it.
        Location.distanceBetween(userPosition.latitude, userPosition.longitude, o1.getLocation()
                .getLatitude(), o1.getLocation().getLongitude(), distanceArray);
        float d1 = distanceArray[0];

        Location.distanceBetween(userPosition.latitude, userPosition.longitude, o2.getLocation()
                .getLatitude(), o2.getLocation().getLongitude(), distanceArray);
        float d2 = distanceArray[0];

        return Float.compare(d1, d2);

    }
}
