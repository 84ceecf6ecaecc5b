/*
 * Drives UpdateReceiver's incremental update against a StandInBackend after a full
 * MasterDataLoader load: changed resources are saved, deleted ones removed, unchanged types left
 * alone on 304, and after the backend forgets its history everything is wiped and loaded again.
 * Tests change the backend with put and delete, trigger a poll, then wait for DATA_UPDATE
 * broadcasts before reading the Dao. poll waits until the backend has logged one more
 * /masterData/updates request, and awaitAnnounced waits for an exact count of broadcasts, which is
 * why poll clears the recorded broadcasts first. SITE_1 and POINT_1001 are JSON templates filled
 * in with String.format.
 */
package com.tortedor.emobility.datafetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.db.SiteDb;
import com.tortedor.emobility.model.ResourceType;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    /**
     * The only placeholder is the name; id 1 and the Vienna address stay fixed, so each put
     * replaces site 1.
     */
    private static final String SITE_1 = "{\"id\": 1, \"name\": \"%s\", \"status\": \"OPERATIVE\", \"vendor\": 1, \"timeProfile\": 1,"
            + " \"address\": {\"street\": \"Ringstrasse\", \"houseNumber\": \"12\", \"zipCode\": \"1010\", \"city\": \"Vienna\"},"
            + " \"location\": {\"latitude\": 48.2082, \"longitude\": 16.3738}}";
    /**
     * The placeholder is the point's status; parentId 101 ties the point to charge box 101.
     */
    private static final String POINT_1001 = "{\"id\": 1001, \"name\": \"Garage 1\", \"connector\": 1, \"connectorType\": 1,"
            + " \"maxSocketPower\": 22.0, \"status\": \"%s\", \"usableViaAPI\": true, \"parentId\": 101}";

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
     * Sends the poll broadcast as MainActivity does and waits until the app asked for updates.
     * Android makes a receiver per broadcast while Robolectric keeps one (whose time gate then
     * holds for half the interval), so later polls go to a new receiver, retried while the
     * previous request is pending.
     */
    private void poll(boolean first) {
        // Clearing first makes awaitAnnounced count only the broadcasts that follow this poll.
        shadowOf(app).clearBroadcastIntents();
        // The request count taken before sending is the baseline the wait compares against.
        int asked = updateRequests();
        if (first) {
            app.sendBroadcast(new Intent(app, UpdateReceiver.class));
        }
        StandIn.await(() -> {
            if (updateRequests() > asked) {
                return true;
            }
            if (!first) {
                // Each failed check calls onReceive on a new receiver again, so several receivers
                // may run until one request has been logged.
                new UpdateReceiver().onReceive(app, new Intent(app, UpdateReceiver.class));
            }
            return false;
        });
    }

    private int updateRequests() {
        int n = 0;
        for (String request : backend.requests()) {
            // Only paths ending in /masterData/updates count; fetches of a single type such as
            // /masterData/site do not.
            n += request.endsWith("/masterData/updates") ? 1 : 0;
        }
        return n;
    }

    /** Waits for the DATA_UPDATED broadcasts; the last one ends the receiver's request. */
    private void awaitAnnounced(int times) {
        StandIn.await(() -> {
            int n = 0;
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                n += UpdateReceiver.DATA_UPDATE.equals(intent.getAction()) ? 1 : 0;
            }
            // Exact equality: a broadcast beyond the expected count keeps this false.
            return n == times;
        });
    }

    private void loadMasterData() {
        new MasterDataLoader(app, app.getApi()).load().toBlocking().subscribe();
    }

    @Test
    public void updatesAreSavedAndDeletedResourcesRemoved() {
        // The load comes before the changes, so the poll sees only the renamed site 1 and the
        // removed point 1002.
        loadMasterData();
        backend.put("site", String.format(SITE_1, "Harbour Garage"));
        backend.delete("chargePoint", 1002);

        poll(true);
        awaitAnnounced(1);

        assertEquals("Harbour Garage", dao.getSite(1).getName());
        // The search index follows the new name, so the old name is no longer the only match.
        assertEquals("Harbour Garage", dao.listSearch("Harbou").get(0).getName());
        assertNull(dao.getChargePoint(1002));
        // Six points were loaded and one was deleted, which leaves five.
        assertEquals(5, dao.getChargePoints().size());
        assertEquals("m3", dao.getMasterEtag());
    }

    @Test
    public void notModifiedAnswersAreSkipped() {
        // Site 1 is set before the load, so the ETag kept here is the state the later round trip
        // returns to.
        backend.put("site", String.format(SITE_1, "City Garage"));
        loadMasterData();
        String siteEtag = dao.getEtag(ResourceType.SITE.contentUri);
        // the site changes and changes back: its type answers 304, the point still comes through
        backend.put("site", String.format(SITE_1, "Harbour Garage"));
        // The site changes and changes back before any poll, so by the time of the poll its type
        // is as loaded.
        backend.put("site", String.format(SITE_1, "City Garage"));
        backend.put("chargePoint", String.format(POINT_1001, "OCCUPIED"));

        poll(true);
        awaitAnnounced(1);

        assertEquals("OCCUPIED", dao.getChargePoint(1001).getStatus());
        assertEquals(siteEtag, dao.getEtag(ResourceType.SITE.contentUri));
        assertEquals("m5", dao.getMasterEtag());
        // The site type was still fetched; the 304 answer just left its ETag as it was.
        assertTrue(backend.requests().contains("GET /rest/v2.0/masterData/site"));

        // nothing changed since: the update list answers 304, and the next change still arrives
        poll(false);
        // The point changes between two polls: the first finds nothing new, the second brings the
        // AVAILABLE status.
        backend.put("chargePoint", String.format(POINT_1001, "AVAILABLE"));
        poll(false);
        awaitAnnounced(1);
        assertEquals("AVAILABLE", dao.getChargePoint(1001).getStatus());
        assertEquals("m6", dao.getMasterEtag());
    }

    @Test
    public void minusOneWipesTheMasterDataAndLoadsItAgain() {
        loadMasterData();
        // A row for site 3 is written straight into the provider, next to the rows the loader
        // stored.
        app.getContentResolver().insert(SiteDb.CONTENT_URI, dao.getSite(3).getContentValues(app));
        backend.put("site", String.format(SITE_1, "Harbour Garage"));
        backend.delete("site", 4);
        // With the backend's history forgotten, the poll below is expected to end in a reload: two
        // announcements and the reloaded master ETag.
        backend.forgetHistory();

        poll(true);
        // one from the reload, one from the receiver
        awaitAnnounced(2);
        // The reload happened, so the master ETag is the one the full reload stored.
        assertEquals("m3", dao.getMasterEtag());

        List<String> names = new ArrayList<>();
        dao.getSites().forEach(site -> names.add(site.getName()));
        // Site 4 was deleted from the four loaded sites, which leaves three, among them the
        // renamed site 1.
        assertEquals(3, names.size());
        assertTrue(names.contains("Harbour Garage"));
        assertNull(dao.getSite(4));
    }

    @Test
    public void nothingIsAskedBeforeTheFirstFullLoad() {
        // The broadcast is sent before any full load, and after idling the backend has logged no
        // request at all.
        app.sendBroadcast(new Intent(app, UpdateReceiver.class));
        ShadowLooper.idleMainLooper();
        assertTrue(backend.requests().isEmpty());

        // the dropped request left no pending state behind
        loadMasterData();
        backend.delete("chargePoint", 1002);
        // poll(false) is used because Robolectric keeps the receiver from the first broadcast,
        // whose time gate would hold.
        poll(false);
        awaitAnnounced(1);
        assertNull(dao.getChargePoint(1002));
    }
}
