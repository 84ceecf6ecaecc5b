/*
 * Checks MasterDataLoader end to end against a StandInBackend: what a full load stores and
 * indexes, how a logged-in user's data and the active car come through it, how an Elements
 * envelope parses, and that a failed load leaves nothing behind. announced() scans the broadcasts
 * Robolectric recorded for the DATA_UPDATE action, so a test can tell whether the loader told the
 * app about new data. setUp only connects the backend, so each test runs its own load.
 */
package com.tortedor.emobility.datafetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.db.ChargePointDb;
import com.tortedor.emobility.model.Elements;
import com.tortedor.emobility.model.ResourceType;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class MasterDataLoaderTest {

    private App app;
    private Dao dao;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        dao = app.getDao();
        backend = StandIn.connect(app);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * Only the action is compared; extras and the order of broadcasts do not matter.
     */
    private boolean announced() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (UpdateReceiver.DATA_UPDATE.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadStoresMasterDataIndexesAndAnnouncesIt() {
        new MasterDataLoader(app, app.getApi()).load().toBlocking().subscribe();

        assertEquals(4, dao.getSites().size());
        assertEquals(4, dao.getChargingBoxes().size());
        assertEquals(6, dao.getChargePoints().size());
        assertEquals(3, dao.getConnectorTypes().size());
        assertEquals(3, dao.getTimeProfiles().size());
        assertEquals(2, dao.getVendors().size());
        assertEquals(2, dao.getCountries().size());
        // The master ETag and an ETag per resource type are stored; the site ETag's value is only
        // checked by its prefix.
        assertEquals("m1", dao.getMasterEtag());
        assertTrue(dao.getEtag(ResourceType.SITE.contentUri).startsWith("site-"));
        assertEquals("City Garage", dao.listSearch("Vienn").get(0).getName());
        // the quick-charge cache was built: it answers even with the points gone
        app.getContentResolver().delete(ChargePointDb.CONTENT_URI, null, null);
        // Site 2 still reports quick charge after every point row was deleted, so the answer comes
        // from what the load cached.
        assertTrue(dao.hasQuickCharge(dao.getSite(2)));
        assertTrue(announced());
    }

    @Test
    public void loggedInUserGetsTheirDataAndKeepsTheActiveCar() {
        // Logging in first makes the load fetch user data; the car is saved and made active before
        // the load, so the test can see the load keeps it.
        StandIn.logIn(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        UserVehicle car = app.getApi().userVehicle().toBlocking().single().getResources().get(0);
        new ResourceSaver<UserVehicle>(app.getContentResolver(), app).call(car);
        dao.setActiveCar(car);

        new MasterDataLoader(app, app.getApi()).load().toBlocking().subscribe();

        assertEquals("Alex", dao.getUserData(StandIn.DRIVER).getName());
        assertEquals(Integer.valueOf(1), dao.getCurrentUserContract().getVendor());
        assertEquals(1, dao.getStoppedChargesLoggedIn().size());
        assertNotNull("active car lost", dao.getActiveCar());
        assertEquals(Integer.valueOf(501), dao.getActiveCar().getId());
    }

    @Test
    public void envelopesOfUnknownTypesOrWithoutDataHoldNoResources() {
        // Three envelopes: a resource name the model does not know, a known one without data, and
        // a vendor with one item.
        Elements elements = app.getGson().fromJson("{\"ETag\": \"m9\", \"elements\": [{\"resource\": \"parkingZone\","
                + " \"data\": []}, {\"resource\": \"userData\"}, {\"resource\": \"vendor\", \"data\": [{\"id\": 3}]}]}", Elements.class);

        // The parkingZone envelope is null even though it has a data array, so the resource name
        // alone decides.
        assertNull(elements.getElements().get(0));
        // userData without a data field keeps its element, but its resource list is null rather
        // than empty.
        assertNull(elements.getElements().get(1).getResources());
        assertEquals(Integer.valueOf(3), elements.getElements().get(2).getResources().get(0).getId());
    }

    @Test
    public void failedLoadStoresNoMasterEtagAndAnnouncesNothing() {
        StandIn.logIn(app, StandIn.DRIVER, "wrong");
        try {
            // This constructor takes two further arguments; with the wrong password the backend
            // answers 401 and the blocking subscribe rethrows it as a RuntimeException.
            new MasterDataLoader(app, app.getApi(), true, 0).load().toBlocking().subscribe();
            fail("401 expected");
        } catch (RuntimeException expected) {
            // the stand-in refuses the wrong password
        }
        // Nothing of the failed load was kept: no master ETag, no sites and no DATA_UPDATE
        // broadcast.
        assertNull(dao.getMasterEtag());
        assertTrue(dao.getSites().isEmpty());
        assertTrue(!announced());
    }
}
