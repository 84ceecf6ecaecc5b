/*
 * Stand-in for Fabric's SDK entry point, written for this project: crash reporting is an outside
 * service that cannot be had here. It only keeps the kits the app starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Object> sKits;

    public static void with(Context context, Object... kits) {
        sKits = Arrays.asList(kits);
    }
}
