/*
 * Stand-in for Crashlytics, written for this project: crash reporting is an outside service that
 * cannot be had here. What the app reports goes to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user: " + identifier);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
