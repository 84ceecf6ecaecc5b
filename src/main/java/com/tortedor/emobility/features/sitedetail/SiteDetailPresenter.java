/*
 * Loads a site's state and its charge points through the app's DAO on the IO scheduler and hands
 * the results to the view on the Android main thread. Each request runs on its own and reports
 * back through one callback of SiteDetailContract.View. Charge point states come from the DAO
 * unless the site state already rules out charging.
 */
package com.tortedor.emobility.features.sitedetail;

import android.support.v4.util.Pair;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.PointState;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SiteDetailPresenter implements SiteDetailContract.Presenter {

    private final SiteDetailContract.View mView;
    private final App mApp;

    public SiteDetailPresenter(final SiteDetailContract.View view, App app) {
        mView = view;
        mApp = app;
    }

    @Override
    public void requestSiteState(Site site) {
        Observable.just(site)
                .observeOn(Schedulers.io())
                .map(site1 -> mApp.getDao().getSiteState(site1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mView::onSiteStateLoaded);
    }

    @Override
    public void requestChargePoints(Site site, SiteState siteState) {
        Observable.just(site)
                .observeOn(Schedulers.io())
                .flatMapIterable(mApp.getDao()::getChargePointsForSite)
                .map(chargePoint -> {
                    // For a CLOSED or LOADING_NOT_POSSIBLE site, every point gets
                    // LOADING_NOT_POSSIBLE without a per-point DAO query; for example, a closed
                    // site with three points yields three pairs with that state.
                    if (siteState == SiteState.CLOSED || siteState == SiteState.LOADING_NOT_POSSIBLE) {
                        return Pair.create(chargePoint, PointState.LOADING_NOT_POSSIBLE);
                    } else {
                        return Pair.create(chargePoint, mApp.getDao().getPointState(chargePoint));
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mView::onChargePointsLoaded);
    }
}
