/*
 * Handles broadcasts that ask for an incremental master data update. onReceive throttles requests
 * with pendingRequest and lastUpdateTime. doUpdate then asks the API for the updates since the
 * stored master etag and fetches each changed resource synchronously on the IO scheduler. Results
 * are persisted in onSuccess before the stream switches to the main thread. When the backend
 * answers with master etag "-1", stored master data is deleted and MasterDataLoader reloads
 * everything. The no-etag, error and success paths each clear pendingRequest so a later broadcast
 * can start again.
 */
package com.tortedor.emobility.datafetch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;

import com.tortedor.emobility.api.AppApi;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.db.SiteFullTextDb;
import com.tortedor.emobility.db.UserChargeDb;
import com.tortedor.emobility.model.MasterDataUpdate;
import com.tortedor.emobility.model.MasterDataUpdates;
import com.tortedor.emobility.model.Resource;
import com.tortedor.emobility.model.ResourceContainer;
import com.tortedor.emobility.model.ResourceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * receives requests to poll master data updates
 */
public class UpdateReceiver extends BroadcastReceiver {

    /**
     * Action of the broadcast sent when data has been updated, here and by MasterDataLoader.
     */
    public static final String DATA_UPDATE = "com.tortedor.mobility.app.App.DATA_UPDATED";
    public static final int HTTP_STATUS_NOT_MODIFIED = 304;
    /**
     * Master etag value by which the backend asks for a cache clear and full reload instead of
     * incremental updates.
     */
    public static final String ETAG_CLEAR_CACHE = "-1";
    /**
     * Static, so the in-flight flag is shared by all receiver instances. lastUpdateTime is an
     * instance field and only throttles calls on the same instance.
     */
    private static boolean pendingRequest;
    private volatile long lastUpdateTime;

    @Override
    public void onReceive(final Context context, Intent intent) {

        final App app = (App) context.getApplicationContext();
        //do not execute when its just been executed or minimum time has not been exceeded
        long delta = System.currentTimeMillis() - lastUpdateTime;
        // Configured seconds converted to milliseconds; with 600 s this gives 600000 ms.
        int pollInterval = app.getBranding().getData().getPollingInterval().getIntervalUpdateMasterDataSeconds() * 1000;
        // Runs only if no update is in flight and at least half the interval has passed. With
        // 600000 ms, a second request within 300000 ms is dropped.
        if (!pendingRequest && delta >= pollInterval / 2) {
            pendingRequest = true;
            // Stamped before the request starts, so the throttle counts from the attempt even if
            // it fails.
            lastUpdateTime = System.currentTimeMillis();
            //trigger update of master data
            Timber.i("receive request to poll data broadcast");
            final Dao dao = app.getDao();
            final AppApi api = app.getApi();

            // Incremental updates need a stored master etag. Without one nothing is fetched and
            // the flag is cleared at once.
            if (dao.getMasterEtag() != null)
                doUpdate(app, dao, api);
            else {
                Timber.w("no master etag");
                pendingRequest = false;
            }
        } else {
            Timber.w("do not update, not enough time since last update %d %d %d %b",
                    lastUpdateTime,
                    System.currentTimeMillis(),
                    pollInterval,
                    pendingRequest);
        }

    }

