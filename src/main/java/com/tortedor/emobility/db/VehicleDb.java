/*
 * Declares the vehicle table with its content-provider URI, and turns a VehicleData into a row
 * holding its server id, its Gson JSON and two 0/1 flags. The user vehicle table refers to rows
 * here through the sID column.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tortedor.emobility.model.VehicleData;
import com.google.gson.Gson;

public final class VehicleDb {
    public static final Uri CONTENT_URI = Uri.parse("content://com.tortedor.emobility.provider/vehicle");
    public static final String NAME = "vehicle";


    public static final class Cols {
        public static final String ID = BaseColumns._ID;
        public static final String SERVER_ID = "sID";
        public static final String JSON = "JSON";
        public static final String ACTIVE = "ACTIVE";
        public static final String USER_ADDED = "USER_ADDED";

        private Cols() {
        }
    }

    private VehicleDb() {
    }

    /**
     * A repeated sID replaces the earlier row, so re-inserting a vehicle with the same server id
     * overwrites it instead of adding a duplicate.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " (" +
                    Cols.ID + " INTEGER PRIMARY KEY, " +
                    Cols.JSON + " TEXT NOT NULL, " +
                    Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE, " +
                    Cols.ACTIVE + " INTEGER, " +
                    Cols.USER_ADDED + " INTEGER " +
                    ");";

    public static ContentValues contentValues(VehicleData car, Gson gson) {
        // Both flags default to false, so the row is written with USER_ADDED and ACTIVE set to 0.
        return contentValues(car,gson,false,false);
    }

    public static ContentValues contentValues(VehicleData car, Gson gson, boolean userAdded, boolean active) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(VehicleDb.Cols.SERVER_ID, car.getId());
        contentValues.put(VehicleDb.Cols.JSON, gson.toJson(car));
        // The booleans are stored as INTEGER 1 or 0, since the columns have no boolean type.
        contentValues.put(Cols.USER_ADDED, userAdded ? 1 : 0);
        contentValues.put(Cols.ACTIVE, active? 1 : 0);
        return contentValues;
    }
}
