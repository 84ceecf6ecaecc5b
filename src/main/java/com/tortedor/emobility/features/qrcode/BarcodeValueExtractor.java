/*
 * Turns barcode text, whether scanned or typed, into a value of type T.
 */
package com.tortedor.emobility.features.qrcode;

public interface BarcodeValueExtractor<T> {

    T getValueFromBarcode(String text, boolean isCodeTyped);

}
