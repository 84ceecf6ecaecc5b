// Stand-in for Google Play services location
// (com.google.android.gms.location.FusedLocationProviderApi), written for this project: only the
// members called by the project. The locations come from Android's LocationManager (GPS and
// network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fused location provider: the newest last known location, and updates on the main thread
 * while the client stays connected. The caller must hold a location permission.
 */
public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, Forwarder> mForwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getLocationManager(client);
        Location newest = null;
        for (String provider : getProviders(manager)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Replaces an earlier request of the same listener. The last known location, if any, is
     * delivered first; the updates stop once the client is disconnected.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = getLocationManager(client);
        Forwarder previous = mForwarders.remove(listener);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
        final Forwarder forwarder = new Forwarder(client, manager, listener);
        mForwarders.put(listener, forwarder);
        for (String provider : getProviders(manager)) {
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
        }
        final Location lastLocation = getLastLocation(client);
        if (lastLocation != null) {
            new Handler(Looper.getMainLooper()).post(() -> forwarder.onLocationChanged(lastLocation));
        }
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> getProviders(LocationManager manager) {
        List<String> all = manager.getAllProviders();
        List<String> providers = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (all.contains(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * Hands Android's location updates to a listener until the client disconnects.
     */
    private final class Forwarder implements android.location.LocationListener {

        private final GoogleApiClient mClient;
        private final LocationManager mManager;
        private final LocationListener mListener;

        Forwarder(GoogleApiClient client, LocationManager manager, LocationListener listener) {
            mClient = client;
            mManager = manager;
            mListener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mForwarders.get(mListener) != this) {
                return;
            }
            if (!mClient.isConnected()) {
                mManager.removeUpdates(this);
                mForwarders.remove(mListener);
                return;
            }
            mListener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
