/*
 * Base for site predicates: filter runs prepareFilter once and then keeps, in input order, the
 * sites for which test returns true. compose joins two filters into one that requires both.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.model.Site;

import java.util.List;

import rx.Observable;

public abstract class SiteFilter {
	public List<Site> filter(List<Site> sites) {
		prepareFilter();
		return Observable.from(sites)
				.filter(this::test)
				.toList()
				.toBlocking()
				.single();
	}

	/**
	 * Logical AND: the other filter is tested only when this one passes; preparation runs this
	 * filter first, then the other.
	 */
	public SiteFilter compose(final SiteFilter otherFilter) {
		return new SiteFilter() {
			@Override
			public boolean test(Site site) {
				return SiteFilter.this.test(site) && otherFilter.test(site);
			}

			@Override
			public void prepareFilter() {
				SiteFilter.this.prepareFilter();
				otherFilter.prepareFilter();
			}

			@Override
			public String toString() {
				return String.format("Filter composed from {%s} and {%s}",
						SiteFilter.this.toString(), otherFilter.toString());
			}
		};
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 * Empty by default; subclasses may override it to set up state before filter tests sites.
	 */
	public void prepareFilter() {
	}

	public abstract boolean test(Site site);
}
