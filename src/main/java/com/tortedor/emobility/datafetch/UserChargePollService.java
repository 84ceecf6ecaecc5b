/*
 * Polls one user charge until its status is ERROR or FINISHED, saving each polled state. The
 * starting charge arrives as JSON in the intent and is polled by its polling URL or, failing that,
 * by id. Errors are retried every 15 s without limit, and completed polls are repeated after the
 * polling interval. Each polled charge gets payment, URL, car and username copied from the
 * starting charge before it is saved and UserChargeDb observers are notified. The final state sets
 * the recent site and may trigger a data update broadcast. Subscriptions are kept so stopService
 * can unsubscribe them.
 */
package com.tortedor.emobility.datafetch;

import android.app.IntentService;
import android.content.Intent;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.UserChargeDb;
import com.tortedor.emobility.model.ChargeStatus;
import com.tortedor.emobility.model.ResourceContainer;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.rxutil.RetryWithDelay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * poll usercharge state in this service
 */
public class UserChargePollService extends IntentService {

    /**
     * Used when the intent carries no interval extra.
     */
    private int DEFAULT_POLLING_INTERVAL_SECONDS = 60;

    /**
     * Wait between retries after a failed poll.
     */
    private int DEFAULT_POLLING_RETRY_INTERVAL_SECONDS = 15;

    public static final String EXTRA_POLLING_INTERVAL = "pollingInterval";
    public static final String FIRST_CHARGE_OBJECT = "__first__";


    public UserChargePollService(String name) {
        super(name);
    }

    /**
     * Android creates services through the no-argument constructor, and only this one creates the
     * subscription list.
     */
    public UserChargePollService() {

        this("UserChargePoll");
        mSubscription = new ArrayList<>();
    }

    private List<Subscription> mSubscription;


    @Override
    protected void onHandleIntent(Intent intent) {

        final App app = (App) getApplication();
        // The parsed charge acts as a template: its fields are copied onto every poll result, and
        // its status is compared with the final one.
        final UserCharge userCharge = app.getGson().fromJson(intent.getStringExtra(FIRST_CHARGE_OBJECT), UserCharge.class);
        int pollingIntervalSeconds = intent.getIntExtra(EXTRA_POLLING_INTERVAL, DEFAULT_POLLING_INTERVAL_SECONDS);
        final ResourceSaver<UserCharge> saver = new ResourceSaver<>(getContentResolver(), this);
        Timber.i("handleIntent! %s ", userCharge);
        /**
         * we have to request the status as long as the
         * charging state is not finished or aborted
         */

        Subscription subscription = Observable.just(userCharge)
                .flatMap(new Func1<UserCharge, Observable<ResourceContainer<UserCharge>>>() {

                    @Override
                    public Observable<ResourceContainer<UserCharge>> call(UserCharge charge) {
                        Timber.i("get usercharge %s", charge);
                        // The polling URL takes precedence over the id.
                        if (charge.getPollingUrl() != null)
                            return app.getApi().pollLoadingStatus(charge.getPollingUrl());
                        else if (charge.getId() != null)
                            return app.getApi().getUserCharge(charge.getId());
                        else
                            return Observable.error(new IllegalArgumentException("cannot poll usercharge (no id, no url) \n" + charge));
                    }

                })
                .doOnError((e) -> {
                    Timber.e(e);
                })
                .retryWhen(new RetryWithDelay(Integer.MAX_VALUE, DEFAULT_POLLING_RETRY_INTERVAL_SECONDS * 1000))
                .repeatWhen(
                        observable -> {
                            Timber.v("repeat");
                            // After each completed poll the chain is resubscribed after the
                            // interval; for example, an extra of 30 gives a new request 30 s after
                            // the previous one finishes.
                            return observable.delay(pollingIntervalSeconds, TimeUnit.SECONDS);
                        }
                )
                .flatMapIterable(ResourceContainer::getResources)
                .takeUntil((charge) ->
                        charge.getStatus() == ChargeStatus.ERROR ||
                                charge.getStatus() == ChargeStatus.FINISHED)
                .doOnNext((charge) -> {
                    // takeUntil also passes on the ERROR or FINISHED charge, so the final state is
                    // saved here too. The copied fields keep each saved row complete.
                    charge.setPayment(userCharge.getPayment());
                    charge.setPollingUrl(userCharge.getPollingUrl());
                    charge.setUserCarUuid(userCharge.getUserCarUuid());
                    //set id of selected car
                    charge.setUserCarID(userCharge.getUserCarID());
                    charge.setUsername(userCharge.getUsername());

                    saver.call(charge);
                    getContentResolver().notifyChange(UserChargeDb.CONTENT_URI, null,
                            false);
                })
                .last()
                .toSingle()
                .subscribe(
                        (resultCharge) -> {
                            //get site that contains charge
                            int siteId = app.getDao()
                                    .getChargeBox(resultCharge.getChargeBox())
                                    .getParentSite();
                            // last() passes on only the terminal charge. Its charge box gives the
                            // parent site, which is stored as the recent site.
                            Site site = app.getDao().getSite(siteId);
                            app.getPrefs().setRecentSite(site);
                            // Broadcasts only if the status changed from the starting one, for
                            // example from charging to FINISHED.
                            if (resultCharge.getStatus() != userCharge.getStatus())
                                MasterDataLoader.sendDataUpdateBroadcast(app);
                        },
                        (e) -> {
                            Timber.e(e);
                        }
                );
        mSubscription.add(subscription);
    }

    @Override
    public boolean stopService(Intent name) {
        // Unsubscribing every stored poll stops the endless retry and repeat loops.
        for (Subscription subscription : mSubscription)
            subscription.unsubscribe();

        stopSelf();

        return super.stopService(name);

    }


}
