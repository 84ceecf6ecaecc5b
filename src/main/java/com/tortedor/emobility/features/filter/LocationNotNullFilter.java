/*
 * Keeps only sites whose location and both coordinates are non-null.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.model.Site;

public class LocationNotNullFilter extends SiteFilter {
	@Override
	public boolean test(Site site) {
		return site.getLocation() != null
				&& site.getLocation().getLatitude() != null
				&& site.getLocation().getLongitude() != null;
	}
}
