/*
 * Describes the timeprofile table and turns a TimeProfile into a row of its server id and its Gson
 * JSON.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;

import com.tortedor.emobility.model.TimeProfile;
import com.google.gson.Gson;

import timber.log.Timber;

public final class TimeProfileDb {

    public static final String NAME = "timeprofile";
    /**
     * sID is the only field kept as a column, so everything else is reachable only through the
     * JSON text. A repeated sID replaces the stored row.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " ("
                    + Cols.ID + " INTEGER PRIMARY KEY, "
                    + Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE, "
                    + Cols.JSON + " TEXT NOT NULL "
                    + ");";

    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.tortedor.emobility.provider/" + NAME);

    private TimeProfileDb() {
    }

    public static ContentValues contentValues(TimeProfile timeProfile, Gson gson) {
        ContentValues cv = new ContentValues();
        cv.put(TimeProfileDb.Cols.SERVER_ID, timeProfile.getId());
        cv.put(TimeProfileDb.Cols.JSON, gson.toJson(timeProfile));
        // Logs the full row and the profile at debug level on every call, so each converted
        // profile appears in the log.
        Timber.d("cv: %s %s", cv, timeProfile);
        return cv;
    }

    public static final class Cols {

        public static final String JSON = BasicCols.JSON;
        public static final String SERVER_ID = BasicCols.SERVER_ID;
        public static final String ID = "_id";

        private Cols() {
        }
    }
}
