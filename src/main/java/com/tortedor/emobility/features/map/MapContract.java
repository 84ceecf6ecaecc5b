/*
 * Pairs the map screen's view with its presenter: the presenter receives requests such as loading
 * markers, searching sites, stopping a search and setting the user location, and reports results
 * back through the view's callbacks.
 */
package com.tortedor.emobility.features.map;

import android.location.Address;

import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * The interfaces that holds the contract between {@link Presenter} and {@link View}
 */
public interface MapContract {
    interface View {
        void finish();

        List<Site> getSites();

        void onRecentSearchFinished(List<Site> items);

        void onFavoriteSearchFinished(List<Site> items);

        void onSearchFinished(List<Site> items);

        void onAddressSearchFinished(List<Address> addresses);

        /**
         * Markers arrive as a map keyed by an Integer, with one EnioClusterItem per key.
         */
        void onMarkersLoaded(Map<Integer, EnioClusterItem> locations);
    }

    interface Presenter {
        void requestMarkers();

        void searchSites(String query);

        void stopSearch();

        SiteState getSiteState(Site site);

        void setLocation(LatLng location);
    }
}
