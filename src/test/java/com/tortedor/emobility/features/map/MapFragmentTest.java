/*
 * Tests MapFragment inside MainActivity under Robolectric with native graphics, so pin bitmaps are
 * really drawn and their pixels can be compared with the colour constants. setUp adds two sites to
 * the backend and prepares an anonymous start; start() builds the activity and waits until the
 * fragment holds its GoogleMap, its cluster items and markers on the map. field and setField read
 * and write private state of the fragment, the renderer and the map by reflection. tap calls the
 * map's marker listener, and colours samples a pin's icon. PlaceGeocoder replaces Geocoder so only
 * names containing graz resolve. The tests cover clustering and colours, the sheet and the popup,
 * a running charge, the search list, and the camera under location updates.
 */
package com.tortedor.emobility.features.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.features.charge.PreviewChargeActivity;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.features.main.MainScreen;
import com.tortedor.emobility.features.sitedetail.SiteDetailActivity;
import com.tortedor.emobility.testutil.StandIn;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;

/** The map of the main screen, started as the app starts it; pins are drawn for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapFragmentTest.PlaceGeocoder.class, qualifiers = "w360dp-h1200dp")
public class MapFragmentTest {

    /**
     * The pin colours are compared with pixels that colours() samples: outer near the icon's top
     * edge, inner at its centre.
     */
    private static final int GREEN_OUTER = Color.parseColor("#6BB324");
    private static final int GREEN_SELECTED_OUTER = Color.parseColor("#5AA114");
    private static final int GREEN_INNER = Color.parseColor("#8ADB59");
    private static final int GREY_OUTER = Color.parseColor("#B2B2B2");
    private static final int GREY_INNER = Color.parseColor("#E3E3E3");
    /**
     * JSON templates for backend.put. Coordinates are passed as strings so they land in the JSON
     * as written, and Locale.ROOT keeps %d free of locale digits.
     */
    private static final String SITE = "{\"id\": %d, \"name\": \"%s\", \"status\": \"OPERATIVE\", \"vendor\": 1, \"timeProfile\": 1,"
            + " \"address\": {\"street\": \"Kai\", \"houseNumber\": \"1\", \"zipCode\": \"4020\", \"city\": \"%s\"},"
            + " \"location\": {\"latitude\": %s, \"longitude\": %s}}";
    private static final String BOX = "{\"id\": %d, \"name\": \"box\", \"parentSite\": %d}";
    /**
     * parentId ties a point to its box, and the box's parentSite ties it to the site, so a site's
     * points are found through its box.
     */
    private static final String POINT = "{\"id\": %d, \"name\": \"point\", \"connector\": 1, \"connectorType\": %d,"
            + " \"maxSocketPower\": 22.0, \"status\": \"AVAILABLE\", \"usableViaAPI\": true, \"parentId\": %d}";

    private App app;
    private StandInBackend backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MapFragment fragment;
    /**
     * map is assigned inside start()'s wait, once the fragment has created it.
     */
    private GoogleMap map;

    /** The device's geocoder: knows one place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "Hauptplatz 1, Graz");
            address.setLatitude(47.0709);
            address.setLongitude(15.4383);
            return name.toLowerCase(Locale.ROOT).contains("graz") ? Collections.singletonList(address) : Collections.emptyList();
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = StandIn.connect(app);
        // a fifth chargeable site, and one with only a CHAdeMO point that the saved filter hides
        backend.put("site", String.format(Locale.ROOT, SITE, 5, "Danube Quay", "Linz", "48.3069", "14.2858"));
        backend.put("chargeBox", String.format(Locale.ROOT, BOX, 501, 5));
        backend.put("chargePoint", String.format(Locale.ROOT, POINT, 5001, 1, 501));
        backend.put("site", String.format(Locale.ROOT, SITE, 6, "Alpine Lodge", "Innsbruck", "47.2692", "11.4041"));
        backend.put("chargeBox", String.format(Locale.ROOT, BOX, 601, 6));
        backend.put("chargePoint", String.format(Locale.ROOT, POINT, 6001, 3, 601));
        // prepare runs after the puts, so the master data it loads already includes sites 5 and 6.
        MainScreen.prepare(app, null, null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The update poll must end before the backend is closed; its flag is static and would
        // carry over to the next test.
        MainScreen.awaitPollDone();
        backend.close();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The assignment inside the condition keeps the map once it exists, and the test waits
        // also for items and drawn markers, since later helpers read both.
        await(() -> (map = (GoogleMap) field(fragment, "map")) != null && !items().isEmpty() && !mapMarkers().isEmpty());
    }

    /** Idles the main looper, moving its clock on, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        StandIn.await(() -> {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static Object field(Object o, String name) {
        // Walks up from the object's class, so a field declared in a superclass is found too; the
        // first class declaring the name wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name);
    }

    @SuppressWarnings("unchecked")
    private Map<Integer, EnioClusterItem> items() {
        // The fragment's markers map is keyed by site id, so items().keySet() is the set of sites
        // that passed the filter.
        return (Map<Integer, EnioClusterItem>) field(fragment, "markers");
    }

    @SuppressWarnings("unchecked")
    private Collection<Marker> mapMarkers() {
        // Copied so callers get a snapshot that does not change while the map redraws.
        return new ArrayList<>((Collection<Marker>) field(map, "mMarkers"));
    }

    private Marker marker(int siteId) {
        EnioClusterItem item = items().get(siteId);
        // Null when the site is not an item or when the renderer has no own marker for it, as
        // while it sits inside a cluster.
        return item == null ? null : ((EnioClusterRenderer) field(fragment, "mRenderer")).getMarker(item);
    }

    /** Zooms the camera onto a site and waits for its own pin. */
    private Marker pin(int siteId) {
        // items().get(siteId) is null for a site the filter hid, which makes this throw a
        // NullPointerException.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(items().get(siteId).getPosition(), 10));
        await(() -> marker(siteId) != null);
        return marker(siteId);
    }

    private void tap(Marker marker) {
        ((GoogleMap.OnMarkerClickListener) field(map, "mOnMarkerClickListener")).onMarkerClick(marker);
        ShadowLooper.idleMainLooper();
    }

    /** The pin's outer and inner colour. */
    private static int[] colours(Marker marker) {
        Bitmap icon = (Bitmap) field(field(marker, "mIcon"), "mBitmap");
        // x is the centre column; y = 2 lies in the outer ring, and half the height in the inner
        // fill.
        return new int[]{icon.getPixel(icon.getWidth() / 2, 2), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)};
    }

    private static void setField(Object o, String name, Object value) {
        try {
            // Unlike field(), only the object's own class is searched, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private TextView text(int id) {
        return fragment.getView().findViewById(id);
    }

    private int sheetState() {
        // BottomSheetBehavior.from throws when the view has no bottom sheet behaviour, so this
        // also checks the layout.
        return BottomSheetBehavior.from(fragment.getView().findViewById(R.id.bottom_sheet)).getState();
    }

    private Intent nextStarted() {
        // Removes the intent it returns, so two calls in a row return two different starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertCamera(LatLng target, float zoom, CameraPosition camera) {
        // Tolerances of 1e-6 degrees and 0.01 zoom levels allow for floating point error in the
        // camera.
        assertEquals(target.latitude, camera.target.latitude, 1e-6);
        assertEquals(target.longitude, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 0.01);
    }

    @Test
    public void sitesPassingTheFilterArePinsColouredByStateAndClustersZoomIn() {
        start();
        // Site 6 is missing because the saved filter hides it, while the added site 5 passes.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)), items().keySet());

        // far out, the five sites share one cluster pin that shows their count
        await(() -> mapMarkers().size() == 1);
        // The renderer's cluster label shows the count of sites inside, here all five.
        assertEquals("5", ((TextView) field(field(fragment, "mRenderer"), "clusterText")).getText().toString());
        float zoom = map.getCameraPosition().zoom;
        Marker cluster = mapMarkers().iterator().next();
        tap(cluster);
        // A tap on a cluster zooms in by two levels around the cluster's position.
        assertEquals(zoom + 2, map.getCameraPosition().zoom, 0.01);
        assertEquals(cluster.getPosition(), map.getCameraPosition().target);

        // After that zoom the cluster has split into five separate pins, which colours() can then
        // sample.
        await(() -> mapMarkers().size() == 5);
        for (int chargeable : new int[]{1, 2, 5}) {
            assertEquals("site " + chargeable, Arrays.toString(new int[]{GREEN_OUTER, GREEN_INNER}), Arrays.toString(colours(marker(chargeable))));
        }
        // closed (3) and out of order (4)
        for (int grey : new int[]{3, 4}) {
            assertEquals("site " + grey, Arrays.toString(new int[]{GREY_OUTER, GREY_INNER}), Arrays.toString(colours(marker(grey))));
        }
    }

    @Test
    public void tappedPinShowsItsSiteInTheSheetWhichOpensDetailUntilAMapTap() {
        start();
        // No site is selected before the first tap, so the sheet starts hidden.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState());
        Marker pin = pin(2);
        tap(pin);

        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        // The selected pin is redrawn with a darker outer colour.
        assertEquals(GREEN_SELECTED_OUTER, colours(marker(2))[0]);
        assertEquals("Motorway Rest Area North", text(R.id.bottom_sheet_heading).getText().toString());
        assertTrue(text(R.id.bottom_sheet_address).getText().toString().contains("Graz"));
        RecyclerView rows = fragment.getView().findViewById(R.id.rvChargepoints);
        // Site 2 gets two rows, one for each connector and power pairing.
        await(() -> rows.getChildCount() == 2);
        // one row per connector and power; the row with an available point is green
        TextView type = rows.getChildAt(0).findViewById(R.id.tvType);
        assertEquals("CCS", type.getText().toString());
        assertEquals("max. 150.0 kW", ((TextView) rows.getChildAt(0).findViewById(R.id.tvMaxPower)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.ok_green), type.getCurrentTextColor());
        TextView other = rows.getChildAt(1).findViewById(R.id.tvType);
        assertEquals("CHAdeMO", other.getText().toString());
        assertEquals(app.getResources().getColor(R.color.text_grey), other.getCurrentTextColor());

        // A click on the sheet opens the site's detail, with the site id as EXTRA_SITE_ID.
        fragment.getView().findViewById(R.id.bottom_sheet).performClick();
        Intent detail = nextStarted();
        assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("EXTRA_SITE_ID", 0));
        // A click on a charge point row opens the same site's detail.
        rows.getChildAt(1).findViewById(R.id.vgRoot).performClick();
        assertEquals(2, nextStarted().getIntExtra("EXTRA_SITE_ID", 0));

        ((GoogleMap.OnMapClickListener) field(map, "mOnMapClickListener")).onMapClick(new LatLng(47, 14));
        ShadowLooper.idleMainLooper();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState());
        assertEquals(null, fragment.getSelectedMarkerId());
        // The pin takes back its unselected colour only once it has been redrawn, so the test
        // waits for it.
        await(() -> colours(marker(2))[0] == GREEN_OUTER);
    }

    @Test
    public void withCustomCalloutATappedPinOpensAPopupThatOpensDetail() {
        // pinSelectionMode is set before start(), so the fragment sees CustomCallout from the
        // first tap on.
        setField(field(app.getBranding().getFeatures(), "map"), "pinSelectionMode", "CustomCallout");
        start();
        tap(pin(2));
        View popup = fragment.getView().findViewById(R.id.marker_popup);
        await(() -> popup.getVisibility() == View.VISIBLE);
        // In this mode a tap shows the popup and leaves the bottom sheet hidden.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState());
        assertEquals("Motorway Rest Area North", text(R.id.site_name).getText().toString());
        assertEquals("max. 150.0 kW", text(R.id.plug_info).getText().toString());

        fragment.getView().findViewById(R.id.vgMarkerPopup).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SiteDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(2, detail.intent.getIntExtra("EXTRA_SITE_ID", 0));
        // Unlike the sheet, the popup starts the detail for a result, with request code 5.
        assertEquals(5, detail.requestCode);
    }

    @Test
    public void sheetOfTheSiteBeingChargedShowsTheCarAndOpensTheCharge() throws Exception {
        // The charge at charge point 1001 is stored before start, so the map shows it from its
        // first draw.
        MainScreen.chargeAtGarage(app, StandIn.ANONYMOUS);
        start();

        // A site that is being charged keeps the green inner colour.
        assertEquals(GREEN_INNER, colours(pin(1))[1]);
        tap(marker(1));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.vgCarCurrentlyLoading).getVisibility());
        // For that site the sheet shows the charging car in place of the site heading, and a click
        // opens the charge preview.
        assertEquals(View.GONE, text(R.id.bottom_sheet_heading).getVisibility());
        fragment.getView().findViewById(R.id.bottom_sheet).performClick();
        Intent preview = nextStarted();
        assertEquals(PreviewChargeActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1001, preview.getIntExtra(PreviewChargeActivity.EXTRA_CHARGE_POINT_ID, 0));
    }

    /** The headings of the search rows, in order. */
    private List<String> searchRows() {
        RecyclerView list = fragment.getView().findViewById(R.id.rvFloatingSearchResults);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView heading = list.getChildAt(i).findViewById(R.id.search_item_heading);
            // The "more" row has no heading view, so it is recorded under that word.
            rows.add(heading == null ? "more" : heading.getText().toString());
        }
        return rows;
    }

    /** Waits for the search rows, failing with the rows shown. */
    private void awaitRows(List<String> expected) {
        try {
            await(() -> searchRows().equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, searchRows());
        }
    }

    private void focusSearch() {
        ((com.tortedor.emobility.customui.FloatingSearchView) fragment.getView().findViewById(R.id.vgFloatingSearch)).setSearchFocused(true);
        await(() -> fragment.getView().findViewById(R.id.rvFloatingSearchResults).getVisibility() == View.VISIBLE);
    }

    private void type(String query) {
        ((EditText) fragment.getView().findViewById(com.arlib.floatingsearchview.R.id.search_bar_text)).setText(query);
    }

    private void pick(String heading) {
        RecyclerView list = fragment.getView().findViewById(R.id.rvFloatingSearchResults);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.search_item_heading);
            if (row != null && row.getText().toString().equals(heading)) {
                list.getChildAt(i).performClick();
                // Idling lets the pick run its effects on the camera, the selection and the sheet
                // before the caller asserts.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + heading + " in " + searchRows());
    }

    @Test
    public void searchListsFavouritesRecentsSitesAndAddressesAndZoomsToThePick() {
        // Sites 1 and 4 become favourites and site 3 a recent site.
        app.getPrefs().setSiteFavorite(app.getDao().getSite(1), true);
        app.getPrefs().setSiteFavorite(app.getDao().getSite(4), true);
        app.getPrefs().setRecentSite(3);
        start();

        focusSearch();
        // The bottom sheet is hidden while the search list is open.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.bottom_sheet).getVisibility());
        // the first favourite and the first recent, "more", then every site by name
        List<String> all = Arrays.asList("City Garage", "Lakeside Hotel", "more", "City Garage", "Danube Quay",
                "Lakeside Hotel", "Market Square", "Motorway Rest Area North");
        awaitRows(all);
        RecyclerView list = fragment.getView().findViewById(R.id.rvFloatingSearchResults);
        // Row 1 is the recent site, so it shows the recently visited heading and the closed state
        // of site 3.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.gr_search_recently_visited).getVisibility());
        assertEquals(app.getString(R.string.site_closed),
                ((TextView) list.getChildAt(1).findViewById(R.id.search_item_distance_state)).getText().toString());
        list.getChildAt(2).findViewById(R.id.more_button).performClick();
        // "more" lists every favourite, so the top three rows change and site 4 now follows the
        // first favourite.
        await(() -> searchRows().subList(0, 3).equals(Arrays.asList("City Garage", "Market Square", "Lakeside Hotel")));

        type("Graz");
        // A site whose address matches comes first, then the geocoder's address.
        awaitRows(Arrays.asList("Motorway Rest Area North", "Hauptplatz 1, Graz"));
        assertEquals(app.getString(R.string.site_charging_possible),
                ((TextView) list.getChildAt(0).findViewById(R.id.search_item_distance_state)).getText().toString());
        pick("Motorway Rest Area North");
        assertEquals(View.GONE, list.getVisibility());
        // Picking a site zooms to level 16 on it, selects it and shows it in the collapsed sheet.
        assertCamera(items().get(2).getPosition(), 16, map.getCameraPosition());
        assertEquals(Integer.valueOf(2), fragment.getSelectedMarkerId());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        assertEquals("Motorway Rest Area North", text(R.id.bottom_sheet_heading).getText().toString());

        focusSearch();
        type("graz");
        await(() -> searchRows().contains("Hauptplatz 1, Graz"));
        pick("Hauptplatz 1, Graz");
        // Picking an address centres the camera on the geocoder's coordinates at zoom 14.
        assertCamera(new LatLng(47.0709, 15.4383), 14, map.getCameraPosition());
    }

    @Test
    public void aTapOnAResultWhileTheResultsChangeIsIgnored() {
        start();
        focusSearch();
        RecyclerView list = fragment.getView().findViewById(R.id.rvFloatingSearchResults);
        awaitRows(Arrays.asList("City Garage", "Danube Quay", "Lakeside Hotel", "Market Square", "Motorway Rest Area North"));
        type("Graz");
        // the tap comes after new results are in and before the list is laid out again
        long end = System.currentTimeMillis() + 10_000;
        while (list.getAdapter().getItemCount() == 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At this moment row 0 belongs to the new results but has not been laid out again, and a
        // click on it must not close the list.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.getVisibility());
        awaitRows(Arrays.asList("Motorway Rest Area North", "Hauptplatz 1, Graz"));
        pick("Motorway Rest Area North");
        assertEquals(Integer.valueOf(2), fragment.getSelectedMarkerId());
    }

    @Test
    public void moreShowsEveryRecentWithTheGapBelowTheLastOnly() {
        app.getPrefs().setSiteFavorite(app.getDao().getSite(1), true);
        app.getPrefs().setRecentSite(3);
        // Site 2 is marked recent after site 3, so it is the latest recent and comes first.
        app.getPrefs().setRecentSite(2);
        start();
        focusSearch();
        awaitRows(Arrays.asList("City Garage", "Motorway Rest Area North", "more", "City Garage", "Danube Quay",
                "Lakeside Hotel", "Market Square", "Motorway Rest Area North"));
        RecyclerView list = fragment.getView().findViewById(R.id.rvFloatingSearchResults);
        list.getChildAt(2).findViewById(R.id.more_button).performClick();
        awaitRows(Arrays.asList("City Garage", "Motorway Rest Area North", "Lakeside Hotel", "City Garage", "Danube Quay",
                "Lakeside Hotel", "Market Square", "Motorway Rest Area North"));
        // the latest recent keeps its heading; the gap moves below the other one
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.gr_search_recently_visited).getVisibility());
        // The padding values are read in pixels: 8 below the latest recent and 32 below the last
        // recent, which holds the gap.
        assertEquals(8, list.getChildAt(1).getPaddingBottom());
        assertEquals(32, list.getChildAt(2).getPaddingBottom());
    }

    @Test
    public void aFixBeforeThePinsFramesThemOnceAndLaterFixesLeaveTheCamera() {
        // favourites only, with none yet: no pins when the first fix comes
        app.getPrefs().setFilter(8);
        // The permission is granted and a location set before the activity is built, so the
        // fragment has a position before any pin exists.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(47.0800));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // hasZoomedToUser turns true once the camera has moved to the user for the first time.
        await(() -> (map = (GoogleMap) field(fragment, "map")) != null && (Boolean) field(fragment, "hasZoomedToUser"));
        // With no pins to frame, the camera centres on the user at zoom 12.
        assertCamera(new LatLng(47.0800, 15.4395), 12, map.getCameraPosition());

        // back from the filter screen with "favourites only" off: the pins come, framed with the user
        // and the nearest site
        controller.pause().stop();
        // The filter changes while the screen is stopped, and the restart loads the pins under the
        // new filter.
        app.getPrefs().setFilter(4);
        controller.restart().resume();
        await(() -> !items().isEmpty());
        ShadowLooper.idleMainLooper();
        CameraPosition framed = map.getCameraPosition();
        // The camera target lies halfway between the user's latitude and site 2, the nearest site,
        // so that both are in view.
        assertEquals((47.0800 + items().get(2).getPosition().latitude) / 2, framed.target.latitude, 1e-4);

        // A second position, 0.0005 degrees further north, must neither select a site nor move the
        // camera.
        shadowOf(locations).simulateLocation(fix(47.0805));
        ShadowLooper.idleMainLooper();
        assertEquals(null, fragment.getSelectedMarkerId());
        assertCamera(framed.target, framed.zoom, map.getCameraPosition());
    }

    private static Location fix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(15.4395);
        // The current time keeps the location fresh for code that compares it with the clock.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void firstFixSelectsTheNearestSiteThenCentreAndRouteFollowTheUser() {
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The fragment asks for fine location only, and the test grants it by hand and delivers
        // the result.
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        // Once granted, the map's my-location layer is on.
        assertEquals(true, field(map, "mMyLocationEnabled"));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.0800);
        here.setLongitude(15.4395);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The first position selects site 2, the nearest one, and the camera moves onto it at zoom
        // 12.
        await(() -> Integer.valueOf(2).equals(fragment.getSelectedMarkerId()));
        assertCamera(items().get(2).getPosition(), 12, map.getCameraPosition());
        assertEquals("Motorway Rest Area North", text(R.id.bottom_sheet_heading).getText().toString());
        // Site 2 at latitude 47.0707 lies 0.0093 degrees south of the user at the same longitude,
        // about 1.03 km, which is shown as "1.0 km".
        assertEquals("1.0 km", text(R.id.bottom_sheet_distance).getText().toString());

        fragment.getView().findViewById(R.id.btnMapCenterPosition).performClick();
        // The centre button moves the camera to the user at zoom 15 without the pins being framed.
        assertCamera(new LatLng(47.0800, 15.4395), 15, map.getCameraPosition());

        fragment.getView().findViewById(R.id.llRoute).performClick();
        Intent route = nextStarted();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route intent points navigation at site 2's coordinates, written with four decimals.
        assertEquals("google.navigation:q=47.0707,15.4395", route.getData().toString());
    }
}
