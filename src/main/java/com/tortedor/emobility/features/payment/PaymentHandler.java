/*
 * Polls a payment status URL until the payment reaches a final state and, on success, hands the
 * payment to a background service that tracks the charge. handlePayment returns a cold Observable,
 * so nothing happens until the caller subscribes. Each response is stamped with the user, vehicle
 * and payment type and saved to preferences. A SUCCEEDED response then starts
 * UserChargePollService and clears the saved payment.
 */
package com.tortedor.emobility.features.payment;

import android.content.Context;
import android.content.Intent;

import com.tortedor.emobility.api.AppApi;
import com.tortedor.emobility.app.EnioPrefs;
import com.tortedor.emobility.datafetch.UserChargePollService;
import com.tortedor.emobility.model.ChargeStatus;
import com.tortedor.emobility.model.PaymentPollResponse;
import com.tortedor.emobility.model.PaymentType;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.rxutil.RetryWithDelay;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class PaymentHandler {

    public Observable<PaymentPollResponse> handlePayment(final String pollingUrl,
                                                         final String username,
                                                         final AppApi api,
                                                         final EnioPrefs preferences,
                                                         final Context context,
                                                         final Gson gson,
                                                         final UserVehicle userVehicle,
                                                         final PaymentType paymentType) {
        // observeOn moves the single URL emission onto the io scheduler, so the pollPaymentStatus
        // call and every later step run there. retryWhen passes each poll error to RetryWithDelay,
        // built with Integer.MAX_VALUE and 1500, to decide whether to subscribe again. repeatWhen
        // subscribes again 1500 ms after each successful poll completes, and takeUntil ends the
        // loop. Example: two non-final responses followed by FAILURE give three emissions about 3
        // s apart, then completion.
        return Observable.just(pollingUrl)
                .observeOn(Schedulers.io())
                .flatMap(api::pollPaymentStatus)
                .retryWhen(new RetryWithDelay(Integer.MAX_VALUE, 1500))
                .repeatWhen(observable -> observable.delay(1500, TimeUnit.MILLISECONDS))
                .takeUntil(response -> {
                    Timber.i(response.toString());
                    // takeUntil still emits the matching response, so the downstream steps see the
                    // final status before the stream completes.
                    return (response.getStatus() == PaymentPollResponse.PaymentStatus.SUCCEEDED)
                            || (response.getStatus() == PaymentPollResponse.PaymentStatus.CANCELLED)
                            || (response.getStatus() == PaymentPollResponse.PaymentStatus.FAILURE)
                            || (response.getStatus() == PaymentPollResponse.PaymentStatus.EXPIRED);
                })
                .doOnNext(paymentResponse -> {
                    paymentResponse.setUsername(username);
                    paymentResponse.setUserCar(userVehicle);
                    paymentResponse.setPaymentType(paymentType);
                    preferences.setCurrentPayment(paymentResponse);
                })
                .doOnNext(paymentResponse -> {
                    // Runs after the stamping step, so the charge carries the stamped payment, and
                    // the saved payment is cleared only after it was written.
                    if (paymentResponse.getStatus() == PaymentPollResponse.PaymentStatus.SUCCEEDED) {
                        UserCharge charge = new UserCharge();
                        charge.setPollingUrl(paymentResponse.getProceedURL());
                        charge.setStatus(ChargeStatus.RUNNING);
                        charge.setPayment(paymentResponse);
                        charge.setUserCarID(userVehicle.getId());
                        charge.setUserCarUuid(userVehicle.getLoggedOutUuid());
                        charge.setUsername(username);
                        Intent serviceIntent = new Intent(context, UserChargePollService.class);
                        serviceIntent.putExtra("__first__", gson.toJson(charge));
                        context.startService(serviceIntent);
                        preferences.setCurrentPayment(null);
                    } else {
                        Timber.v("payment not succeeded %s", paymentResponse);
                    }
                });
    }
}
