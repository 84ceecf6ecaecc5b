/*
 * Site filter that passes a site when any charge point under it has a connector type in a given id
 * set. It walks two lookup maps, site id to charge boxes and box id to charge points. These are
 * either handed in ready-made or built from the DAO in prepareFilter. With the DAO constructor,
 * prepareFilter must run before test, since the maps are null until then.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.Site;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class ConnectorListFilter extends SiteFilter {

    private IntSet connectorIDs;
    private Dao dao;
    /**
     * False for the map constructor, which turns prepareFilter into a no-op.
     */
    private boolean needsPrepare = true;


    private Int2ObjectMap<? extends Collection<ChargeBox>> siteToChargeBoxMap;
    private Int2ObjectMap<? extends Collection<ChargePoint>> boxToPointMap;

    public ConnectorListFilter(Dao dao, List<Integer> connectorIDs) {
        this.dao = dao;
        // Copies the ids into a hash set for constant-time lookups in testChargePoint.
        this.connectorIDs = new IntOpenHashSet(connectorIDs);
    }

    public ConnectorListFilter(Int2ObjectMap<Collection<ChargeBox>> siteToChargeBoxMap, Int2ObjectMap<Collection<ChargePoint>> boxToPointMap, IntSet connectorIDs) {
        this.siteToChargeBoxMap = siteToChargeBoxMap;
        this.boxToPointMap = boxToPointMap;
        // The given set is kept by reference, not copied.
        this.connectorIDs = connectorIDs;
        this.needsPrepare = false;
    }

    /**
     * Groups every DAO charge box by parent site id, creating each list when a site is first seen;
     * a site's boxes keep DAO order.
     */
    private Int2ObjectMap<List<ChargeBox>> getSiteToBoxMap() {
        Int2ObjectOpenHashMap<List<ChargeBox>> map = new Int2ObjectOpenHashMap<>();
        for (ChargeBox box : dao.getChargingBoxes()) {
            if (map.containsKey(box.getParentSite())) {
                map.get(box.getParentSite()).add(box);
            } else {
                map.put(box.getParentSite(), new ArrayList<>());
                map.get(box.getParentSite()).add(box);
            }
        }
        return map;
    }

    /**
     * Groups every DAO charge point by parent box id in the same way as getSiteToBoxMap.
     */
    private Int2ObjectMap<List<ChargePoint>> getBoxToPointMap() {
        Int2ObjectOpenHashMap<List<ChargePoint>> map = new Int2ObjectOpenHashMap<>();
        for (ChargePoint point : dao.getChargePoints()) {
            if (map.containsKey(point.getParentId())) {
                map.get(point.getParentId()).add(point);
            } else {
                map.put(point.getParentId(), new ArrayList<>());
                map.get(point.getParentId()).add(point);
            }
        }
        return map;
    }

    @Override
    public boolean test(Site site) {

        // An empty selection filters nothing, so every site passes without touching the maps.
        if (connectorIDs.isEmpty()) {
            return true;
        }

        // A site with no charge boxes fails.
        if (!siteToChargeBoxMap.containsKey(site.getId())) {
            return false;
        }

        // the site passes if any of its charge points has a wanted connector
        return ! Observable.from(siteToChargeBoxMap.get(site.getId()))
            .flatMapIterable(chargeBox -> {
                // Boxes without charge points contribute nothing, so a site whose boxes all lack
                // points fails: all() over an empty stream is true and the negation makes it
                // false. Example: with ids {2}, a site whose box holds points of types 1 and 2
                // passes, because the type-2 point makes all() false.
                if (!boxToPointMap.containsKey(chargeBox.getId())) {
                    return Collections.emptyList();
                }
                return boxToPointMap.get(chargeBox.getId());
            }).all(chargePoint -> !testChargePoint(chargePoint)).toBlocking().single();
    }

    @Override
    public void prepareFilter() {
        if (!needsPrepare) {
            return;
        }
        siteToChargeBoxMap = getSiteToBoxMap();
        boxToPointMap = getBoxToPointMap();
        Timber.d("maps: %d %d", siteToChargeBoxMap.size(), boxToPointMap.size());
    }

    private boolean testChargePoint(ChargePoint point) {
        return connectorIDs.contains(point.getConnectorType());
    }
}
