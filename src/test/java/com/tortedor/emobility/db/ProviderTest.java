/*
 * Checks the content provider through ChargeBoxDb.CONTENT_URI: a second insert with the same
 * server id replaces the first row instead of adding one, and on a single row's URI a selection
 * narrows update and delete further. The Dao reads the result back after each change.
 */
package com.tortedor.emobility.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.model.ChargeBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    @Test
    public void storesRowsInTheSchemaAndReplacesOnTheServerId() {
        App app = (App) RuntimeEnvironment.getApplication();
        ChargeBox box = new ChargeBox();
        box.setId(7);
        box.setName("Box A");
        box.setParentSite(3);
        // Box 7 is inserted twice with different parents; the URI the second insert returns
        // addresses that row.
        app.getContentResolver().insert(ChargeBoxDb.CONTENT_URI, box.getContentValues(app));
        box.setParentSite(4);
        Uri row = app.getContentResolver().insert(ChargeBoxDb.CONTENT_URI, box.getContentValues(app));

        try (Cursor cursor = app.getContentResolver().query(ChargeBoxDb.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        // The one remaining row carries the later parent, 4.
        assertEquals(4, app.getDao().getChargeBox(7).getParentSite());

        // on the row's address a selection narrows the change further
        String[] site3 = {"3"};
        assertEquals(0, app.getContentResolver().update(row, box.getContentValues(app), "parent = ?", site3));
        assertEquals(0, app.getContentResolver().delete(row, "parent = ?", site3));
        // With the matching parent the selection removes the one row, and the Dao no longer finds
        // box 7.
        assertEquals(1, app.getContentResolver().delete(row, "parent = ?", new String[]{"4"}));
        assertNull(app.getDao().getChargeBox(7));
    }
}
