/*
 * Site filter that passes only sites whose id is among the favourite site ids; prepareFilter takes
 * a snapshot of these from preferences and must run before test.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.app.EnioPrefs;
import com.tortedor.emobility.model.Site;

import java.util.HashSet;
import java.util.Set;

public class FavoriteFilter extends SiteFilter {
    private EnioPrefs prefs;
    private Set<Integer> favorites;

    public FavoriteFilter(EnioPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean test(Site site) {
        return favorites.contains(site.getId());
    }

    @Override
    public void prepareFilter() {
        favorites = new HashSet<>(prefs.getFavoriteSiteIDs());
    }
}
