/*
 * Gives the search list each site's state, whether search is active, and a distance text.
 */
package com.tortedor.emobility.features.map;

import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;

public interface StateInfoProvider {
    SiteState getState(Site site);

    boolean isSearchActive();

    String getDistance(Site site);
}
