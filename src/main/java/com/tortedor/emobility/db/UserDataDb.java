/*
 * Describes the userdata table and maps a UserData to a row of its server id, Gson JSON and user
 * name. The user name is read from the object itself.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;

import com.tortedor.emobility.model.UserData;
import com.google.gson.Gson;

public final class UserDataDb {

    public static final String NAME = "userdata";
    /**
     * sID and user are both UNIQUE ON CONFLICT REPLACE, so inserting data for a user already
     * stored replaces that user's row even when the server id differs. This leaves at most one row
     * per non-null user name.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS " + NAME + " ("
                    + Cols.ID + " INTEGER PRIMARY KEY, "
                    + Cols.JSON + " TEXT NOT NULL, "
                    + Cols.SERVER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE, "
                    + Cols.USERNAME + " TEXT UNIQUE ON CONFLICT REPLACE "
                    + ");";

    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.tortedor.emobility.provider/" + NAME);

    private UserDataDb() {
    }

    public static ContentValues contentValues(UserData userData, Gson gson) {
        ContentValues cv = new ContentValues();
        cv.put(UserDataDb.Cols.SERVER_ID, userData.getId());
        cv.put(UserDataDb.Cols.JSON, gson.toJson(userData));
        cv.put(UserDataDb.Cols.USERNAME, userData.getUserName());
        return cv;
    }

    public static final class Cols {

        public static final String JSON = BasicCols.JSON;
        public static final String SERVER_ID = BasicCols.SERVER_ID;
        public static final String ID = "_id";
        public static final String USERNAME = "user";

        private Cols() {
        }
    }
}
