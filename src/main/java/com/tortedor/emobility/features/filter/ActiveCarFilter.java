/*
 * Site filter that keeps sites offering one of the DAO's active car's connector types, by building
 * and preparing a ConnectorListFilter in prepareFilter and forwarding every test to it.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.Site;

public class ActiveCarFilter extends SiteFilter {

    private ConnectorListFilter delegateFilter;
    private Dao dao;

    public ActiveCarFilter(Dao dao) {
        this.dao = dao;
    }


    @Override
    public boolean test(Site site) {
        // Requires prepareFilter to have run first; delegateFilter is null until then.
        return delegateFilter.test(site);
    }

    @Override
    public void prepareFilter() {
        delegateFilter = new ConnectorListFilter(dao, dao.getActiveCar().getConnectorTypes());
        delegateFilter.prepareFilter();
    }
}
