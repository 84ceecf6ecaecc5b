/*
 * Checks the Dao's derived answers against master data loaded from a StandInBackend through
 * MasterDataLoader: site and charge-point states, the active car's charging, login and search.
 * setUp takes the App's Dao, connects the backend and blocks until the load is stored, so each
 * test starts from the same loaded rows; tearDown closes the backend. The state helper rebuilds
 * every input getSiteState takes, so a site can be judged at a chosen weekday and time instead of
 * now. Several tests change preferences such as connector favourites between assertions, so the
 * order of assertions inside a test matters.
 */
package com.tortedor.emobility.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.datafetch.ResourceSaver;
import com.tortedor.emobility.features.filter.ChargePointStateFilterFactory;
import com.tortedor.emobility.model.ChargeStatus;
import com.tortedor.emobility.model.PointState;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;
import com.tortedor.emobility.model.TimeProfile;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.testutil.StandIn;
import com.tortedor.emobility.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private App app;
    private Dao dao;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        dao = app.getDao();
        // The backend is connected before load() runs, so the master data the tests read is the
        // data this backend serves.
        backend = StandIn.connect(app);
        load();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private void load() {
        // toBlocking().subscribe() waits until the load's Observable terminates and rethrows an
        // error, so the Dao can be queried as soon as this returns.
        new MasterDataLoader(app, app.getApi()).load().toBlocking().subscribe();
    }

    /** The site's state with its stored profile at a given weekday and time. */
    private SiteState state(int siteId, int calendarDay, int hour, int minute) {
        Site site = dao.getSite(siteId);
        // Only weekday, hour and minute are set, so the instant stays in the current week with the
        // current date's other fields.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.DAY_OF_WEEK, calendarDay);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        TimeProfile profile = null;
        // The loop keeps the last profile whose id equals the site's time profile; profile stays
        // null when no id matches.
        for (TimeProfile p : dao.getTimeProfiles()) {
            profile = p.getId() == site.getTimeProfile() ? p : profile;
        }
        // The filter is built from the prefs on every call, so favourites set later in a test take
        // effect on the next state() call; the weekday is derived from the same instant passed as
        // the time.
        return dao.getSiteState(site, profile, ChargePointStateFilterFactory.getFilter(dao.getPrefs(), dao),
                at.getTime(), TimeUtil.getWeekDay(at.getTime()));
    }

    /**
     * Reduces sites to their names in list order, so search results compare with a plain list.
     */
    private static List<String> names(List<Site> sites) {
        List<String> names = new ArrayList<>();
        sites.forEach(site -> names.add(site.getName()));
        return names;
    }

    @Test
    public void siteStateFollowsOpeningHoursThenFilterThenStatus() {
        assertEquals(SiteState.LOADING_POSSIBLE, state(1, Calendar.SUNDAY, 3, 0));
        assertEquals(SiteState.CLOSED, state(3, Calendar.WEDNESDAY, 12, 30));
        // The one-argument overload is expected to agree with the explicit Wednesday check for
        // site 3.
        assertEquals(SiteState.CLOSED, dao.getSiteState(dao.getSite(3)));
        // open on weekdays but not operative; closed at lunch, at the exclusive bound and on Sunday
        assertEquals(SiteState.LOADING_NOT_POSSIBLE, state(4, Calendar.WEDNESDAY, 12, 30));
        // Monday 12:30 is CLOSED while Wednesday 12:30 is open, so the profile's hours differ by
        // weekday.
        assertEquals(SiteState.CLOSED, state(4, Calendar.MONDAY, 12, 30));
        assertEquals(SiteState.CLOSED, state(4, Calendar.MONDAY, 8, 0));
        assertEquals(SiteState.CLOSED, state(4, Calendar.SUNDAY, 12, 30));
        // with favourite connectors a free point of one of them is needed: CHAdeMO is reserved
        dao.getPrefs().setConnectorFavorites(Collections.singletonList(3));
        // Favouring connector 3 leaves site 2 with no usable point at a time it is open.
        assertEquals(SiteState.LOADING_NOT_POSSIBLE, state(2, Calendar.SUNDAY, 3, 0));
        dao.getPrefs().setConnectorFavorites(Collections.singletonList(2));
        // Only the favourite list changed since the previous check, and the answer turns to
        // LOADING_POSSIBLE.
        assertEquals(SiteState.LOADING_POSSIBLE, state(2, Calendar.SUNDAY, 3, 0));
        // This overload is given the list directly instead of reading the favourites set above.
        assertEquals(SiteState.CURRENTLY_LOADING, dao.getSiteState(dao.getSite(3), Collections.singletonList(3)));
    }

    @Test
    public void pointStatePrefersTheActiveCarsChargeThenOccupancyThenFilter() {
        // Before any charge exists, points 1002 and 2002 read OCCUPIED from the loaded data and
        // 1001 is free.
        assertEquals(PointState.OCCUPIED, dao.getPointState(dao.getChargePoint(1002)));
        assertEquals(PointState.OCCUPIED, dao.getPointState(dao.getChargePoint(2002)));
        assertEquals(PointState.LOADING_POSSIBLE, dao.getPointState(dao.getChargePoint(1001)));
        assertEquals(PointState.LOADING_NOT_POSSIBLE, dao.getPointState(dao.getChargePoint(4001)));
        // Favouring connector 2 turns the free point 1001 into LOADING_NOT_POSSIBLE, so the filter
        // is applied after occupancy.
        dao.getPrefs().setConnectorFavorites(Collections.singletonList(2));
        assertEquals(PointState.LOADING_NOT_POSSIBLE, dao.getPointState(dao.getChargePoint(1001)));

        // The active car is set before the charge is saved with its car id, so getPointState can
        // tie the running charge on 1002 to that car.
        StandIn.activeCar(app, 1, 2);
        UserCharge charge = new UserCharge();
        charge.setId(77);
        charge.setChargeBox(101);
        charge.setChargePoint(1002);
        charge.setStatus(ChargeStatus.RUNNING);
        charge.setUserCarUuid("car-1");
        // ResourceSaver.call writes the charge through the content resolver, where the Dao reads
        // it back.
        new ResourceSaver<UserCharge>(app.getContentResolver(), app).call(charge);

        // The running charge of the active car outranks the OCCUPIED status point 1002 had above.
        assertEquals(PointState.CURRENTLY_LOADING, dao.getPointState(dao.getChargePoint(1002)));
        assertTrue(dao.isActiveCarCharging());
        // The first pair from getChargingSiteIds is expected to carry site 1 in its second field.
        assertEquals(Integer.valueOf(1), dao.getChargingSiteIds().get(0).second);
    }

    @Test
    public void runningChargeIsStoredWithoutAnActiveCar() {
        UserCharge charge = new UserCharge();
        charge.setId(78);
        charge.setChargeBox(101);
        charge.setChargePoint(1001);
        charge.setStatus(ChargeStatus.RUNNING);
        new ResourceSaver<UserCharge>(app.getContentResolver(), app).call(charge);

        // No user car id was set, yet the charge is stored and found by its id with its status.
        assertEquals(ChargeStatus.RUNNING, dao.getUserCharge(78).getStatus());
    }

    @Test
    public void noOneIsLoggedInBeforeABackendIsStored() {
        // Clearing the backend in prefs is enough for isUserLoggedIn to answer false.
        dao.getPrefs().setBackend(null);
        assertFalse(dao.isUserLoggedIn());
    }

    @Test
    public void searchMatchesStoredSitesByPrefixAndSkipsSitesWithoutLocation() {
        // The lowercase "vien" finds City Garage, whose address city is Vienna, so the search
        // reaches beyond names and ignores case.
        assertEquals(Collections.singletonList("City Garage"), names(dao.listSearch("vien")));
        // The query still matches with spaces on both sides, so surrounding spaces do not count.
        assertEquals(Collections.singletonList("Lakeside Hotel"), names(dao.listSearch(" Salzb ")));
        // a typed quote is no search syntax
        assertEquals(Collections.singletonList("City Garage"), names(dao.listSearch("\"vien")));
        // Site 5 has no location; the second load stores it next to the four loaded sites.
        backend.put("site", "{\"id\": 5, \"name\": \"Nowhere Depot\", \"status\": \"OPERATIVE\", \"timeProfile\": 1}");
        load();

        // The new site is stored, as the count of five shows, yet no query finds it, not even the
        // empty one, which returns the other four.
        assertTrue(dao.listSearch("Nowhere").isEmpty());
        assertEquals(5, dao.getSites().size());
        assertEquals(4, dao.listSearch("").size());
    }
}
