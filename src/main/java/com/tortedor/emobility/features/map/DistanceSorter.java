package com.tortedor.emobility.features.map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import rx.functions.Func2;

/**
 * Class that calculates the distance between user's position and the two given {@link EnioClusterItem}
 */
public class DistanceSorter implements Func2<EnioClusterItem, EnioClusterItem, Integer> {
    /**
     * Scratch buffer reused across calls to avoid a new array on each comparison; this makes one
     * instance unsafe to share between threads.
     */
    private final float[] distanceArray = new float[1];
    private final LatLng userPosition;

    public DistanceSorter(LatLng userPosition) {
        this.userPosition = userPosition;
    }

    /**
     * @param i1 EnioClusterItem
     * @param i2 EnioClusterItem
     * @return -1 if distance between {@param userPosition} and {@param i1} is smaller than
     * the distance between {@param userPosition} and {@param i2};
     * 0 if distances between {@param userPosition} and {@param i1}, {@param i2} are equals;
     * 1 otherwise
     */
    @Override
    public Integer call(EnioClusterItem i1, EnioClusterItem i2) {
        // Location.distanceBetween writes the distance in meters into index 0 and overwrites it on
        // the next call, so the value is copied out first.
        Location.distanceBetween(userPosition.latitude, userPosition.longitude, i1.getPosition().latitude, i1.getPosition().longitude, distanceArray);
        float distance1 = distanceArray[0];
        Location.distanceBetween(userPosition.latitude, userPosition.longitude, i2.getPosition().latitude, i2.getPosition().longitude, distanceArray);
        float distance2 = distanceArray[0];
        // Float.compare gives a negative, zero or positive number, not only -1, 0 or 1.
        return Float.compare(distance1, distance2);
    }
}
