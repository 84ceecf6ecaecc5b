/*
 * Creates and upgrades the SQLite file enio.db that Provider uses. onCreate runs every table's
 * CREATE_TABLE statement inside one transaction, and onUpgrade migrates older versions.
 * SQLiteOpenHelper calls one or the other on first open, depending on DATABASE_VERSION.
 */
package com.tortedor.emobility.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import timber.log.Timber;

public final class DBOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "enio.db";
    private static final String TAG = "DBOpenHelper";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, so each
     * raise needs a matching migration step there.
     */
    private static final int DATABASE_VERSION = 2;

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
    Callbacks
     */

    @Override
    public void onCreate(SQLiteDatabase db) {
        Timber.d("onCreate Database");

       Timber.d(CountryDb.CREATE_TABLE);
        Timber.d(VendorDb.CREATE_TABLE);
        Timber.d(ChargeBoxDb.CREATE_TABLE);
        Timber.d(ChargePointDb.CREATE_TABLE);
        Timber.d(SiteDb.CREATE_TABLE);
        Timber.d(ConnectorTypeDb.CREATE_TABLE);
        Timber.d(TimeProfileDb.CREATE_TABLE);
        Timber.d(UserDataDb.CREATE_TABLE);
        Timber.d(UserContractDb.CREATE_TABLE);
        Log.d(TAG, VehicleDb.CREATE_TABLE);
        // The transaction makes table creation all-or-nothing. If any statement throws,
        // endTransaction rolls back without a success mark and no half-built schema is left.
        db.beginTransaction();
        try {
            db.execSQL(CountryDb.CREATE_TABLE);
            db.execSQL(VendorDb.CREATE_TABLE);
            db.execSQL(ChargeBoxDb.CREATE_TABLE);
            db.execSQL(ChargePointDb.CREATE_TABLE);
            db.execSQL(SiteDb.CREATE_TABLE);
            db.execSQL(ConnectorTypeDb.CREATE_TABLE);
            db.execSQL(TimeProfileDb.CREATE_TABLE);
            db.execSQL(ETagDb.CREATE_TABLE);
            db.execSQL(UserDataDb.CREATE_TABLE);
            db.execSQL(UserContractDb.CREATE_TABLE);
            db.execSQL(VehicleDb.CREATE_TABLE); // vehicle models
            db.execSQL(UserVehicleDb.CREATE_TABLE); // vehicles in profile
            db.execSQL(SiteFullTextDb.CREATE_TABLE);//full text search

            //userCharges
            db.execSQL(UserChargeDb.CREATE_TABLE);

            // Must stay after the last execSQL, because endTransaction commits only a transaction
            // marked successful.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Timber.e(e);
            // Rethrown so the open fails instead of handing out a database with missing tables.
            throw e;
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.i("Upgrade SQLite from %d to %d", oldVersion, newVersion);
        if (oldVersion == 1) {
            // Version 1 databases lack max_power, and DEFAULT 0 fills it for their existing rows.
            db.execSQL("ALTER TABLE chargepoint ADD COLUMN max_power REAL DEFAULT 0;");
        }
    }
}
