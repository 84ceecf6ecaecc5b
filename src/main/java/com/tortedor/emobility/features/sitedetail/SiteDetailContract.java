/*
 * Pairs the site detail view with its presenter: the presenter loads a site's state and answers
 * through onSiteStateLoaded. The view then asks for that site's charge points and receives each
 * point paired with its state.
 */
package com.tortedor.emobility.features.sitedetail;

import android.support.v4.util.Pair;

import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.PointState;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;

import java.util.List;

public interface SiteDetailContract {

    interface View {

        void onSiteStateLoaded(SiteState siteState);

        void onChargePointsLoaded(List<Pair<ChargePoint, PointState>> items);
    }

    interface Presenter {

        void requestSiteState(Site site);

        void requestChargePoints(Site site, SiteState siteState);
    }
}
