/*
 * Passes sites that have at least one charge point whose connector type is in the given set; an
 * empty set passes every site.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.Site;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;

public class SimpleConnectorListFilter extends SiteFilter {
	private Dao dao;
	private Set<Integer> connectorIDs;

	public SimpleConnectorListFilter(Dao dao, List<Integer> connectorIDs) {
		this.dao = dao;
		this.connectorIDs = new HashSet<>(connectorIDs);
	}

	@Override
	public boolean test(Site site) {
		if (connectorIDs.isEmpty()) {
			return true;
		}
		// Passes if some charge point matches; a site without charge points fails, since all()
		// over nothing is true.
		return !Observable.from(dao.getChargePointsForSite(site))
				.all(chargePoint -> !testChargePoint(chargePoint))
				.toBlocking()
				.single();
	}

	/**
	 * Also accepts every point when the set is empty, for callers that test points directly.
	 */
	public boolean testChargePoint(ChargePoint chargePoint) {
		return connectorIDs.isEmpty() || connectorIDs.contains(chargePoint.getConnectorType());
	}
}
