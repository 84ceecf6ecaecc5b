/*
 * Forwards the display value of each newly tracked barcode to a listener. Updates, missing frames
 * and completion are ignored, so a code kept in view is reported once per new tracking id.
 */
package com.tortedor.emobility.features.qrcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import timber.log.Timber;

/**
 * Tracker that reports the value of each newly detected barcode to a listener.
 */
class BarcodeGraphicTracker extends Tracker<Barcode> {
    private BarcodeScannedListener listener;

    /**
     * Until setListener replaces this listener, scans only log an error.
     */
    BarcodeGraphicTracker() {
        this.listener = barcodeValue -> Timber.e("default listener stub");
    }

    /**
     * Reports the value of a newly detected barcode.
     */
    @Override
    public void onNewItem(int id, Barcode item) {
        listener.barcodeScanned(item.displayValue);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
    }

    @Override
    public void onDone() {
    }

    /**
     * Returns this so that creating and wiring a tracker can be chained.
     */
    public BarcodeGraphicTracker setListener(BarcodeScannedListener listener) {
        this.listener = listener;
        return this;
    }

    @FunctionalInterface
    public interface BarcodeScannedListener {
        void barcodeScanned(String barcodeValue);
    }
}
