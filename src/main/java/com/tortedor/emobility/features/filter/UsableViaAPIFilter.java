/*
 * Passes a site when at least one of its charge points is usable via the API; a site without
 * charge points fails.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.Site;

import rx.Observable;

public class UsableViaAPIFilter extends SiteFilter {
	private final Dao dao;

	public UsableViaAPIFilter(Dao dao) {
		this.dao = dao;
	}

	@Override
	public boolean test(Site site) {
		return !Observable.from(dao.getChargePointsForSite(site))
				.all(chargePoint -> !chargePoint.isUsableViaAPI())
				.toBlocking()
				.single();
	}
}
