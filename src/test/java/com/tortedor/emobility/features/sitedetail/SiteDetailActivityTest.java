/*
 * Robolectric tests that open SiteDetailActivity for sites in master data and check its header,
 * description, favourite star, call and route buttons and charge point rows. Before each test,
 * setUp connects a StandInBackend to the App through StandIn.connect and loads master data from
 * it; tearDown closes that backend. open builds the activity with a site id and waits until every
 * charge point row is laid out, so the row helpers can read and tap rows by index. Several tests
 * change the App's parsed branding objects through brand and then call open again, so only
 * activities opened after the change see the new branding.
 */
package com.tortedor.emobility.features.sitedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.features.charge.PreviewChargeActivity;
import com.tortedor.emobility.features.qrcode.BarcodeCaptureActivity;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import at.norvatix.activities.A3WebActivity;
import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class SiteDetailActivityTest {

    /**
     * The Robolectric application cast to App; it supplies the api, dao, prefs and branding that
     * every helper reads.
     */
    private App app;
    /**
     * A new backend for each test, closed in tearDown.
     */
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = StandIn.connect(app);
        // The sites opened by id and the dao lookups in the tests depend on this load having run
        // first.
        load();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private void load() {
        // toBlocking().subscribe() waits for the load to finish, so callers see the new master
        // data as soon as load returns; tests also call it mid-test to replace data.
        new MasterDataLoader(app, app.getApi()).load().toBlocking().subscribe();
    }

    /** Sets a field of a parsed branding object, as another branding would. */
    private static void brand(Object part, String field, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not on its
        // superclasses.
        Field f = part.getClass().getDeclaredField(field);
        // Needed because the branding fields are written directly rather than through a setter.
        f.setAccessible(true);
        f.set(part, value);
    }

    /** Opens the site as the map does and waits for its charge point rows. */
    private SiteDetailActivity open(int siteId) {
        // The first test shows how this distance is displayed: 1234 appears as "1.2 km".
        Intent intent = new Intent(app, SiteDetailActivity.class)
                .putExtra(SiteDetailActivity.EXTRA_SITE_ID, siteId)
                .putExtra(SiteDetailActivity.EXTRA_DISTANCE, 1234f);
        // setup() drives the activity through create, start and resume, so its views exist on
        // return.
        SiteDetailActivity a = Robolectric.buildActivity(SiteDetailActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rvChargepoints);
        // RecyclerView.getChildAt only returns attached children, so waiting until the child count
        // equals the item count makes row(a, i) valid for every item.
        StandIn.await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return a;
    }

    private static String text(SiteDetailActivity a, int id) {
        // Searching from the decor view finds the id anywhere in the window, not just in the
        // content view.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView, which fails the calling test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(SiteDetailActivity a, int i) {
        // A child index matches the adapter position here only because open waits until all rows
        // are attached.
        return ((RecyclerView) a.findViewById(R.id.rvChargepoints)).getChildAt(i);
    }

    private static String rowText(SiteDetailActivity a, int i) {
        View row = row(a, i);
        // Joins four texts with " | " so one assertion checks a whole row, e.g. "Type 2 | Garage 1
        // | max. 22.0 kW | Charging possible".
        return text(row, R.id.site_detail_list_connector_name) + " | " + text(row, R.id.site_detail_list_connector_number)
                + " | " + text(row, R.id.site_detail_list_connector_max_power)
                + " | " + text(row, R.id.site_detail_list_connector_loading_state);
    }

    /** Taps a row; a row opens something exactly when it is clickable. */
    private static Intent tapRow(SiteDetailActivity a, int i) {
        View row = row(a, i);
        row.performClick();
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this tap.
        Intent next = shadowOf(a).getNextStartedActivity();
        // Fails both when a clickable row starts nothing and when a non-clickable row starts
        // something.
        assertEquals(next != null, row.isClickable());
        return next;
    }

    private static int createdFrom(ImageView image) {
        // Gives the drawable resource the image was inflated from, so it can be compared with
        // R.drawable constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private List<String> shownSites() {
        List<String> names = new ArrayList<>();
        // Uses the dao's filter on all sites, so the result follows whatever filter is stored
        // through app.getPrefs().setFilter.
        for (Site site : app.getDao().filterSites(app.getDao().getSites())) {
            names.add(site.getName());
        }
        return names;
    }

    @Test
    public void showsMapHeaderNameAddressDistanceDescriptionAndPointRows() {
        SiteDetailActivity a = open(1);

        assertEquals("City Garage", text(a, R.id.site_detail_heading));
        assertEquals("Ringstrasse 12\n1010 Vienna", text(a, R.id.site_detail_address));
        assertEquals("1.2 km", text(a, R.id.site_detail_distance_state));
        assertEquals("Level -1, next to the exit.", text(a, R.id.tvDescription));
        assertEquals("Type 2 | Garage 1 | max. 22.0 kW | Charging possible", rowText(a, 0));
        assertEquals("Type 2 | Garage 2 | max. 22.0 kW | Reserved", rowText(a, 1));
        // branding header "mapStandard": a static map on the site at zoom 17 instead of the picture
        assertEquals(View.GONE, a.findViewById(R.id.illustration_icon).getVisibility());
        // With the map header, the map container replaces the illustration image.
        assertEquals(View.VISIBLE, a.findViewById(R.id.site_detail_map_parent).getVisibility());
        // The map fragment sits in the child fragment manager of the activity's first fragment,
        // not in the activity's own manager.
        SupportMapFragment mapFragment = (SupportMapFragment) a.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.site_detail_map_parent);
        // A one-element array because a lambda can only assign into captured state, not reassign a
        // local.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        // map[0] is read right after getMapAsync, so this relies on the callback having already
        // run.
        CameraPosition camera = map[0].getCameraPosition();
        assertEquals(48.2082, camera.target.latitude, 1e-6);
        assertEquals(16.3738, camera.target.longitude, 1e-6);
        // A delta of 0 makes the zoom check exact.
        assertEquals(17f, camera.zoom, 0f);
    }

    @Test
    public void descriptionExpandsAndCollapsesOnTap() {
        SiteDetailActivity a = open(1);
        TextView description = a.findViewById(R.id.tvDescription);
        // The description starts collapsed to two lines.
        assertEquals(2, description.getMaxLines());

        description.performClick();
        // Runs the main looper for 400 ms so the posted expand work finishes before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right drawable;
        // its level is 5000 when expanded and 10000 when collapsed.
        assertEquals(5000, description.getCompoundDrawables()[2].getLevel());

        description.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, description.getMaxLines());
        assertEquals(10000, description.getCompoundDrawables()[2].getLevel());
    }

    @Test
    public void headerShowsTheAdvertFirstAndTheSitePictureForTheImageBranding() throws Exception {
        SiteDetailActivity a = open(2);
        // Site 2 has an advert, and the advert takes the header instead of the map.
        assertEquals(View.VISIBLE, a.findViewById(R.id.vgAdvert).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.site_detail_map_parent).getVisibility());
        assertEquals("Coffee", text(a, R.id.tvAdvertTitle));
        assertEquals("Free with every charge", text(a, R.id.tvAdvertSubtitle));
        a.findViewById(R.id.vgAdvert).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(A3WebActivity.class.getName(), web.getComponent().getClassName());
        // The advert URL is passed as the intent's data.
        assertEquals(app.getDao().getSite(2).getAdvert().getUrl(), web.getDataString());

        // Changes only the header of the shared branding; the next open picks it up.
        brand(app.getBranding().getFeatures().getSiteDetail(), "header", "image");
        a = open(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.illustration_icon).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.site_detail_map_parent).getVisibility());
        // Site 1 shows no advert, so with the image header only the illustration remains.
        assertEquals(View.GONE, a.findViewById(R.id.vgAdvert).getVisibility());
    }

    @Test
    public void starTogglesTheFavouriteAndTheFavouritesFilterFollows() {
        SiteDetailActivity a = open(1);
        ImageView star = a.findViewById(R.id.btFavourite);
        assertEquals("Favourite", text(a, R.id.tvFavourite));
        assertEquals(R.drawable.favorite_button_off, createdFrom(star));

        star.performClick();
        assertEquals("Favourited", text(a, R.id.tvFavourite));
        assertEquals(R.drawable.favorite_button_on, createdFrom(star));
        // Favourites are stored as a list of site ids.
        assertEquals(Collections.singletonList(1), app.getPrefs().getFavoriteSiteIDs());
        app.getPrefs().setFilter(8); // favourites only, as the filter screen stores it
        // With the favourites filter, only site 1 passes.
        assertEquals(Collections.singletonList("City Garage"), shownSites());
        // the screen opens again with the star on; the whole row toggles it off
        a = open(1);
        assertEquals("Favourited", text(a, R.id.tvFavourite));
        // The activity is opened again, and here the whole favourite row is tapped rather than the
        // star.
        a.findViewById(R.id.vgFavourite).performClick();
        assertEquals("Favourite", text(a, R.id.tvFavourite));
        assertTrue(app.getPrefs().getFavoriteSiteIDs().isEmpty());
        // The favourites filter is still set, so an empty favourite list leaves no site shown.
        assertTrue(shownSites().isEmpty());
    }

    @Test
    public void callRowDialsTheSitePhoneOnlyWhenTheBrandingShowsIt() throws Exception {
        SiteDetailActivity a = open(1);
        View call = a.findViewById(R.id.vgHelp);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent only fills in the site's number; nothing is called.
        assertEquals(Uri.parse("tel:+43 1 000001"), dial.getData());

        brand(app.getBranding().getFeatures().getSiteDetail(), "showCallButton", false);
        // The activity opened before the branding change is left unchanged; only the new one hides
        // the call row.
        assertEquals(View.GONE, open(1).findViewById(R.id.vgHelp).getVisibility());
    }

    @Test
    public void routeOpensTheMapsRoutingIntentForTheSite() {
        SiteDetailActivity a = open(1);
        a.findViewById(R.id.btRoute).performClick();
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // Uses the same coordinates as the map camera in the first test: 48.2082,16.3738.
        assertEquals(Uri.parse("google.navigation:q=48.2082,16.3738"), route.getData());
    }

    @Test
    public void freePointOpensItsChargeAndTheMenuOpensTheQrScanner() {
        SiteDetailActivity a = open(1);
        Intent charge = tapRow(a, 0);
        assertEquals(PreviewChargeActivity.class.getName(), charge.getComponent().getClassName());
        // -1 is the default, so a missing extra fails the check instead of passing by chance.
        assertEquals(1001, charge.getIntExtra(PreviewChargeActivity.EXTRA_CHARGE_POINT_ID, -1));
        // Row 1 is "Reserved", so it is not clickable and starts nothing.
        assertNull(tapRow(a, 1));

        Toolbar bar = a.findViewById(R.id.action_bar);
        assertTrue(bar.getMenu().findItem(R.id.action_charge).isVisible());
        // clickMenuItem dispatches the menu selection directly to the activity.
        shadowOf(a).clickMenuItem(R.id.action_charge);
        assertEquals(BarcodeCaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnARowThatAnUpdateJustReplacedOpensNothing() {
        SiteDetailActivity a = open(1);
        RecyclerView list = a.findViewById(R.id.rvChargepoints);
        // Kept so the wait below can tell when the list has a new adapter instance.
        RecyclerView.Adapter<?> before = list.getAdapter();
        // The row view is taken before the reload, so the tap below goes to a view from the old
        // adapter.
        View tapped = row(a, 0);
        load(); // new master data arrive and the list is rebuilt before the tap is handled
        StandIn.await(() -> list.getAdapter() != before);
        // The row was clicked after its adapter was replaced, so no charge screen may open.
        tapped.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pointsOpenTheChargeOnlyAsBrandingLoginApiAndSiteStateAllow() throws Exception {
        // Later brand calls change this same object, so each change holds until it is changed
        // again.
        Object charge = app.getBranding().getFeatures().getCharge();
        // With "loginRequired" and nobody logged in, the free point must not be clickable.
        brand(charge, "canSelectChargePoint", "loginRequired");
        // Hiding the QR scan also hides the charge menu item.
        brand(app.getBranding().getFeatures().getQrScan(), "show", false);
        SiteDetailActivity a = open(1);
        assertNull(tapRow(a, 0));
        assertFalse(((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_charge).isVisible());
        StandIn.logIn(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        // After login, a newly opened activity lets row 0 open charge point 1001.
        assertEquals(1001, tapRow(open(1), 0).getIntExtra(PreviewChargeActivity.EXTRA_CHARGE_POINT_ID, -1));
        brand(charge, "canSelectChargePoint", "no");
        // "no" blocks selection even while logged in.
        assertNull(tapRow(open(1), 0));

        brand(charge, "canSelectChargePoint", "yes");
        // a free point that cannot be started through the API is labelled and does not react
        backend.put("chargePoint", "{\"id\": 1001, \"name\": \"Garage 1\", \"connector\": 1, \"connectorType\": 1,"
                + " \"maxSocketPower\": 22.0, \"status\": \"AVAILABLE\", \"usableViaAPI\": false, \"parentId\": 101}");
        load();
        a = open(1);
        // The state text stays "Charging possible"; only the extra label and the missing click
        // show the point cannot be used.
        assertEquals("Type 2 | Garage 1 | max. 22.0 kW | Charging possible", rowText(a, 0));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.site_detail_list_usable_via_api_label).getVisibility());
        assertNull(tapRow(a, 0));
        // every point of a closed site is shown as not possible
        a = open(3);
        assertEquals("Type 2 | Hotel 1 | max. 11.0 kW | Charging not possible", rowText(a, 0));
        assertNull(tapRow(a, 0));
    }
}
