/*
 * Robolectric tests of the account screen for a logged-in driver, run against StandInBackend.
 * Before each test, setUp connects the backend, logs the driver in and loads master data to
 * completion, and each test then builds MyAccountActivity. One test reads the profile fields,
 * follows each menu entry to the screen it starts, and logs out. The other turns two branding
 * flags off through reflection and checks which views are hidden. tearDown closes the backend
 * after every test.
 */
package com.tortedor.emobility.features.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.features.invoice.InvoicesActivity;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.features.mycontract.MyContractActivity;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import at.norvatix.activities.A3WebActivity;
import backend.StandInBackend;
import okhttp3.Credentials;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    private App app;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = StandIn.connect(app);
        StandIn.logIn(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        // Blocks until loading completes, so the activity built in each test already finds the
        // logged-in driver's data.
        new MasterDataLoader(app, app.getApi(), false, 0).load().toBlocking().subscribe();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent from Robolectric's queue, so each click reads only
     * the activity it started. When the click starts nothing, it returns null and the caller's
     * getComponent() throws.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheUserOpensItsScreensAndReturnsLogout() {
        // MainActivity starts the account screen for a result
        Activity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();

        assertEquals("Driver", text(activity, R.id.my_account_lastname));
        assertEquals("Alex", text(activity, R.id.my_account_name));
        assertEquals(StandIn.DRIVER, text(activity, R.id.my_account_mail));
        assertEquals(InvoicesActivity.class.getName(), click(activity, R.id.my_account_receipts_item).getComponent().getClassName());
        assertEquals(MyContractActivity.class.getName(), click(activity, R.id.my_account_contract_item).getComponent().getClassName());
        Intent credit = click(activity, R.id.my_account_credit_item);
        assertEquals(A3WebActivity.class.getName(), credit.getComponent().getClassName());
        // The credit page receives an HTTP Basic header built from the driver's mail and password
        // ("Basic " plus Base64 of "mail:password") in the extra_access_token extra.
        assertEquals(Credentials.basic(StandIn.DRIVER, StandIn.DRIVER_PW), credit.getStringExtra("extra_access_token"));

        // Logout starts no activity. It returns a result and finishes, which only the shadow's
        // result code and result intent reveal.
        activity.findViewById(R.id.my_account_logout_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra(MainActivity.EXTRA_LOGOUT, false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void brandingHidesTheCreditEntryAndTheHeaderImage() throws Exception {
        setFlag(app.getBranding().getFeatures().getMenu(), "showVoucher");
        setFlag(app.getBranding().getFeatures().getCommon(), "showCarImages");
        Activity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();

        // The credit row, its icon, the contract divider and the receipt header image must all be
        // gone. The contract row must stay, so hiding the credit entry must not take its neighbour
        // with it.
        for (int id : new int[]{R.id.my_account_credit_item, R.id.my_account_credit_icon,
                R.id.my_account_contract_divider, R.id.iv_my_account_receipt_header}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_account_contract_item).getVisibility());
    }

    /** Sets a branding flag to false, as a branding without it would. */
    private static void setFlag(Object feature, String name) throws Exception {
        // getDeclaredField searches only the feature's own class, so a flag declared in a
        // superclass throws NoSuchFieldException. setBoolean also requires a primitive boolean
        // field.
        java.lang.reflect.Field field = feature.getClass().getDeclaredField(name);
        // Allows the write even when the field is not public.
        field.setAccessible(true);
        field.setBoolean(feature, false);
    }
}
