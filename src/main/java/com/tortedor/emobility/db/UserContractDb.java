/*
 * Describes the usercontract table and maps a UserContract, together with a username the caller
 * supplies, to a row of server id, JSON and user.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.net.Uri;

import com.tortedor.emobility.model.UserContract;
import com.google.gson.Gson;

public final class UserContractDb {

    public static final String NAME = "usercontract";
    /**
     * Both sID and user are UNIQUE ON CONFLICT REPLACE, so each user keeps one contract. For
     * example, with a row (sID 5, user "a") stored, inserting (sID 7, user "a") deletes the first
     * row. SQLite allows several NULL usernames, so the limit applies only to non-null names.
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

    private UserContractDb() {
    }

    public static ContentValues contentValues(UserContract userContract, Gson gson, String username) {
        ContentValues cv = new ContentValues();
        cv.put(UserContractDb.Cols.SERVER_ID, userContract.getId());
        cv.put(UserContractDb.Cols.JSON, gson.toJson(userContract));
        cv.put(UserContractDb.Cols.USERNAME, username);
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
