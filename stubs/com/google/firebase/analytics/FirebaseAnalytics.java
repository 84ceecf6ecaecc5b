/*
 * Stand-in for Firebase Analytics, written for this project: an outside analytics service that
 * cannot be had here. Events go to the device log.
 */
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }

    public static class Param {
        public static final String ITEM_CATEGORY = "item_category";
        public static final String VALUE = "value";
    }
}
