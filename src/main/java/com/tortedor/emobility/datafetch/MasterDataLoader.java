/*
 * Fetches the complete master data set from the API, writes every resource container into the
 * content provider, then does index and cache maintenance. load() only builds an Observable, and
 * nothing is fetched until a caller subscribes. Each non-empty container is bulk-inserted and its
 * per-type etag is stored as it arrives. The master etag read from the response is held in a field
 * and saved only in postUpdateMaintainance, which runs only if the stream completes without error.
 * The final broadcast depends on the constructor flag.
 */
package com.tortedor.emobility.datafetch;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.tortedor.emobility.api.AppApi;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.SiteFullTextDb;
import com.tortedor.emobility.model.Elements;
import com.tortedor.emobility.model.Resource;
import com.tortedor.emobility.model.ResourceContainer;
import com.tortedor.emobility.rxutil.RetryWithDelay;
import com.tortedor.emobility.rxutil.RxUtil;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * used to load or refresh master data for core models
 */
public class MasterDataLoader {


    public static final int DEFAULT_RESTRIES = 5;
    public static final int RETRY_DELAY_MILLIS = 2000;
    public static final double INCREASING_WAIT_FACTOR = 1.2d;
    private AppApi mApi;
    private App app;
    /**
     * Master etag captured by load() and read later by postUpdateMaintainance, so one loader
     * instance should run only one load at a time.
     */
    private String etag;
    private boolean shouldSendBroadCast;
    private int retries;

    /**
     * Convenience constructor: sends the update broadcast and uses DEFAULT_RESTRIES retries.
     */
    public MasterDataLoader(App app, AppApi mApi) {
        this(app, mApi, true, DEFAULT_RESTRIES);
    }

    /**
     * @param retries the amount of retries it make by default
     */
    public MasterDataLoader(App app, AppApi mApi, boolean shouldSendBroadCast, int retries) {
        this.app = app;
        this.mApi = mApi;
        this.shouldSendBroadCast = shouldSendBroadCast;
        this.retries = retries;
    }

    /**
     * Static so callers without a loader, such as UserChargePollService, can send it. It uses the
     * same action that UpdateReceiver sends after its own updates.
     */
    public static void sendDataUpdateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(UpdateReceiver.DATA_UPDATE);
        context.sendBroadcast(intent);
        Timber.v("sent update broadcast!");
    }

    /**
     * load all master data and persist
     */
    public Observable<ResourceContainer<? extends Resource>> load() {


        // retryWhen only sees errors from the API call above it, so a failed fetch is retried, but
        // a failure while inserting further down is not retried and goes straight to doOnError.
        return mApi.getMasterData()
                .observeOn(Schedulers.io())
                //retry with an increasing delay
                .retryWhen(new RetryWithDelay(retries, RETRY_DELAY_MILLIS, INCREASING_WAIT_FACTOR))
                //save master tag
                .doOnNext((elements) -> {
                    etag = elements.getEtag();
                })
                //get each type of resource and store it in the database
                .flatMapIterable(Elements::getElements)
                .filter(RxUtil::filterNulls)
                .doOnNext((container) -> {
                    Timber.i("got master data type: %s", container.getType());
                    // Null or empty containers are skipped, so their per-type etag is not updated.
                    if (container.getResources() != null && !container.getResources().isEmpty()) {
                        // One ContentValues per resource, written in a single bulkInsert to the
                        // URI of the first resource, so a container is treated as holding one
                        // type; for example, 3 resources give an array of length 3 filled at
                        // indexes 0 to 2.
                        ContentValues[] cv = new ContentValues[container.getResources().size()];
                        int i = 0;
                        for (Resource resource : container.getResources())
                            cv[i++] = resource.getContentValues(app);
                        app.getContentResolver()
                                .bulkInsert(container.getResources().get(0).getContentUri(), cv);
                        app.getDao().setEtag(container.getType().contentUri, container.geteTag());
                    }
                })
                //observe and subscribe on correct scheduler
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnCompleted(MasterDataLoader.this::postUpdateMaintainance)
                .doOnError((e) -> {
                    Timber.e(e);
                });


    }

    /**
     * Runs only on completion. It rebuilds the full text table, stores the master etag and
     * rebuilds the quick charge cache before broadcasting, so listeners see finished data.
     */
    private void postUpdateMaintainance() {
        Timber.i("Timing: completed fetch masterdata");

        //force a full text index resync
        app.getDatabase().getWritableDatabase().execSQL(SiteFullTextDb.REBUILD_COMMAND);

        Timber.i("synced full text search table");

        //store master etag
        app.getDao().setMasterEtag(this.etag);
        //rebuild quick charge cache
        app.getDao().rebuildQuickChargeCache();
        if (shouldSendBroadCast)
            sendDataUpdateBroadcast(app);
    }
}
