/*
 * Robolectric tests of SettingsActivity and of the branding's backend choice, each run against
 * StandInBackend connected in setUp. The main test checks the app version and a two-row backend
 * list. It then picks the development backend and expects the stored preference, a new AppApi and
 * the check mark to follow. The other tests parse a live-only branding and clear the cached master
 * data.
 */
package com.tortedor.emobility.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortedor.emobility.BuildConfig;
import com.tortedor.emobility.R;
import com.tortedor.emobility.api.AppApi;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.model.branding.Branding;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private App app;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = StandIn.connect(app);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private static View row(RecyclerView list, String name) {
        // The list lays out children only after measure and layout, so both run on a fixed 480x800
        // box at every call; without them getChildCount stays 0. Rows are matched by displayed
        // name, and a missing name fails the test.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_backend_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean checked(View row) {
        // The selected backend is the one whose check icon is visible.
        return row.findViewById(R.id.iv_backend_selected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsVersionAndBackendsAndStoresTheChosenOne() {
        // Resets the stored backend to the branding default and builds a matching API. The list
        // therefore starts with LiveBackend selected, and before holds the API that the click must
        // replace.
        app.getPrefs().setBackend(app.getBranding().getDefaultBackend());
        app.createNewApi();
        AppApi before = app.getApi();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvBackends);

        assertEquals(BuildConfig.VERSION_NAME, ((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString());
        // The list must be on screen with real height and exactly two laid-out rows.
        assertTrue(list.isShown() && list.getHeight() > 0 && list.getChildCount() == 2);
        View clear = activity.findViewById(R.id.btnClearCache);
        assertTrue(clear.isShown() && clear.getHeight() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(checked(row(list, "LiveBackend")));
        assertFalse(checked(row(list, "DevelopmentBackend")));
        assertEquals("https://dev.charging-provider.example/etsweb3/api/rest/",
                ((TextView) row(list, "DevelopmentBackend").findViewById(R.id.tv_backend_url)).getText().toString());

        // The click stores the backend and replaces the API at once, as the next two asserts show.
        // The check mark is only polled, since its update need not be immediate.
        row(list, "DevelopmentBackend").performClick();

        assertEquals("DevelopmentBackend", app.getPrefs().getBackend().getName());
        assertNotSame(before, app.getApi());
        StandIn.await(() -> checked(row(list, "DevelopmentBackend")));
        assertFalse(checked(row(list, "LiveBackend")));
    }

    @Test
    public void brandingWithoutADevelopmentBackendOffersTheLiveOneAsDefault() {
        // Only a live backend is given, with no development entry.
        Branding branding = app.getGson().fromJson("{\"data\": {\"backend\": {\"live\": {\"name\": \"LiveBackend\"}}}}", Branding.class);

        assertEquals("LiveBackend", branding.getDefaultBackend().getName());
        // Without a development backend, the live one is the only usable backend.
        assertEquals(1, branding.getUsableBackends().size());
    }

    @Test
    public void clearCacheDeletesTheMasterData() {
        // Fills sites, charge points and the master etag first, so clearing has something to
        // delete.
        new MasterDataLoader(app, app.getApi(), false, 0).load().toBlocking().subscribe();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        activity.findViewById(R.id.btnClearCache).performClick();

        // Clearing must empty both the sites and the charge points and drop the stored etag.
        assertTrue(app.getDao().getSites().isEmpty());
        assertTrue(app.getDao().getChargePoints().isEmpty());
        assertNull(app.getDao().getMasterEtag());
    }
}
