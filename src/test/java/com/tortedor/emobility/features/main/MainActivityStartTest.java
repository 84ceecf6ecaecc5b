/*
 * Runs the start screen into the main screen under Robolectric, then deletes the master data and
 * checks that the main screen sends the user back to the start screen, which loads the data again
 * and returns to the map. setUp takes the App from Robolectric and connects it with
 * StandIn.connect, and tearDown closes that backend after each test. nextStarted waits until an
 * activity has recorded a started intent and then takes it off the queue.
 */
package com.tortedor.emobility.features.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.features.startscreen.StartScreenActivity;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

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

    private static Intent nextStarted(android.app.Activity activity) {
        // peekNextStartedActivity leaves the intent queued while waiting, so
        // getNextStartedActivity can then remove it; each call therefore returns the next start in
        // order.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutMasterDataTheMapSendsTheUserBackToTheStartScreen() {
        // a first start that ends on the map, then the master data is gone
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        // Signing in later makes the start screen start the map; that intent is kept and used to
        // build MainActivity below.
        start.findViewById(R.id.tvSignInLater).performClick();
        Intent map = nextStarted(start);
        // The data is deleted only after the map's intent was captured, so MainActivity starts as
        // it would after a normal first start, but with no master data.
        app.getDao().deleteMasterData();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, map).setup();
        MainActivity main = controller.get();
        Intent back = nextStarted(main);
        // its first polling broadcast finds no master data and starts no update
        StandIn.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null));
        // Runs what the broadcast left posted on the main looper before the screen is paused and
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        assertEquals(StartScreenActivity.class.getName(), back.getComponent().getClassName());
        // The default true makes this pass only when the extra is present and false.
        assertFalse(back.getBooleanExtra(StartScreenActivity.EXTRA_USER_INITIATED_LOGIN, true));
        assertTrue(main.isFinishing());

        // the start screen loads the master data again and returns to the map
        StartScreenActivity again = Robolectric.buildActivity(StartScreenActivity.class, back).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // The etag is read after the start screen handed over again, so it shows that the master
        // data was stored anew.
        assertEquals("m1", app.getDao().getMasterEtag());
    }
}
