/*
 * Describes the userCharge table, which keeps each charging session as Gson JSON together with
 * columns copied out for querying: status, user, car, charge point, charge box and a poll URL.
 * contentValues builds such a row from a UserCharge plus a username and poll URL that the caller
 * supplies, since these are not read from the object.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;

import com.tortedor.emobility.model.UserCharge;
import com.google.gson.Gson;

public final class UserChargeDb {
    public static final String NAME = "userCharge";

    /**
     * chargepoint_id, chargebox_id and status are NOT NULL and have no defaults, so inserting a
     * row with any of them null fails. A repeated sID replaces the row.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " ("
                    + Cols.ID + " INTEGER PRIMARY KEY, "
                    + Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE, "

                    + Cols.JSON + " TEXT NOT NULL, "

                    + Cols.LAST_KNOWN_STATUS + " TEXT NOT NULL, "
                    + Cols.USERNAME + " TEXT, "
                    + Cols.CAR_ID + " INTEGER, "
                    + Cols.CAR_UUID + " TEXT, "
                    + Cols.CHARGE_POINT_ID + " INTEGER NOT NULL, "
                    + Cols.CHARGE_BOX_ID + " INTEGER NOT NULL, "
                    + Cols.POLL_URL + " TEXT " // url
                    + ");";

    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.tortedor.emobility.provider/" + NAME);

    private UserChargeDb() {
    }

    public static ContentValues contentValues(UserCharge userCharge, Gson gson, String username, String pollUrl) {

        ContentValues cv = new ContentValues();
        cv.put(UserChargeDb.Cols.SERVER_ID, userCharge.getId());
        cv.put(UserChargeDb.Cols.JSON, gson.toJson(userCharge));
        // The caller's username is stored so rows can be filtered per user without parsing the
        // JSON.
        cv.put(UserChargeDb.Cols.USERNAME, username);
        cv.put(UserChargeDb.Cols.CAR_ID, userCharge.getUserCarID());
        cv.put(UserChargeDb.Cols.CAR_UUID, userCharge.getUserCarUuid());
        cv.put(UserChargeDb.Cols.CHARGE_BOX_ID, userCharge.getChargeBox());
        cv.put(UserChargeDb.Cols.CHARGE_POINT_ID, userCharge.getChargePoint());
        // Stores the enum constant's name() text, so renaming a constant changes what is written.
        // A null status throws here.
        cv.put(UserChargeDb.Cols.LAST_KNOWN_STATUS, userCharge.getStatus().name());
        cv.put(UserChargeDb.Cols.POLL_URL, pollUrl);
        return cv;
    }

    public static final class Cols {

        public static final String JSON = BasicCols.JSON;
        public static final String SERVER_ID = BasicCols.SERVER_ID;
        public static final String ID = "_id";

        public static final String LAST_KNOWN_STATUS = "status";
        public static final String USERNAME = "username";
        public static final String CAR_ID = "usercar";
        public static final String CAR_UUID = "usercar_uuid";
        public static final String CHARGE_POINT_ID = "chargepoint_id";
        public static final String CHARGE_BOX_ID = "chargebox_id";
        public static final String POLL_URL = "url";

        private Cols() {
        }
    }
}
