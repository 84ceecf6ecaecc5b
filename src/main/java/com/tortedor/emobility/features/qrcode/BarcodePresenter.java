/*
 * Handles a scanned or typed barcode by setting the view's loading state, logging the code, asking
 * a UrlValueBarcodeExtractor backed by the Dao for the matching ChargePoint, and then either
 * handing it to the view or showing an error. Each request is an Rx subscription held in a shared
 * CompositeSubscription, which onViewDestroyed clears.
 */
package com.tortedor.emobility.features.qrcode;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.model.ChargePoint;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class BarcodePresenter implements BarcodeContract.Presenter {

    private final BarcodeContract.View view;
    private final BarcodeValueExtractor<ChargePoint> barcodeValueExtractor;

    /**
     * Holds the pending scan subscriptions so that onViewDestroyed can unsubscribe them together;
     * clear() leaves the composite usable for later scans.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public BarcodePresenter(BarcodeContract.View view, Dao dao) {
        this.view = view;
        barcodeValueExtractor = new UrlValueBarcodeExtractor(dao);
    }

    @Override
    public void onBarcodeScanned(final String barcode, final boolean isCodeTyped) {

        // Loading is switched off again on both the success path and the error path below.
        view.setLoadingState(true);

        Subscription subscription =
                Single
                        .just(barcode)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(value -> {
                                    Timber.i("barcode scanned: " + barcode);
                                    MainActivity.logAnalyticsEvent("QR", (isCodeTyped ? "manual_code" : "scan_code"), barcode);
                                    // A null result means the text matched no charge point, and it
                                    // is reported as a scan error rather than through the error
                                    // callback.
                                    ChargePoint chargePoint = barcodeValueExtractor.getValueFromBarcode(barcode, isCodeTyped);
                                    if (chargePoint != null) {
                                        view.onBarcodeScanned(chargePoint);
                                    } else {
                                        view.showScanErrorMessage();
                                    }
                                    view.setLoadingState(false);
                                    subscriptions.remove(subscriptions);
                                },
                                error -> {
                                    // The user gets the same error message as for a null result,
                                    // and the loading state is ended in the same way.
                                    Timber.e(error);
                                    view.showScanErrorMessage();
                                    view.setLoadingState(false);
                                    subscriptions.remove(subscriptions);
                                }
                        );
        subscriptions.add(subscription);
    }

    @Override
    public void onViewDestroyed() {
        // Unsubscribes any scan still pending, so its callbacks never reach a destroyed view.
        subscriptions.clear();
    }

}
