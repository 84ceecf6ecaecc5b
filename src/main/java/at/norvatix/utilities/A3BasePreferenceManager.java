/*
 * Static helpers that store and load float, string, boolean, int and long values in the app's
 * default SharedPreferences under keys chosen by the caller. Each method first checks the Context.
 * When it is null, it logs an error through Timber, then either does nothing (saves) or returns a
 * fixed fallback (reads). Saves open an editor, put one value and call apply(). A value written
 * with one type's save method should be read back with the same type's read method.
 */
package at.norvatix.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import timber.log.Timber;

/**
 * The methods are protected static, so they are reached from subclasses or from this package,
 * without an instance.
 */
public class A3BasePreferenceManager {

    /**
     * Shared log message for every null-Context early return below.
     */
    private static final String CONTEXT_IS_NULL = "context is null";

    // Save and Read

    protected static void saveFloat(Context context, String key, float value) {

        if (context == null) {
            Timber.e(CONTEXT_IS_NULL);
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putFloat(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new value.
        editor.apply();
    }

    protected static float readFloat(Context context, String key) {
        if (context == null) {
            Timber.e(CONTEXT_IS_NULL);
            // A null Context yields 0 here, while a missing key yields -1 below, so the two cases
            // return different values.
            return 0;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks a key that was never saved; a value that was saved as -1 looks the same.
        return settings.getFloat(key, -1);

    }

    protected static void saveString(Context context, String key, String value) {

        if (context == null) {
            Timber.e(CONTEXT_IS_NULL);
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    protected static String readString(Context context, String key) {
        // A missing key reads as the empty string.
        return readString(context, key, "");
    }

    protected static String readString(Context context, String key, String defValue) {

        if (context == null) {
            Timber.e(CONTEXT_IS_NULL);
            // The defValue argument is not used on this path; a null Context always gives "".
            return "";
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // for example one written by saveInteger.
        return settings.getString(key, defValue);
    }

    protected static boolean readBoolean(Context context, String key, boolean defValue) {

        if (context == null) {
            Timber.e(CONTEXT_IS_NULL);
            return false;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(key, defValue);
    }

    protected static void saveBoolean(Context context, String key, boolean value) {

        if (context == null) {
            Timber.e(CONTEXT_IS_NULL);
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    protected static void saveInteger(Context context, String key, int value) {

        if (context == null) {
            Timber.e(CONTEXT_IS_NULL);
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    protected static int readInteger(Context context, String key, int defValue) {
        if (context == null) {
            Timber.e(CONTEXT_IS_NULL);
            // As with readString, the fallback for a null Context is a fixed 0, not defValue.
            return 0;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(key, defValue);
    }

    protected static int readInteger(Context context, String key) {
        return readInteger(context, key, 0);
    }

    protected static void saveLong(Context context, String key, long value) {

        if (context == null) {
            Timber.e(CONTEXT_IS_NULL);
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(key, value);
        editor.apply();
    }

    protected static long readLong(Context context, String key) {
        if (context == null) {
            Timber.e(CONTEXT_IS_NULL);
            return 0L;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key and a null Context both return 0L.
        return settings.getLong(key, 0L);
    }
}
