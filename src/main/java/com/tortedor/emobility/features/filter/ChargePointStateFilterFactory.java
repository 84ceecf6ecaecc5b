/*
 * Static builders for availability filtering over the favourite connector ids in preferences: a
 * DAO-backed ChargePointStateFilter, or a PreFetchSiteFilter fed with ready site-to-box and
 * box-to-point maps.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.app.EnioPrefs;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargePoint;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.Collection;

public final class ChargePointStateFilterFactory {

    private ChargePointStateFilterFactory() {
        // no instance
    }

    public static ChargePointStateFilter getFilter(EnioPrefs prefs, Dao dao) {
        return new ChargePointStateFilter(dao, prefs.getFavoriteConnectorIDs());
    }

    public static PreFetchSiteFilter getCachingFilter(EnioPrefs prefs, Dao dao,
                                                      Int2ObjectMap<Collection<ChargePoint>> boxToPointMap,
                                                      Int2ObjectMap<Collection<ChargeBox>> siteToChargeBoxMap) {
        // The connector ids are copied into a fastutil set; the maps are passed site-to-box first,
        // the reverse of this method's parameter order.
        return new PreFetchSiteFilter(new IntOpenHashSet(prefs.getFavoriteConnectorIDs()), siteToChargeBoxMap, boxToPointMap);
    }
}
