/*
 * Describes the site table and maps a Site to a row: the whole Site as Gson JSON, its server id,
 * and its vendor in a separate VENDOR column.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;

import com.tortedor.emobility.model.Site;
import com.google.gson.Gson;

public final class SiteDb {

    public static final String NAME = "site";

    /**
     * site is the external content of site_fts, whose JSON and sID columns are read from here by
     * name, so renaming these columns breaks the full-text table. A repeated sID replaces the
     * earlier row.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " ("
                    + Cols.ID + " INTEGER PRIMARY KEY, "
                    + Cols.JSON + " TEXT NOT NULL, "
                    + Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE, "
                    + Cols.VENDOR + " INTEGER"
                    + ");";

    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.tortedor.emobility.provider/" + NAME);

    private SiteDb() {
    }

    public static ContentValues contentValues(Site site, Gson gson) {
        ContentValues cv = new ContentValues();
        cv.put(SiteDb.Cols.SERVER_ID, site.getId());
        cv.put(SiteDb.Cols.VENDOR, site.getVendor());
        cv.put(SiteDb.Cols.JSON, gson.toJson(site));
        return cv;
    }

    public static final class Cols {

        public static final String JSON = BasicCols.JSON;
        public static final String SERVER_ID = BasicCols.SERVER_ID;
        public static final String ID = "_id";
        public static final String VENDOR = "VENDOR";

        private Cols() {
        }
    }
}
