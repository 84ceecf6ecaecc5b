/*
 * Stand-in for Google Play services vision's Barcode, written for this project: the value a
 * detected code holds.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int QR_CODE = 256;

    public String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
