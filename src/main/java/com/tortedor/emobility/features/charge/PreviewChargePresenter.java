/*
 * Drives the charge preview screen. It reads the charge point, connector type and balance from the
 * Dao, fetches prices and demand estimates over RxJava, and starts and stops charges with Retrofit
 * calls whose results go back to the View. Starting a charge hands the View the Location header to
 * poll. Stopping polls the returned Location itself until a final payment status, then loads the
 * updated user charge, writes it to the content provider and reports it. Two subscriptions are
 * kept: one lets a new price request cancel the previous one, the other lets the stop polling be
 * cancelled when the screen is destroyed.
 */
package com.tortedor.emobility.features.charge;

import com.tortedor.emobility.api.AppApi;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.db.UserChargeDb;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.model.Balance;
import com.tortedor.emobility.model.CalcDemandRequest;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.ConnectorType;
import com.tortedor.emobility.model.DemandConfig;
import com.tortedor.emobility.model.PaymentPollResponse;
import com.tortedor.emobility.model.PaymentType;
import com.tortedor.emobility.model.PaymentTypeContainer;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.model.UserContract;
import com.tortedor.emobility.rxutil.RetryWithDelay;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class PreviewChargePresenter implements PreviewChargeContract.Presenter {
    /**
     * Pause in milliseconds between stop-status polls.
     */
    public static final int STOP_POLLING_REPEAT_DELAY = 1500;
    private final Dao mDao;
    private final AppApi mApi;
    private final App mApp;
    private final PreviewChargeContract.View mView;
    /**
     * Kept so a new price request first unsubscribes from the one still running, leaving only the
     * latest response to reach the View.
     */
    private Subscription mPriceSubscription;
    private Subscription mStopSubscription;

    public PreviewChargePresenter(PreviewChargeContract.View view, Dao dao, AppApi api, App app) {
        mView = view;
        mDao = dao;
        mApi = api;
        mApp = app;
    }

    @Override
    public void requestChargePointData(int chargePointID) {
        // The point is used without a null check, so the id must exist in the Dao.
        ChargePoint point = mDao.getChargePoint(chargePointID);
        mView.setChargePoint(point);

        ConnectorType connectorType = mDao.getConnectorType(point.getConnectorType());
        mView.setConnectorType(connectorType);

        DemandConfig demandConfig = point.getDemandConfig();
        // The savings hint panel is shown only for points that carry a demand config.
        boolean hintVisible = demandConfig != null;
        mView.showSavingsHint(hintVisible);

    }

    @Override
    public void requestPriceInfo(ChargePoint chargePoint) {
        if (mPriceSubscription != null)
            mPriceSubscription.unsubscribe();
        mView.setLoadingState(true);
        Timber.i("get price from %s", chargePoint.toString());
        mPriceSubscription = mApi.getPriceInformation(chargePoint.getPrice().getPriceUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWithDelay(2, 1000))
                .subscribe(price -> {
                    mView.setLoadingState(false);
                    mView.setPriceInfo(price);
                }, mView::onError);
    }

    @Override
    public void requestCurrentCredit() {
        UserContract userContract = mDao.getCurrentUserContract();
        Balance balance;
        if (userContract != null && userContract.getBalance() != null) {
            balance = userContract.getBalance();
        } else {
            // With no contract, or a contract without a balance, the View still gets a balance:
            // zero in EUR.
            balance = new Balance();
            balance.setAmountInEuro(BigDecimal.ZERO);
            balance.setCurrency("EUR");
        }
        mView.setCurrentCredit(balance);
    }

    @Override
    public void startCharge(ChargePoint chargePoint, PaymentType paymentType) {
        // Disabled at once so a second tap cannot send another start; it is re-enabled only on the
        // failure paths below.
        mView.setPayButtonEnabled(false);
        int connectorID = chargePoint.getId();
        int siteID = chargePoint.getParentId();
        // The desired departure time and kWh from the savings hint are sent in one body together
        // with the payment type.
        PaymentTypeContainer paymentTypeContainer = new PaymentTypeContainer(paymentType,
                mView.getSavingsHintDesiredDepartureTime(),
                mView.getSavingsHintDesiredKwh());
        Call<String> request = mApi.startCharge(siteID, connectorID, paymentTypeContainer);


        // Only these three payment types send the request; the call is built above but is enqueued
        // only here.
        if (paymentType == PaymentType.PREPAID || paymentType == PaymentType.CREDIT || paymentType == PaymentType.POSTPAID) {
            request.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // The Location header is the URL the View polls for the charge's progress.
                        String location = response.headers().get("Location");
                        // Prepaid charges also return a payment page as the body, which the View
                        // shows in a web view before polling starts.
                        if (paymentType == PaymentType.PREPAID) {
                            String responseBody = response.body();
                            if (responseBody == null) {
                                Timber.e("response-body is null!");
                            }
                            mView.startWebView(responseBody);
                        }
                        mView.startPolling(location);

                    } else {
                        MainActivity.logAnalyticsEvent("charge", "start_error", chargePoint.getName());
                        mView.onError(new Throwable("response unsuccessful " + response.message()));
                        mView.setPayButtonEnabled(true);

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    MainActivity.logAnalyticsEvent("charge", "start_error", chargePoint.getName());
                    mView.onError(t);
                    mView.setPayButtonEnabled(true);
                }
            });
        } else {
            Timber.e("invalid payment type, not implemented!");
        }

    }

    @Override
    public void stopCharge(ChargePoint chargePoint, UserCharge userCharge) {
        mView.setPayButtonEnabled(false);
        Call<String> request = mApi.stopCharge(userCharge.getId());
        Timber.d("stopCharge");
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    handleStopChargeResponse(response);
                } else {
                    // An unsuccessful HTTP status is routed to onFailure. Both cases therefore log
                    // the same analytics event, show the stop error and re-enable the button.
                    this.onFailure(call, new IllegalStateException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                MainActivity.logAnalyticsEvent("charge", "stop_error", chargePoint.getName());
                mView.showStopError(t);
                mView.setPayButtonEnabled(true);

            }
        });
    }

    private void handleStopChargeResponse(Response<String> response) {
        String location = response.headers().get("Location");
        Timber.d("stopCharge request ok, begin polling stopping status");
        // Polls the stop status every 1500 ms. retry() with no limit resubscribes forever on any
        // error, and polling ends only on FAILURE or SUCCEEDED, or when the screen is destroyed.
        mStopSubscription = mApi.pollPaymentStatus(location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry()
                .repeatWhen(observable -> {
                    Timber.d("repeat stop charge poll");
                    return observable.delay(STOP_POLLING_REPEAT_DELAY, TimeUnit.MILLISECONDS);
                })

                .takeUntil(paymentPollResponse -> paymentPollResponse.getStatus() == PaymentPollResponse.PaymentStatus.FAILURE || paymentPollResponse.getStatus() == PaymentPollResponse.PaymentStatus.SUCCEEDED)
                .last()
                .flatMap(paymentPollResponse -> {
                    Timber.d("polling stopping status ok, get new charge object");
                    // The proceed URL leads to the updated charge. Without it, the chain ends in
                    // onError with "no url".
                    if (paymentPollResponse.getProceedURL() != null)
                        return mApi.pollLoadingStatus(paymentPollResponse.getProceedURL())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    else
                        return Observable.error(new Exception("no url"));
                })
                .map(resourceContainer -> {
                    Timber.d("polling: got new usercharge object from stop request");

                    // Only the first resource is used. If the list is empty, get(0) throws and the
                    // error reaches onError, which shows the stop error.
                    if (resourceContainer.getResources().size() != 1) {
                        Timber.e("returned more than one ore no charge object at stop! %s", resourceContainer.toString());
                    }
                    UserCharge userCharge = resourceContainer.getResources().get(0);
                    Timber.i("stop polling: usercharge object: %s\n container: %s ", userCharge, resourceContainer);
                    // The charge is stored, and observers of the user charge URI are notified,
                    // before the View hears about it, so views backed by the provider refresh.
                    mApp.getContentResolver().insert(UserChargeDb.CONTENT_URI, userCharge.getContentValues(mApp));
                    mApp.getContentResolver().notifyChange(UserChargeDb.CONTENT_URI, null, false);
                    return userCharge;
                })
                .subscribe(new Subscriber<UserCharge>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showStopError(e);
                    }

                    @Override
                    public void onNext(UserCharge userCharge) {
                        Timber.i("polling last response after stop: %s", userCharge);
                        if (userCharge == null || userCharge.getStatus() == null) {
                            mView.showStopError(null);
                        } else {
                            // Only a FINISHED charge counts as a successful stop. Any other
                            // status, or a missing charge or status, shows the stop error with a
                            // null throwable.
                            switch (userCharge.getStatus()) {
                                case FINISHED:
                                    mView.onStopCharge(userCharge);
                                    break;
                                default:
                                    mView.showStopError(null);
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public void showInvoice(UserCharge userCharge) {
        mView.startInvoiceActivity();
    }

    @Override
    public void onViewDestroyed() {
        // Cancels the stop polling, which otherwise repeats every 1500 ms until a final status
        // arrives.
        if (mStopSubscription != null) {
            mStopSubscription.unsubscribe();
        }
    }

    @Override
    public void sendDemandConfigRequest(int chargePointID, String desiredDepartureTime, int chargeLengthKW) {
        CalcDemandRequest request = new CalcDemandRequest(chargePointID, desiredDepartureTime, chargeLengthKW);
        // On success the View gets the total price, saving text, tip text and validity flag; any
        // failure calls onDemandConfigError.
        mApi.calcDemand(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(calcDemandResponse -> {
            mView.onDemandConfigSuccess(calcDemandResponse.getTotalPrice(), calcDemandResponse.getPriceSavingText(), calcDemandResponse.getTipText(), calcDemandResponse.getSettingValid());
        }, throwable -> {
            mView.onDemandConfigError();
        });
    }


}
