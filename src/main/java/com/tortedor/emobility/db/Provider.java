/*
 * Content provider for the com.tortedor.emobility.provider authority, backed by the database that
 * DBOpenHelper creates. query, delete, update and bulkInsert each log their arguments through
 * Timber and then pass the call unchanged to the A3ContentProvider base.
 */
package com.tortedor.emobility.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import at.norvatix.provider.A3ContentProvider;

import java.util.Arrays;

import timber.log.Timber;

public final class Provider extends  A3ContentProvider {

    public Provider() {
        // run on replace on conflict per default
        super.setConflictResolution(SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    protected String getAuthority() {
        // Must equal the authority in every *Db.CONTENT_URI, or their URIs will not be routed to
        // this provider.
        return "com.tortedor.emobility.provider";
    }

    @Override
    protected SQLiteOpenHelper setupDbOpenHelper() {
        return new DBOpenHelper(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Arrays.toString prints "null" for a null array, so projection and selectionArgs may be
        // null here.
        Timber.d(String.format("query: %s %s %s %s %s", uri.toString(), Arrays.toString(projection), selection,
                Arrays.toString(selectionArgs),
                sortOrder));

        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Timber.d(String.format("delete: %s %s %s", uri.toString(), selection, Arrays.toString(selectionArgs)));
        return super.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // values is dereferenced for the log, so a null values argument throws here before the
        // base class sees it.
        Timber.d(String.format("update: %s %s %s %s", uri.toString(), values.toString(), selection, Arrays.toString(selectionArgs)));
        return super.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Logs only the number of rows, not their contents.
        Timber.d(String.format("bulkinsert: %s %s", uri.toString(), values.length));
        return super.bulkInsert(uri, values);
    }

}
