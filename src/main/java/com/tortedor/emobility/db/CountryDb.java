/*
 * Describes the country table and turns a Country into a row holding its server id and name, with
 * no JSON copy.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;

import com.tortedor.emobility.model.Country;

public final class CountryDb {

    public static final String NAME = "country";

    /**
     * Because sID is UNIQUE ON CONFLICT REPLACE, storing the same country again replaces its old
     * row instead of adding a second one.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " ("
                    + Cols.ID + " INTEGER PRIMARY KEY, "
                    + Cols.NAME + " TEXT NOT NULL, "
                    + Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE"
                    + ");";

    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.tortedor.emobility.provider/" + NAME);

    private CountryDb() {
    }

    public static ContentValues contentValues(Country country) {
        ContentValues cv = new ContentValues();
        cv.put(CountryDb.Cols.SERVER_ID, country.getId());
        cv.put(CountryDb.Cols.NAME, country.getName());
        return cv;
    }

    /**
     * Cols.NAME is the column "NAME", separate from the table name NAME above.
     */
    public static final class Cols {

        public static final String NAME = "NAME";
        public static final String SERVER_ID = BasicCols.SERVER_ID;
        public static final String ID = "_id";

        private Cols() {
        }
    }
}
