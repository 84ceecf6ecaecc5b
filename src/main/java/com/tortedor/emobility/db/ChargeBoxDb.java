/*
 * Describes the chargebox table: its schema, its provider URI and how a ChargeBox becomes a row.
 * contentValues stores the whole object as Gson JSON, and copies the server id and parent site
 * into their own columns so rows can be queried by them.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;

import com.tortedor.emobility.model.ChargeBox;
import com.google.gson.Gson;

public final class ChargeBoxDb {

    public static final String NAME = "chargebox";
    /**
     * sID is UNIQUE ON CONFLICT REPLACE, so inserting a box whose server id is already stored
     * deletes the old row and inserts the new one, and a resync overwrites instead of duplicating.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " ("
                    + Cols.ID + " INTEGER PRIMARY KEY, "
                    + Cols.JSON + " TEXT NOT NULL, "
                    + Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE, "
                    + Cols.PARENTSITE + " INTEGER"
                    + ");";

    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.tortedor.emobility.provider/" + NAME);

    private ChargeBoxDb() {
    }

    public static ContentValues contentValues(ChargeBox chargeBox, Gson gson) {
        ContentValues cv = new ContentValues();
        cv.put(ChargeBoxDb.Cols.SERVER_ID, chargeBox.getId());
        cv.put(ChargeBoxDb.Cols.PARENTSITE, chargeBox.getParentSite());
        cv.put(ChargeBoxDb.Cols.JSON, gson.toJson(chargeBox));
        return cv;
    }

    public static final class Cols {

        public static final String JSON = BasicCols.JSON;
        public static final String SERVER_ID = BasicCols.SERVER_ID;
        public static final String ID = "_id";
        public static final String PARENTSITE = "parent";

        private Cols() {
        }
    }
}
