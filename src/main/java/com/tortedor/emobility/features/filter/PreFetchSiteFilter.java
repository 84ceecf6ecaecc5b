/*
 * Passes a site when at least one of its charge points is AVAILABLE and, if a connector set is
 * given, has a connector type in that set. Boxes and points are grouped into int-keyed maps once,
 * so each test walks site to boxes to points in memory without further lookups.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.rxutil.RxUtil;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class PreFetchSiteFilter extends SiteFilter {

	/**
	 * Lookup tables: charge boxes keyed by parent site ID and charge points keyed by parent box
	 * ID; test only reads them.
	 */
	private IntSet connectorIDs;
	private Int2ObjectMap<Collection<ChargeBox>> mcachedboxes;
	private Int2ObjectMap<Collection<ChargePoint>> mcachedpoints;


	/**
	 * Loads all boxes and points from the Dao once, grouping them with toMultimap so later tests
	 * need no Dao access.
	 */
	public PreFetchSiteFilter(Dao dao, List<Integer> connectorIDs) {
		this.connectorIDs = new IntOpenHashSet(connectorIDs);


		Map<Integer, Collection<ChargeBox>> chargeboxesBySite =
				Observable.from(dao.getChargingBoxes())
						.toMultimap(ChargeBox::getParentSite)
						.toBlocking()
						.single();
		mcachedboxes = new Int2ObjectOpenHashMap<>(chargeboxesBySite);
		Map<Integer, Collection<ChargePoint>> chargePointsByChargbox =
				Observable.from(dao.getChargePoints())
						.toMultimap(ChargePoint::getParentId)
						.toBlocking()
						.single();
		mcachedpoints = new Int2ObjectOpenHashMap<>(chargePointsByChargbox);
	}

	/**
	 * Uses the given set and maps as they are, without copying, so changes made by the caller show
	 * in later tests.
	 */
	public PreFetchSiteFilter(IntSet connectorIDs, Int2ObjectMap<Collection<ChargeBox>> chargeBoxesBySite,
							  Int2ObjectMap<Collection<ChargePoint>> chargePointsByChargBox) {
		this.connectorIDs = connectorIDs;
		mcachedboxes = chargeBoxesBySite;
		mcachedpoints = chargePointsByChargBox;
	}

	@Override
	public boolean test(Site site) {
		// A point fails the check when it is not AVAILABLE; with a non-empty connector set it also
		// fails when its type is outside the set.
		Func1<ChargePoint, Boolean> testPointStatus =
				chargePoint -> !"AVAILABLE".equals(chargePoint.getStatus());
		if (!connectorIDs.isEmpty()) {
			testPointStatus =
					chargePoint -> !"AVAILABLE".equals(chargePoint.getStatus())
							|| !connectorIDs.contains(chargePoint.getConnectorType());
		}

		// Sites with no box entry are rejected at once.
		Collection<ChargeBox> chargeBoxes = mcachedboxes.get(site.getId());
		if (chargeBoxes == null) {
			return false;
		}

		// all() is true when every point fails, so its negation passes the site if some point is
		// both available and matching; e.g. points OCCUPIED and AVAILABLE type 2 with set {2} give
		// all() false and the site passes. A site with no points fails, since all() over nothing
		// is true.
		return !Observable.from(chargeBoxes)
				.filter(RxUtil::filterNulls)
				.flatMapIterable(chargeBox -> {
					final Collection<ChargePoint> chargePoints = mcachedpoints.get(chargeBox.getId());
					if (chargePoints == null) {
						return Collections.emptyList();
					}
					return chargePoints;
				})
				.filter(RxUtil::filterNulls)
				.all(testPointStatus)
				.toBlocking()
				.single();
	}
}
