/*
 * Describes the connectortype table, which stores each connector type's server id and raw name as
 * plain columns rather than JSON.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;

import com.tortedor.emobility.model.ConnectorType;

public final class ConnectorTypeDb {

    public static final String NAME = "connectortype";
    /**
     * Here NAME is the table name "connectortype", while Cols.NAME is the column "NAME". A
     * repeated sID replaces the stored row.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " ("
                    + Cols.ID + " INTEGER PRIMARY KEY, "
                    + Cols.NAME + " TEXT NOT NULL, "
                    + Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE "
                    + ");";

    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.tortedor.emobility.provider/" + NAME);

    private ConnectorTypeDb() {
    }

    /**
     * Unlike the JSON-backed tables this takes no Gson, because only the two fields are kept.
     */
    public static ContentValues contentValues(ConnectorType type) {
        ContentValues cv = new ContentValues();
        cv.put(ConnectorTypeDb.Cols.SERVER_ID, type.getId());
        cv.put(ConnectorTypeDb.Cols.NAME, type.getRawName());
        return cv;
    }

    public static final class Cols {

        public static final String NAME = "NAME";
        public static final String SERVER_ID = BasicCols.SERVER_ID;
        public static final String ID = "_id";

        private Cols() {
        }
    }
}
