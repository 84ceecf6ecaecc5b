/*
 * Tests MyContractActivity against StandInBackend. With a logged-in driver and loaded master data,
 * the screen shows the tariff name and text and requests the vendor logo from the backend. With
 * neither, it shows the generic failure toast and finishes. setUp only connects, so each test
 * decides whether to log in.
 */
package com.tortedor.emobility.features.mycontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class MyContractActivityTest {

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

    private boolean logoRequested() {
        // True once any request recorded by the backend ends in the vendor logo path. It is polled
        // as a condition rather than checked once.
        return backend.requests().stream().anyMatch(r -> r.endsWith("/images/vendor1.png"));
    }

    @Test
    public void showsTariffAndVendorLogo() {
        StandIn.logIn(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        new MasterDataLoader(app, app.getApi(), false, 0).load().toBlocking().subscribe();

        Activity activity = Robolectric.buildActivity(MyContractActivity.class).setup().get();

        assertEquals("Basic", ((TextView) activity.findViewById(R.id.mycontract_header)).getText().toString());
        assertEquals("Pay per kWh, no monthly fee.", ((TextView) activity.findViewById(R.id.mycontract_text)).getText().toString());
        // The logo request need not have happened when setup() returns, so the test polls it
        // through StandIn.await instead of asserting at once.
        StandIn.await(this::logoRequested);
    }

    @Test
    public void noContractShowsItsToastAndCloses() {
        // No login and no master data here, so the screen has no contract to show.
        Activity activity = Robolectric.buildActivity(MyContractActivity.class).setup().get();

        assertEquals(app.getString(R.string.network_error_posting_failed_generic), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
