/*
 * Describes the etag table, which maps a request path to the ETag last seen for it, and builds the
 * row for one such pair.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ETagDb {

    public static final String NAME = "etag";

    /**
     * URI is UNIQUE ON CONFLICT REPLACE, so saving a new ETag for a path already stored replaces
     * the earlier entry and each path keeps at most one row.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " ( "
                    + Cols._ID + " INTEGER PRIMARY KEY, "
                    + Cols.ETAG + " TEXT, "
                    + Cols.URI + " TEXT UNIQUE ON CONFLICT REPLACE "
                    + ");";

    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.tortedor.emobility.provider/" + NAME);

    private ETagDb() {
    }

    public static ContentValues contentValues(String path, String eTag) {
        ContentValues cv = new ContentValues();
        cv.put(Cols.ETAG, eTag);
        cv.put(Cols.URI, path);
        return cv;
    }

    public static final class Cols {

        public static final String _ID = BaseColumns._ID;
        public static final String ETAG = "ETAG";
        public static final String URI = "URI";

        private Cols() {
        }

    }
}
