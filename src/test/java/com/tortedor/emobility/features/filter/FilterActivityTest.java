/*
 * Robolectric tests of the charging filter screen. They cover the connector switches, the
 * favourites and API switches, the state these leave in the app's preferences, and which sites the
 * map or the DAO filter then keeps. setUp loads master data synchronously, stores every vehicle
 * model and picks an active car, so each test starts with known sites and connectors. The helpers
 * idle the main looper before reading the connector list, because its rows are bound there, and
 * leave() drives the activity through to destroy so its saved state can be read afterwards. One
 * test goes through MainActivity: it waits for the first master-data poll to end, opens the filter
 * from the drawer and hands the result back so the map reloads.
 */
package com.tortedor.emobility.features.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.datafetch.ResourceSaver;
import com.tortedor.emobility.datafetch.UpdateReceiver;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.features.map.MapFragment;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.VehicleData;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private App app;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = StandIn.connect(app);
        // Blocking on the load makes the sites and connectors exist before any activity starts.
        new MasterDataLoader(app, app.getApi()).load().toBlocking().subscribe();
        // the start screen's car choice: model 58 (Type 2, CCS) as the active car, filter 4
        for (VehicleData model : app.getApi().vehicleData().toBlocking().single().getResources()) {
            // Models are saved one by one through ResourceSaver, the same path the app uses for
            // resources it fetches.
            new ResourceSaver<VehicleData>(app.getContentResolver(), app).call(model);
        }
        StandIn.activeCar(app, 1, 2);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private static String names(List<Site> sites) {
        List<String> names = new ArrayList<>();
        sites.forEach(site -> names.add(site.getName()));
        // A TreeSet sorts the names and drops duplicates, so comparisons do not depend on the
        // order in which the DAO or the map returns sites.
        return new TreeSet<>(names).toString();
    }

    private String shownSites() {
        // Applies the stored filter to every site the DAO holds, giving the filtered set without a
        // running activity.
        return names(app.getDao().filterSites(app.getDao().getSites()));
    }

    private static SwitchCompat connector(Activity a, int row) {
        // Idling first lets pending adapter work lay out the rows; without it getChildAt can
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.filter_connectors_list);
        return list.getChildAt(row).findViewById(R.id.connector_list_item_switch);
    }

    /** Each connector row as "label on|off enabled|disabled". */
    private static String connectors(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.filter_connectors_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.connector_list_item_label);
            SwitchCompat s = connector(a, i);
            // An enabled switch adds nothing, so a row reads, for example, "CCS off" or "Type 2 on
            // disabled".
            rows.add(label.getText() + (s.isChecked() ? " on" : " off") + (s.isEnabled() ? "" : " disabled"));
        }
        return rows.toString();
    }

    private ActivityController<FilterActivity> openFilter() {
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class).setup();
        // Reading the connectors once idles the looper, so the rows exist before the test touches
        // them.
        connectors(filter.get());
        return filter;
    }

    /** Leaves the screen with the up arrow. */
    private void leave(ActivityController<FilterActivity> filter) {
        shadowOf(filter.get()).clickMenuItem(android.R.id.home);
        assertTrue(filter.get().isFinishing());
        // Running pause, stop and destroy after the up click completes the activity's lifecycle,
        // so whatever it writes on leaving is in the preferences before the test reads them.
        filter.pause().stop().destroy();
    }

    /** MainActivity's first master-data poll has been answered (a 304 here) and has ended. */
    private boolean polled() {
        try {
            // pendingRequest is static, hence the null target in getBoolean. The request log shows
            // that the poll was sent, and the flag being false shows that its answer was handled.
            Field pending = UpdateReceiver.class.getDeclaredField("pendingRequest");
            pending.setAccessible(true);
            return backend.requests().stream().anyMatch(r -> r.endsWith("/masterData/updates"))
                    && !pending.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            // polled declares no checked exception, so a reflection failure is rethrown as an
            // AssertionError that fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void drawerFilterSavesTheSwitchesAndTheMapShowsOnlyMatchingSites() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.await(this::polled);
        MapFragment map = (MapFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The map holds four sites before any filter change; this is the baseline for the later
        // two-site result.
        StandIn.await(() -> map.getSites().size() == 4);
        // MainActivity shows the same connector list, so its state can be compared with the filter
        // screen's.
        assertEquals("[Type 2 on, CCS on, CHAdeMO off]", connectors(main.get()));

        RecyclerView drawer = main.get().findViewById(R.id.drawer_list_view);
        drawer.getChildAt(0).performClick();
        // The drawer starts the filter for a result; the same intent is handed back to
        // MainActivity further down.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class, started.intent).setup();
        FilterActivity a = filter.get();
        assertEquals("[Type 2 on, CCS on, CHAdeMO off]", connectors(a));
        // no favourites yet; the branding shows the API switch
        assertEquals(View.GONE, a.findViewById(R.id.filter_favorite_switch).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.filter_viewgroup_api_filter).getVisibility());

        // Row 1 is CCS. Turning it off leaves Type 2 as the only checked connector, and Type 2's
        // switch becomes disabled so it cannot be turned off as well.
        connector(a, 1).performClick();
        assertEquals("[Type 2 on disabled, CCS off, CHAdeMO off]", connectors(a));
        a.findViewById(R.id.filter_api_switch).performClick();
        leave(filter);

        // The state is a set of bit flags combined with OR: 4 remains from the connector choice
        // and 16 is added by the API switch clicked above, giving 4 | 16 = 20.
        assertEquals(4 | 16, app.getPrefs().getFilterState());
        // Feeding RESULT_OK back makes MainActivity apply the new filter, after which the map
        // keeps only the two matching sites.
        shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        StandIn.await(() -> names(map.getSites()).equals("[City Garage, Market Square]"));
        main.pause().stop();
    }

    @Test
    public void favouritesOnlyDisablesTheConnectorsAndKeepsOnlyFavouriteSites() {
        // Site 2 becomes the only favourite, so the favourites filter should keep just that site.
        app.getPrefs().setSiteFavorite(app.getDao().getSite(2), true);
        ActivityController<FilterActivity> filter = openFilter();
        FilterActivity a = filter.get();
        connector(a, 1).performClick();
        SwitchCompat favourites = a.findViewById(R.id.filter_favorite_switch);
        favourites.performClick();
        // With favourites on, every connector switch is disabled, so the connector choice no
        // longer applies.
        assertEquals("[Type 2 on disabled, CCS off disabled, CHAdeMO off disabled]", connectors(a));
        favourites.performClick();
        // Turning favourites off restores the connector switches as they were, including Type 2
        // disabled as the last checked connector.
        assertEquals("[Type 2 on disabled, CCS off, CHAdeMO off]", connectors(a));
        favourites.performClick();
        leave(filter);

        // The third click left favourites on, so the stored state is 8 alone rather than the
        // connector value 4.
        assertEquals(8, app.getPrefs().getFilterState());
        assertEquals("[Motorway Rest Area North]", shownSites());
        // the favourites filter stays on when the screen opens again
        a = openFilter().get();
        assertTrue(((SwitchCompat) a.findViewById(R.id.filter_favorite_switch)).isChecked());
        // The reopened screen is built from the stored state: favourites checked and every
        // connector disabled again.
        assertEquals("[Type 2 on disabled, CCS off disabled, CHAdeMO off disabled]", connectors(a));
    }

    @Test
    public void checkingExactlyTheActiveCarsConnectorsStoresTheActiveCarFilter() {
        ActivityController<FilterActivity> filter = openFilter();
        FilterActivity a = filter.get();
        connector(a, 1).performClick();
        connector(a, 1).performClick();
        // Unchecking and rechecking CCS returns to exactly the active car's connectors.
        assertEquals("[Type 2 on, CCS on, CHAdeMO off]", connectors(a));
        leave(filter);
        // Matching the active car stores 2 instead of the connector value 4 seen in the other
        // tests.
        assertEquals(2, app.getPrefs().getFilterState());
    }

    @Test
    public void withoutAnActiveCarTheScreenOpensAndSavesTheConnectors() {
        // a login without vehicles leaves no active car
        app.getDao().setActiveCar(null);
        // Even with no active car, the screen opens with Type 2 and CCS checked, as asserted
        // below.
        ActivityController<FilterActivity> filter = openFilter();
        FilterActivity a = filter.get();
        assertEquals("[Type 2 on, CCS on, CHAdeMO off]", connectors(a));
        connector(a, 1).performClick();
        assertEquals("[Type 2 on disabled, CCS off, CHAdeMO off]", connectors(a));
        leave(filter);
        assertEquals(4, app.getPrefs().getFilterState());
        // The remaining checked connector is stored by its id, here as the single entry 1.
        assertEquals(Collections.singletonList(1), app.getPrefs().getFavoriteConnectorIDs());
    }

    @Test
    public void brandingHidesTheApiSwitchAndWithoutFavouritesTheHeading() throws Exception {
        Object filterBranding = app.getBranding().getFeatures().getFilter();
        Field show = filterBranding.getClass().getDeclaredField("showUsableViaAPISwitch");
        show.setAccessible(true);
        // The branding flag is private, so reflection turns it off on the app's branding object
        // before the screen is built.
        show.set(filterBranding, false);
        FilterActivity a = openFilter().get();
        assertEquals(View.GONE, a.findViewById(R.id.filter_viewgroup_api_filter).getVisibility());
        // No favourites are saved in this test, and my_car_label is expected to be hidden as well.
        assertEquals(View.GONE, a.findViewById(R.id.my_car_label).getVisibility());
    }
}