    /**
     * toSingle makes the update list call fail unless it emits exactly one item, and that error
     * goes to handleUpdateError.
     */
    private void doUpdate(final App app, final Dao dao, final AppApi api) {
        Timber.i("Timing: doUpdate: Call getMasterDataUpdates");
        app.getApi().
                getMasterDataUpdates(dao.getMasterEtag())
                .subscribeOn(Schedulers.io())
                .toSingle()
                //fetch the changed resources of each update
                .map((updates) -> {
                    List<ResourceContainer<? extends Resource>> containers = new ArrayList<>();
                    //generate master data updates
                    //for each update we have a new etag
                    for (MasterDataUpdate update : updates.getUpdates()) {
                        // Each resource is requested with its own stored etag, so unchanged types
                        // can be answered with 304.
                        String resourceEtag = dao.getEtag(update.getResourceType().contentUri);
                        Call<ResourceContainer> resourceUpdateCall =
                                api.getResourceUpdateCall(update.getUpdateUri(), resourceEtag);

                        try {
                            // Blocking call, run on the IO thread chosen by subscribeOn.
                            Response<ResourceContainer> response = resourceUpdateCall.execute();
                            if (response.isSuccessful())
                                containers.add(response.body());
                            else {
                                // A 304 adds no container. Any other error status throws, which
                                // aborts the whole batch, so nothing is persisted and no etag
                                // changes.
                                if (response.code() != HTTP_STATUS_NOT_MODIFIED)
                                    throw new IllegalStateException(response.errorBody().string());
                                else
                                    Timber.e("Timing: not modified");
                            }
                        } catch (IOException e) {
                            // Wrapped as an unchecked exception so it can leave the lambda and
                            // reach handleUpdateError.
                            throw new IllegalStateException("fail on update +" + update.getUpdateUri() + "\n" + e.getMessage(), e);
                        }
                    }
                    // Keeps the update list, which carries the new master etag, together with the
                    // fetched containers for the persistence step.
                    return Pair.create(updates, containers);
                })
                .doOnSuccess((pair) -> {
                    // Runs before observeOn, so database writes stay on the background thread.
                    // Only broadcasting and the reload start on the main thread.
                    onSuccess(app, dao, pair);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((pair) -> {
                    handleUpdateSuccess(pair, app);
                }, e -> handleUpdateError(e));


    }

    /**
     * A 304 on the update list only means there is nothing new, so it is logged at info level
     * instead of as an error.
     */
    private void handleUpdateError(Throwable e) {
        pendingRequest = false;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;

            if (httpException.code() == HTTP_STATUS_NOT_MODIFIED) {
                Timber.i("%d not modified", httpException.code());
                return;
            }
        }
        Timber.e(e);

    }

    private void handleUpdateSuccess(Pair<MasterDataUpdates, List<ResourceContainer<? extends Resource>>> pair, App app) {
        // With the clear-cache etag, onSuccess has already deleted the master data. The success
        // broadcast is sent only after the full reload completes.
        if (pair.first.getEtag().equals(ETAG_CLEAR_CACHE)) {
            new MasterDataLoader(app, app.getApi())
                    .load()
                    //observe and subscribe on correct scheduler
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResourceContainer<? extends Resource>>() {
                        @Override
                        public void onCompleted() {
                            Timber.i("Timing: onCompleted");
                            sendSuccessBroadcast(app);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // onCompleted clears the flag through sendSuccessBroadcast, so the
                            // error path must clear it here.
                            pendingRequest = false;
                            Timber.e(e);
                        }

                        @Override
                        public void onNext(ResourceContainer<? extends Resource> resourceContainer) {
                            Timber.i("Timing: onNext");
                        }
                    });
        } else
            sendSuccessBroadcast(app);
    }

    /**
     * On the clear-cache path the fetched containers are not persisted. Otherwise they are saved
     * and the quick charge cache is rebuilt.
     */
    private void onSuccess(App app, Dao dao, Pair<MasterDataUpdates, List<ResourceContainer<? extends Resource>>> pair) {
        Timber.i("Timing: UpdateReceiver.onSuccess");
        if (pair.first.getEtag().equals(ETAG_CLEAR_CACHE)) {
            Timber.i("Timing: Clearing cache as requested by backend");
            dao.deleteMasterData();
        } else {
            persistResource(app, dao, pair);
            //rebuild quick charge cache
            dao.rebuildQuickChargeCache();
        }
    }

    /**
     * Saves or deletes each resource through ResourceSaver, stores each container's etag, then the
     * master etag. It records whether any SITE or USER_CHARGE resource changed, so follow-up work
     * runs only when needed.
     */
    private void persistResource(Context context, Dao dao, Pair<MasterDataUpdates, List<ResourceContainer<? extends Resource>>> pair) {
        Timber.i("Timing: persistResource");
        //all successfull, persist everything and update etags
        ResourceSaver<Resource> action = new ResourceSaver<>(context.getContentResolver(), context);
        boolean isDataUpdated = false, isChargeUpdated = false;
        // Containers are applied in the order of the update list. An exception here also skips the
        // master etag update below.
        for (ResourceContainer<? extends Resource> container : pair.second) {
            // An empty body or a container without resources is skipped, as in a full load.
            if (container == null || container.getResources() == null) {
                continue;
            }
            for (Resource res : container.getResources()) {
                action.call(res);
                if (res.getType() == ResourceType.SITE) {
                    isDataUpdated = true;
                }

                if (res.getType() == ResourceType.USER_CHARGE) {
                    isChargeUpdated = true;
                }
            }

            //set etag
            //is store multiple times, do we care?
            dao.setEtag(container.getType().contentUri,
                    container.geteTag());

        }
        //set new master etag
        dao.setMasterEtag(pair.first.getEtag());

        //do update of site fts if site updated
        if (isDataUpdated) {
            // The full text table is rebuilt only when at least one site changed.
            Timber.i("Timing: do full text sync");
            ((App) context.getApplicationContext()).getDatabase().getWritableDatabase().execSQL(SiteFullTextDb.REBUILD_COMMAND);
        }

        // Observers of the user charge URI are told explicitly once per batch, not per resource.
        if (isChargeUpdated) {
            //notify listeners
            context.getContentResolver().notifyChange(UserChargeDb.CONTENT_URI, null, false);
        }
    }

    /**
     * Clears the in-flight flag after broadcasting, which ends the success paths.
     */
    private void sendSuccessBroadcast(Context context) {
        Timber.i("Timing: update complete");
        //send broadcast success
        Intent intent = new Intent();
        intent.setAction(DATA_UPDATE);
        context.sendBroadcast(intent);

        pendingRequest = false;
    }
}
