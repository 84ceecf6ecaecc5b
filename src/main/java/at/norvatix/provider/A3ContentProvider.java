package at.norvatix.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public abstract class A3ContentProvider extends ContentProvider {

    /**
     * Value to tune database conflict resolution if for example the same data is inserted two times.
     *
     * Default resolution mode is SQLiteDatabase.CONFLICT_FAIL which fails the second insert.
     *
     * Possible values:
     *
     *    SQLiteDatabase.CONFLICT_ABORT
     *    SQLiteDatabase.CONFLICT_FAIL
     *    SQLiteDatabase.CONFLICT_IGNORE
     *    SQLiteDatabase.CONFLICT_NONE
     *    SQLiteDatabase.CONFLICT_REPLACE
     *    SQLiteDatabase.CONFLICT_ROLLBACK
     *
     * @see SQLiteDatabase for definition of behavior
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConflictResolution {
    }

    /**
     * Shared by every instance because it is static, so each onCreate() adds its authority's
     * patterns to the same matcher again.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @ConflictResolution
    private int mConflictResolution = SQLiteDatabase.CONFLICT_FAIL;
    private SQLiteOpenHelper mDbHelper;

    // if true the applyBatch() method will be called in a database transaction
    private boolean mApplyBatchWithTransaction = true;

    // contentProvider URIs

    /* uri example: /shop_items/1 */
    private static final int TYPE_ITEM = 1;

    /* uri example: /shop_items/category/69 */
    private static final int TYPE_GROUPED_DIR = 2;

    /* uri example: /shop_items */
    private static final int TYPE_DIR = 3;

    /**
     * If set applyBatch() wraps the call to super.applyBatch() in a database transaction. Set false
     * if your ContentProvider (or underlying database) does not support database transactions.
     *
     * @param applyBatchWithTransaction default is true
     */
    public void setApplyBatchWithTransaction(boolean applyBatchWithTransaction) {
        mApplyBatchWithTransaction = applyBatchWithTransaction;
    }

    @Override
    public boolean onCreate() {
        mDbHelper = setupDbOpenHelper();

        URI_MATCHER.addURI(getAuthority(), "*/#", TYPE_ITEM);
        URI_MATCHER.addURI(getAuthority(), "*/*", TYPE_GROUPED_DIR);
        URI_MATCHER.addURI(getAuthority(), "*", TYPE_DIR);

        // Opening a readable database here makes a broken helper or schema fail provider creation
        // instead of the first query.
        return mDbHelper != null && mDbHelper.getReadableDatabase() != null;
    }

    protected abstract String getAuthority();

    protected abstract SQLiteOpenHelper setupDbOpenHelper();

    public SQLiteOpenHelper getDbHelper() {
        return mDbHelper;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // determine type
        final int type = URI_MATCHER.match(uri);

        String table = null;
        String groupBy = null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        List<String> segs = uri.getPathSegments();

        switch (type) {
            case TYPE_ITEM:

                table = segs.get(0);

                // The id segment is a digit run because of the "#" pattern, so it is joined into
                // the WHERE clause without quoting; any caller selection is ANDed to it.
                queryBuilder.appendWhere(BaseColumns._ID + "=" + segs.get(segs.size() - 1));

                break;
            case TYPE_GROUPED_DIR:

                table = segs.get(0);

                groupBy = segs.get(segs.size() - 1);

                // The grouping segment is dropped so the cursor listens on the plain table uri,
                // which is the uri insert, update and delete notify.
                uri = new Uri.Builder().authority(uri.getAuthority()).appendPath(table).build();

                break;
            case TYPE_DIR:

                // Only one segment exists for this type, so the last segment is also the first.
                table = segs.get(segs.size() - 1);

                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        queryBuilder.setTables(table);

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = queryBuilder.query(
            db,
            projection,
            selection,
            selectionArgs,
            groupBy,
            null,
            sortOrder
        );

        // grouped queries are registered on the plain table uri
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        final int type = URI_MATCHER.match(uri);

        Uri result;

        List<String> segs = uri.getPathSegments();

        switch (type) {
            case TYPE_DIR:

                long id = insertWithOnConflict(
                    segs.get(segs.size() - 1),
                    values,
                    /* on conflict */ mConflictResolution
                );

                // insertWithOnConflict returns -1 when the row is not inserted, for example under
                // CONFLICT_IGNORE, and then no address is returned.
                result = id == -1 ? null : ContentUris.withAppendedId(uri, id);

                break;

            default:
                throw new IllegalArgumentException("Invalid URI " + uri);
        }

        // Observers are notified only when the insert produced a row.
        if (result != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return result;
    }

    /**
     * Uses the writable database directly and sends no change notification; callers that need
     * observers to update must notify themselves.
     */
    public final long insertWithOnConflict(String table, ContentValues values, @ConflictResolution int conflictResolution) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        /*
          The second argument provides the name of a nullable column that allows a 'null' value to be inserted.
          Without this, there's no way to insert a row with no non-null values
         */

        return db.insertWithOnConflict(table, null, values, conflictResolution);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        final int type = URI_MATCHER.match(uri);

        List<String> segs = uri.getPathSegments();

        String table;
        switch (type) {
            case TYPE_DIR:
                table = segs.get(segs.size() - 1);
                break;
            default:
                throw new IllegalArgumentException("Invalid URI " + uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Use a transaction in order to make the insertions run as a single
        // operation
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // Unlike insert(), this ignores mConflictResolution; any failing row throws, and
                // the transaction rolls back all rows of the batch.
                db.insertOrThrow(table, null, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        getContext().getContentResolver().notifyChange(uri, null);

        // The length of the input is returned because the loop either inserts every row or throws.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selArgs) {

        final int type = URI_MATCHER.match(uri);

        String table = null;

        String whereClause = null;

        List<String> segs = uri.getPathSegments();

        switch (type) {
            case TYPE_ITEM:

                table = segs.get(0);

                // As in query(), any caller selection is ANDed to the id filter.
                whereClause = BaseColumns._ID + "=" + segs.get(segs.size() - 1)
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");

                break;
            case TYPE_DIR:

                table = segs.get(segs.size() - 1);

                // A null selection deletes every row of the table.
                whereClause = selection;

                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        int deleted = db.delete(table, whereClause, selArgs);

        // Observers are told only when rows actually changed.
        if (deleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        final int type = URI_MATCHER.match(uri);

        String table = null;

        String whereClause = null;

        List<String> segs = uri.getPathSegments();

        switch (type) {
            case TYPE_ITEM:

                table = segs.get(0);

                // As in delete(), any caller selection is ANDed to the id filter.
                whereClause = BaseColumns._ID + "=" + segs.get(segs.size() - 1)
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");

                break;
            case TYPE_DIR:

                table = segs.get(segs.size() - 1);

                whereClause = selection;

                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        int updated = db.update(table, values, whereClause, selectionArgs);

        if (updated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updated;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        // Without a transaction, operations applied before a failure stay committed.
        if (!mApplyBatchWithTransaction) {
            try {
                return super.applyBatch(operations);
            } catch (SQLiteException e) {
                throw new OperationApplicationException(e);
            }
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        final int numOperations = operations.size();

        db.beginTransaction();

        ContentProviderResult[] results = new ContentProviderResult[numOperations];

        try {
            for (int i = 0; i < numOperations; i++) {
                // Each operation sees the results before it so back-references resolve; one SQLite
                // failure rolls back the whole batch.
                results[i] = operations.get(i).apply(this, results, i);
            }

            db.setTransactionSuccessful();

        } catch (SQLiteException e) {
            throw new OperationApplicationException(e);
        } finally {
            db.endTransaction();
        }

        return results;
    }

    public void setConflictResolution(@ConflictResolution int conflictResolution) {
        mConflictResolution = conflictResolution;
    }
}
