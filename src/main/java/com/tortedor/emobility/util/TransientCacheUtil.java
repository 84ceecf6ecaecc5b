package com.tortedor.emobility.util;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargePoint;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Collection;

import rx.Observable;

/**
 * Groups the stored boxes and points by their parent id, for one pass over all sites.
 */
public class TransientCacheUtil {

    private TransientCacheUtil() {
    }

    /**
     * Charge points keyed by the id of their charge box.
     */
    public static Int2ObjectMap<Collection<ChargePoint>> getBoxToPointMap(Dao dao) {
        return new Int2ObjectOpenHashMap<>(Observable.from(dao.getChargePoints())
                .toMultimap(ChargePoint::getParentId)
                .toBlocking()
                .single());
    }

    /**
     * Charge boxes keyed by the id of their site.
     */
    public static Int2ObjectMap<Collection<ChargeBox>> getSiteToBoxMap(Dao dao) {
        return new Int2ObjectOpenHashMap<>(Observable.from(dao.getChargingBoxes())
                .toMultimap(ChargeBox::getParentSite)
                .toBlocking()
                .single());
    }
}
