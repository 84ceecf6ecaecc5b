/*
 * Describes the chargepoint table and maps a ChargePoint to a row. The full object goes in as Gson
 * JSON, and its parent id, connector type and max socket power are copied into their own columns
 * for filtering.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;

import com.tortedor.emobility.model.ChargePoint;
import com.google.gson.Gson;

public final class ChargePointDb {

    public static final String NAME = "chargepoint";
    /**
     * max_power is part of the fresh-install schema here, while databases created at version 1 get
     * it through DBOpenHelper.onUpgrade, so both definitions must stay in step. A repeated sID
     * replaces the earlier row.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " ("
                    + Cols.ID + " INTEGER PRIMARY KEY, "
                    + Cols.JSON + " TEXT NOT NULL, "
                    + Cols.CONNECTOR_TYPE + " Integer, "
                    + Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE, "
                    + Cols.PARENT + " INTEGER, "
                    + Cols.MAX_SOCKET_POWER + " REAL"
                    + ");";

    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.tortedor.emobility.provider/" + NAME);

    private ChargePointDb() {
    }

    public static ContentValues contentValues(ChargePoint cp, Gson gson) {
        ContentValues cv = new ContentValues();
        cv.put(ChargePointDb.Cols.SERVER_ID, cp.getId());
        cv.put(Cols.PARENT, cp.getParentId());
        cv.put(ChargePointDb.Cols.JSON, gson.toJson(cp));
        cv.put(ChargePointDb.Cols.CONNECTOR_TYPE, cp.getConnectorType());
        // Goes into a REAL column; rows that existed before the version 1 upgrade start at 0
        // through the ALTER TABLE default.
        cv.put(Cols.MAX_SOCKET_POWER, cp.getMaxSocketPower());
        return cv;
    }

    public static final class Cols {

        public static final String JSON = BasicCols.JSON;
        public static final String SERVER_ID = BasicCols.SERVER_ID;
        public static final String ID = "_id";
        public static final String PARENT = "parent";
        public static final String CONNECTOR_TYPE = "connector";
        public static final String MAX_SOCKET_POWER = "max_power";

        private Cols() {
        }
    }
}
