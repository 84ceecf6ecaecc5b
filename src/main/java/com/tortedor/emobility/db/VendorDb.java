/*
 * Holds the vendor table name, its content-provider URI and schema, and a builder that turns a
 * Vendor into a row with its server id, its country and the full object as Gson JSON.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tortedor.emobility.model.Vendor;
import com.google.gson.Gson;

/**
 * Describes columns used for a vendor in the Content Provider.
 */
public final class VendorDb {
    public static final Uri CONTENT_URI = Uri.parse("content://com.tortedor.emobility.provider/vendor");
    public static final String NAME = "vendor";


    public static final class Cols {
        public static final String ID = BaseColumns._ID;
        public static final String SERVER_ID = "sID";
        public static final String COUNTRY = "COUNTRY";
        public static final String JSON = "JSON";

        private Cols() {
        }
    }

    private VendorDb() {
    }

    /**
     * An insert whose sID matches an existing row replaces that row, so the server id acts as the
     * key from the server while _ID is the local one.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " (" +
                    Cols.ID + " INTEGER PRIMARY KEY , " +
                    Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE, " +
                    Cols.JSON + " TEXT NOT NULL, " +
                    Cols.COUNTRY + " INTEGER" +
                    ");";

    public static ContentValues contentValues(Vendor vendor, Gson gson) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Cols.SERVER_ID, vendor.getId());
        contentValues.put(Cols.COUNTRY, vendor.getCountry());
        // The JSON column carries the whole vendor. SERVER_ID and COUNTRY are separate copies, so
        // queries can filter on them without parsing JSON.
        contentValues.put(Cols.JSON, gson.toJson(vendor));
        return contentValues;
    }
}
