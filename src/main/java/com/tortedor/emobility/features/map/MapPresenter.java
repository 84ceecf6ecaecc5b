/*
 * Loads the map's site markers and runs the site and address search for the map screen, handing
 * each result to the view on the main thread. requestMarkers fills shared fields (time profiles,
 * one date, box and point maps, a state filter) on an IO thread. It then turns every located site
 * into a cluster item keyed by site id. computeClusterItemForSite and getSiteState read those
 * fields, so they rely on a marker run having reached that step. Text queries pass through a
 * debounced subject and come back sorted by distance from the last position given to setLocation,
 * while searchSites also geocodes the same text in parallel.
 */
package com.tortedor.emobility.features.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.util.Pair;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.features.filter.ChargePointStateFilterFactory;
import com.tortedor.emobility.features.filter.SiteFilter;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;
import com.tortedor.emobility.model.TimeProfile;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.util.TimeUtil;
import com.tortedor.emobility.util.TransientCacheUtil;
import com.google.android.gms.maps.model.LatLng;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class MapPresenter implements MapContract.Presenter {

    private final MapContract.View mView;
    private Context mContext;
    private Dao helper;
    /**
     * One timestamp per marker run, so every site's state and weekday in that run come from the
     * same instant.
     */
    private Date mDate;
    private SiteFilter mFilter;
    private Subscription mSubscription;
    /**
     * Holds the geocoder, favorite and recent subscriptions that stopSearch cancels; the search
     * pipeline built in setupSearch is not kept here, so it stays subscribed.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Carries raw query text from searchSites into the debounced pipeline set up by setupSearch.
     */
    private PublishSubject<String> searchQuerySubject;
    private Int2ObjectMap<Collection<ChargeBox>> mBoxMap;
    private Int2ObjectMap<Collection<ChargePoint>> mPointMap;
    /**
     * Time profiles keyed by id, rebuilt on each requestMarkers; it is null until the first run's
     * background step has set it, and getSiteState dereferences it.
     */
    private Map<Integer, TimeProfile> timeProfile;
    /**
     * A null position makes SiteDistanceSorter order the results by name instead of by distance.
     */
    private LatLng userPosition;


    MapPresenter(MapContract.View view, App context) {
        searchQuerySubject = PublishSubject.create();
        mContext = context;
        helper = context.getDao();
        mView = view;
        helper.rebuildQuickChargeCache();
        setupSearch();
    }

    private void setupSearch() {

        // Debounce keeps only the last query after 300 ms without a new one: typing "ab" and then
        // "abc" within 300 ms searches only "abc". userPosition is read when the query runs, not
        // when it was typed.
        searchQuerySubject.observeOn(Schedulers.computation())
                .debounce(300, TimeUnit.MILLISECONDS)
                .flatMap(query -> {
                    Timber.d("search:: %s", query);
                    List<Site> sites;
                    // A null or empty query lists the view's current sites instead of searching,
                    // so clearing the text still yields a sorted list.
                    if (query != null && !query.isEmpty()) {
                        sites = helper.filterSites(helper.listSearch(query));
                    } else {
                        sites = mView.getSites();
                    }
                    return Observable.from(sites)
                            .toSortedList(new SiteDistanceSorter(userPosition));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sites -> {
                    Timber.d("search:: finished!");
                    mView.onSearchFinished(sites);

                    // Favorites and recents are filtered from the same sorted result, so they keep
                    // its distance order.
                    searchForFavorites(sites);
                    searchForRecents(sites);
                });
    }

    @Override
    public void requestMarkers() {
        Timber.i("Timing: request markers");
        long start = System.currentTimeMillis();
        if (helper.getActiveCar() == null) {
            mView.finish();
        }
        // Read on the calling thread before the IO work starts; each pair links an active
        // UserCharge to the id of the site it charges at.
        List<Pair<UserCharge, Integer>> chargePairList = helper.getChargingSiteIds();
        Timber.i("charging sites: %s", chargePairList);

        // Chain: set up shared state, list filtered sites, drop sites lacking latitude or
        // longitude (a cluster item needs both), build one item per site, then collect them into a
        // map keyed by site id, where a later duplicate id replaces an earlier one. toSingle
        // delivers that one map, empty if no site passes.
        mSubscription = Observable.just(helper)
                .observeOn(Schedulers.io())
                .doOnNext(d -> {
                    timeProfile = getTimeProfileMap();
                    mDate = new Date();
                    mPointMap = TransientCacheUtil.getBoxToPointMap(helper);
                    mBoxMap = TransientCacheUtil.getSiteToBoxMap(helper);
                    mFilter = ChargePointStateFilterFactory.getCachingFilter(helper.getPrefs(), helper,
                            mPointMap, mBoxMap);
                    Timber.i("Timing: request markers 1 %d ms", System.currentTimeMillis() - start);

                })
                .flatMapIterable(d -> helper.filterSites(helper.getSites(), mBoxMap, mPointMap))
                .filter(site -> site.getLocation() != null && site.getLocation().getLatitude() != null && site.getLocation().getLongitude() != null)
                .map(site -> computeClusterItemForSite(chargePairList, site))
                .toMap(item -> item.getSite().getId())
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Map<Integer, EnioClusterItem>>() {
                    @Override
                    public void onSuccess(Map<Integer, EnioClusterItem> items) {
                        Timber.i("Timing: request markers success %d ms", System.currentTimeMillis() - start);
                        mView.onMarkersLoaded(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the view gets no callback and keeps its
                        // previous markers.
                        Timber.e(e);
                    }
                });

    }

    /**
     * The first charge pair whose site id matches this site marks it CURRENTLY_LOADING and
     * attaches that charge, skipping the state computation. Other sites get their state from the
     * Dao, using the time profile, filter and date of this run.
     */
    private EnioClusterItem computeClusterItemForSite(List<Pair<UserCharge, Integer>> chargePairList, Site site) {
        boolean hasQuickCharge = helper.hasQuickCharge(site);
        for (Pair<UserCharge, Integer> chargeInfo : chargePairList) {

            if (chargeInfo.second.equals(site.getId())) {
                EnioClusterItem item = new EnioClusterItem(site.getLocation().getLatitude(),
                        site.getLocation().getLongitude(), site, SiteState.CURRENTLY_LOADING, hasQuickCharge);
                item.setCharge(chargeInfo.first);
                return item;
            }
        }
        // A site whose profile id is missing from the map gets a null profile, which is passed on
        // as is.
        final TimeProfile timeProfile = this.timeProfile.get(site.getTimeProfile());
        final int weekDay = TimeUtil.getWeekDay(mDate);
        SiteState siteState = helper.getSiteState(site, timeProfile, mFilter, mDate, weekDay);

        return new EnioClusterItem(site.getLocation().getLatitude(),
                site.getLocation().getLongitude(), site, siteState, hasQuickCharge);
    }

    @Override
    public void searchSites(String query) {
        Timber.d("search:: begin %s!", query);
        long start = System.currentTimeMillis();
        // The same text goes both to the debounced site search and, with no debounce, to the
        // geocoder.
        searchQuerySubject.onNext(query);
        subscriptions.add(Single.just(query).observeOn(Schedulers.io())
                .map(s -> {
                    try {
                        // Asks for at most 5 matches; an IOException gives an empty list, so the
                        // view still gets its address callback.
                        return new Geocoder(mContext).getFromLocationName(s, 5);
                    } catch (IOException e) {
                        Timber.e(e);
                        return Collections.<Address>emptyList();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mView::onAddressSearchFinished));
    }

    @Override
    public void setLocation(LatLng userPosition) {
        // Only searches run after this call use the new position; marker loading does not read it.
        this.userPosition = userPosition;
    }

    @Override
    public void stopSearch() {
        // Cancels the address, favorite and recent deliveries still pending, then empties the list
        // so later calls start fresh.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
    }

    private Map<Integer, TimeProfile> getTimeProfileMap() {
        // Blocks the calling thread, which is the IO thread inside requestMarkers. toMap emits an
        // empty map for no profiles, so single() always gets one value; a duplicate id keeps the
        // last profile.
        return Observable.from(helper.getTimeProfiles())
                .toMap(TimeProfile::getId)
                .toBlocking()
                .single();
    }


    private void searchForFavorites(List<Site> sites) {
        // The favorite ids are copied into an IntSet so each site check is a hash lookup. A result
        // with no favorites still sends an empty list to the view.
        final IntSet favoriteSiteIDs = new IntOpenHashSet(((App)mContext.getApplicationContext()).getPrefs().getFavoriteSiteIDs());
        subscriptions.add(Observable.from(sites)
                .observeOn(Schedulers.computation())
                .filter(s -> favoriteSiteIDs.contains(s.getId()))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mView::onFavoriteSearchFinished));
    }

    private void searchForRecents(List<Site> sites) {
        // Same as searchForFavorites, but matches the stored recent site ids and reports through
        // onRecentSearchFinished.
        final IntSet recentSiteIDs = new IntOpenHashSet(((App)mContext.getApplicationContext()).getPrefs().getRecentSiteIDs());
        subscriptions.add(Observable.from(sites)
                .observeOn(Schedulers.computation())
                .filter(s -> recentSiteIDs.contains(s.getId()))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mView::onRecentSearchFinished));
    }

    @Override
    public SiteState getSiteState(Site site) {
        // Repeats the non-charging branch of computeClusterItemForSite with the fields from the
        // last marker run, without checking active charges.
        final TimeProfile timeProfile = this.timeProfile.get(site.getTimeProfile());
        final int weekDay = TimeUtil.getWeekDay(mDate);

        return helper.getSiteState(site, timeProfile, mFilter, mDate, weekDay);
    }

}
