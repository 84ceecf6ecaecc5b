/*
 * Turns stored filter state, a decimal string of activation bit flags defined in FilterPresenter,
 * into one composed SiteFilter, and turns flags back into that string. Each set bit adds a filter,
 * in the order active car, connector list, favourites, API. The favourites bit discards the
 * filters added before it.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.app.EnioPrefs;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargePoint;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public class FilterPersister {

    public SiteFilter deserialize(EnioPrefs prefs, Dao dao, String filterStateString,  Int2ObjectMap<Collection<ChargeBox>> chargeBoxMap, Int2ObjectMap<Collection<ChargePoint>> chargePointMap) {
        // Null or empty state means no filtering and yields null; any other non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        if (filterStateString == null || filterStateString.isEmpty()) {
            return null;
        }
        // translate string to activation flags
        final Integer activationFlags = Integer.parseInt(filterStateString);
        List<SiteFilter> filters = new ArrayList<>();
        // active car
        if ((activationFlags & FilterPresenter.ACTIVE_CAR_FILTER) != 0) {
            Timber.d("load enabled active car filter");
            filters.add(new ActiveCarFilter(dao));
        }
        // connector list
        if ((activationFlags & FilterPresenter.CUSTOM_CONNECTOR_FILTER) != 0) {
            Timber.d("load enabled connector filter");
            // With both prefetched maps the connector filter needs no prepare step; otherwise it
            // reads the DAO and needs prepareFilter before use.
            if (chargeBoxMap != null && chargePointMap != null) {
                filters.add(new ConnectorListFilter(chargeBoxMap, chargePointMap, new IntOpenHashSet(prefs.getFavoriteConnectorIDs())));
            } else {
                filters.add(new ConnectorListFilter(dao, prefs.getFavoriteConnectorIDs()));
            }

        }
        // favorites
        if ((activationFlags & FilterPresenter.FAVORITES_FILTER) != 0) {
            Timber.d("load enabled favorites filter");
            // Favourites replace the active-car and connector filters, while the API filter added
            // afterwards still applies; e.g. with all four bits set, only FavoriteFilter and
            // UsableViaAPIFilter remain.
            filters.clear();
            filters.add(new FavoriteFilter(prefs));
        }
        // usable via api
        if ((activationFlags & FilterPresenter.USABLE_VIA_API_FILTER) != 0) {
            Timber.d("load enabled usableViaAPI filter");
            filters.add(new UsableViaAPIFilter(dao));
        }
        // Flags with none of the four bits set also yield null.
        if (filters.isEmpty()) {
            return null;
        }
        SiteFilter result = filters.get(0);
        // Folds from the left: filters A, B, C give A.compose(B).compose(C).
        for (int i = 1; i < filters.size(); i++) {
            result = result.compose(filters.get(i));
        }
        return result;
    }

    public String serialize(int activationFlags) {
        // Decimal, matching the Integer.parseInt in deserialize.
        return Integer.toString(activationFlags);
    }
}
