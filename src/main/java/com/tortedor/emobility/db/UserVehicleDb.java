/*
 * Defines the SQLite table and content-provider URI for a user's vehicles, and builds the
 * ContentValues row for one UserVehicle. The row stores the whole object as Gson JSON, plus a few
 * columns copied out for lookup and uniqueness. The model column refers to a row of the vehicle
 * table by that table's sID column.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tortedor.emobility.model.UserVehicle;
import com.google.gson.Gson;

public final class UserVehicleDb {
    public static final Uri CONTENT_URI = Uri.parse("content://com.tortedor.emobility.provider/uservehicle");
    public static final String NAME = "uservehicle";

    public static final class Cols {
        public static final String ID = BaseColumns._ID;
        public static final String SERVER_ID = "sID";
        public static final String JSON = "JSON";
        public static final String LOGGED_OUT_UUID = "uuid";
        public static final String USERNAME = "USERNAME";
        public static final String MODEL_FOREIGN_KEY = "MODEL_FOREIGN_KEY";
        public static final String ACTIVE = "ACTIVE";

        private Cols() {
        }
    }

    private UserVehicleDb() {
    }

    /**
     * Both the server id and the logged-out uuid are UNIQUE ON CONFLICT REPLACE, so inserting a
     * row that repeats either one deletes the old row and keeps the new one. SQLite treats NULLs
     * as distinct, so rows without a server id never clash on it.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " (" +
                    Cols.ID + " INTEGER PRIMARY KEY, " +
                    Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE , " +
                    Cols.LOGGED_OUT_UUID + " TEXT UNIQUE ON CONFLICT REPLACE, " +
                    Cols.USERNAME + " TEXT, " +
                    Cols.JSON + " TEXT NOT NULL, " +
                    Cols.MODEL_FOREIGN_KEY + " Integer NOT NULL, " +
                    Cols.ACTIVE + " INTEGER, " +
                    "FOREIGN KEY(" + Cols.MODEL_FOREIGN_KEY + ") " +
                    "REFERENCES " + VehicleDb.NAME + "(" + VehicleDb.Cols.SERVER_ID + ")" +
            ");";

    public static ContentValues contentValues(UserVehicle car, String username, Gson gson) {
        ContentValues contentValues = new ContentValues();
        // Without a server id the column is left out of the row and is stored as NULL.
        if (car.getId() != null) {
            contentValues.put(Cols.SERVER_ID, car.getId());
        }
        contentValues.put(Cols.JSON, gson.toJson(car));
        contentValues.put(Cols.LOGGED_OUT_UUID, car.getLoggedOutUuid());
        contentValues.put(Cols.USERNAME, username);
        // MODEL_FOREIGN_KEY is NOT NULL, so a vehicle whose model is null yields a row that breaks
        // that constraint on insert.
        contentValues.put(Cols.MODEL_FOREIGN_KEY, car.getVehicleModel());
        return contentValues;
    }

    public static ContentValues contentValues(UserVehicle car, String username, Gson gson, boolean active) {
        ContentValues vehicleDbContentValues = UserVehicleDb.contentValues(car, username, gson);
        // ACTIVE is stored as 1 for true and 0 for false. The three-argument overload leaves the
        // column out, so it stays NULL on insert.
        vehicleDbContentValues.put(UserVehicleDb.Cols.ACTIVE, active ? 1 : 0);
        return vehicleDbContentValues;
    }
}
