/*
 * Defines an FTS4 index over the site table's JSON and sID columns, plus the statements that
 * rebuild and search it.
 */
package com.tortedor.emobility.db;

import android.net.Uri;

public final class SiteFullTextDb {
    public static final String NAME = "site_fts";
    public static final String CREATE_TABLE =
            "CREATE VIRTUAL TABLE IF NOT EXISTS " + NAME + " USING FTS4 ( content=\"" + SiteDb.NAME + "\", "
                    + BasicCols.JSON + " , "
                    + BasicCols.SERVER_ID + ")";

    /**
     * The special 'rebuild' insert makes FTS4 re-read every row from site and regenerate the
     * index.
     */
    public static final String REBUILD_COMMAND = "INSERT INTO " + NAME + "(" + NAME + ")"+" VALUES('rebuild');";


    //Full text search matching command
    public static final String SELECT_JSON_MATCH_BY_SEARCH_QUERY = "SELECT " +
            BasicCols.JSON + " FROM " + NAME + " WHERE " + SiteFullTextDb.NAME + " MATCH ?";

    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.tortedor.emobility.provider/" + NAME);

    private SiteFullTextDb() {
    }
}
