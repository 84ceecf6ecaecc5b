/*
 * Splits the scanner screen into a view that the presenter drives and a presenter fed raw scanned
 * or typed values.
 */
package com.tortedor.emobility.features.qrcode;

import com.tortedor.emobility.model.ChargePoint;

public interface BarcodeContract {
    interface View {
        void showScanErrorMessage();
        void setLoadingState(boolean loading);
        void onBarcodeScanned(ChargePoint point);
    }
    interface Presenter {
        void onBarcodeScanned(String barcodeValue, boolean manually);
        void onViewDestroyed();
    }
}
