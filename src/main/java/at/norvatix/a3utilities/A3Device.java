/*
 * Answers API-level checks and converts dp to screen pixels for the current display.
 */
package at.norvatix.a3utilities;

import android.content.Context;
import android.os.Build;

/**
 * Device facts: API level and screen density.
 */
public class A3Device {

    private A3Device() {
    }

    public static boolean isApiLevelSupported(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static int getPixelForDp(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, hence 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
