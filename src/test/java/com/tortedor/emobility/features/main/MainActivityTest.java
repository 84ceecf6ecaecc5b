/*
 * Drives MainActivity under Robolectric against a StandInBackend: the drawer for logged-out and
 * logged-in users, logout from the account screen and its refusal while a charge runs, recreation,
 * and the update polling and open payment that a started screen takes up. Each test first calls
 * MainScreen.prepare, then start() builds the activity and waits for the map view. The helpers
 * drawer, entries, entry and open read views only after await has idled the looper. tearDown
 * destroys a live activity and waits for UpdateReceiver's pending poll to end before it closes the
 * backend.
 */
package com.tortedor.emobility.features.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.datafetch.UpdateReceiver;
import com.tortedor.emobility.datafetch.UserChargePollService;
import com.tortedor.emobility.features.charge.PreviewChargeActivity;
import com.tortedor.emobility.features.filter.FilterActivity;
import com.tortedor.emobility.features.myaccount.MyAccountActivity;
import com.tortedor.emobility.features.settings.SettingsActivity;
import com.tortedor.emobility.features.startscreen.StartScreenActivity;
import com.tortedor.emobility.features.support.SupportActivity;
import com.tortedor.emobility.model.ChargeStatus;
import com.tortedor.emobility.model.PaymentPollResponse;
import com.tortedor.emobility.model.PaymentType;
import com.tortedor.emobility.model.PaymentTypeContainer;
import com.tortedor.emobility.model.UserCharge;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;

/** The main screen's drawer, logout and background work, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private App app;
    private StandInBackend backend;
    /**
     * controller and activity stay null until start() runs; tearDown relies on that to skip tests
     * that built nothing.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = StandIn.connect(app);
    }

    @After
    public void tearDown() {
        // Only a built activity that is not yet destroyed is taken through pause, stop and
        // destroy.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // UpdateReceiver's pendingRequest is a static field, so it survives into the next test
        // unless the poll is allowed to end here.
        MainScreen.awaitPollDone();
        backend.close();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The map view's presence is taken as the sign that the layout is ready for the drawer
        // helpers.
        await(() -> activity.findViewById(R.id.map) != null);
    }

    /**
     * Idles the main looper, moving its clock on, until the condition holds. The drawer's slide
     * moves on when it is drawn, which Robolectric does not do, so each step asks it as a frame would.
     */
    private void await(BooleanSupplier condition) {
        StandIn.await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (activity != null) {
                drawer().computeScroll();
            }
            return condition.getAsBoolean();
        });
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** Opens the drawer with the search bar's menu button. */
    private void openDrawer() {
        activity.findViewById(com.arlib.floatingsearchview.R.id.left_action).performClick();
        // Waiting for rows as well as for the open state matters because entries() reads only the
        // list's laid-out children.
        await(() -> drawer().isDrawerOpen(GravityCompat.START) && entries().size() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> entries() {
        RecyclerView list = activity.findViewById(R.id.drawer_list_view);
        List<String> entries = new ArrayList<>();
        // Only children that are laid out are read, so the list holds the visible rows in their
        // screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            entries.add(((TextView) list.getChildAt(i).findViewById(R.id.drawer_list_text)).getText().toString());
        }
        return entries;
    }

    private View entry(int textId) {
        RecyclerView list = activity.findViewById(R.id.drawer_list_view);
        // indexOf gives -1 for a missing text, and getChildAt then returns null, so the click in
        // open() fails with a NullPointerException.
        return list.getChildAt(entries().indexOf(app.getString(textId)));
    }

    private Intent open(int textId) {
        openDrawer();
        entry(textId).performClick();
        // Idling lets the click's start be recorded; getNextStartedActivity then consumes it so
        // the next open() sees only its own start.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void loggedOutDrawerEntriesOpenTheirScreens() {
        MainScreen.prepare(app, null, null);
        start();
        openDrawer();
        // A logged-out user gets an empty name and email in the drawer header.
        assertEquals("", text(R.id.tvDrawerHeaderUserName));
        assertEquals("", text(R.id.tvDrawerHeaderUserEmail));
        assertEquals(View.GONE, activity.findViewById(R.id.btLogout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.car_currently_loading_view).getVisibility());
        assertEquals(Arrays.asList(app.getString(R.string.filter_title), app.getString(R.string.login_login_button_title),
                app.getString(R.string.map_show_more), app.getString(R.string.menuitem_settings)), entries());

        entry(R.string.filter_title).performClick();
        ShadowActivity.IntentForResult filter = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), screen(filter.intent));
        // The filter screen is started for a result with request code 1; the account screen below
        // uses 2.
        assertEquals(1, filter.requestCode);
        // The entry click closes the drawer, and openDrawer() in the next step needs it shut to
        // open it again.
        await(() -> !drawer().isDrawerOpen(GravityCompat.START));

        Intent login = open(R.string.login_login_button_title);
        assertEquals(StartScreenActivity.class.getName(), screen(login));
        // The default false makes this pass only when the login was marked as asked for by the
        // user.
        assertTrue(login.getBooleanExtra(StartScreenActivity.EXTRA_USER_INITIATED_LOGIN, false));
        assertEquals(SupportActivity.class.getName(), screen(open(R.string.map_show_more)));
        assertEquals(SettingsActivity.class.getName(), screen(open(R.string.menuitem_settings)));
    }

    @Test
    public void loggedInDrawerShowsTheUserAndLogoutReloadsAnonymously() {
        MainScreen.prepare(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        start();
        openDrawer();
        assertEquals("Alex Driver", text(R.id.tvDrawerHeaderUserName));
        assertEquals(StandIn.DRIVER, text(R.id.tvDrawerHeaderUserEmail));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btLogout).getVisibility());
        View account = entry(R.string.menuitem_account_title);
        assertEquals(StandIn.DRIVER, ((TextView) account.findViewById(R.id.drawer_list_subtext)).getText().toString());
        account.performClick();
        ShadowActivity.IntentForResult myAccount = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyAccountActivity.class.getName(), screen(myAccount.intent));
        assertEquals(2, myAccount.requestCode);
        // The master data loads are counted before logout so that the later count can show exactly
        // one more load.
        long loads = backend.requests().stream().filter(r -> r.endsWith("/masterData")).count();

        // the account screen asks for the logout
        shadowOf(activity).receiveResult(myAccount.intent, Activity.RESULT_OK, new Intent().putExtra(MainActivity.EXTRA_LOGOUT, true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.please_wait_data_loading), shadowOf((ProgressDialog) dialog).getMessage().toString());
        // The user is already anonymous while the progress dialog still shows, before the reload
        // has finished.
        assertEquals(StandIn.ANONYMOUS, app.getPrefs().getUserName());
        assertTrue(!app.getDao().isUserLoggedIn());

        // The dialog goes away and a master data etag is stored once the anonymous reload is done.
        await(() -> !dialog.isShowing() && app.getDao().getMasterEtag() != null);
        assertEquals(loads + 1, backend.requests().stream().filter(r -> r.endsWith("/masterData")).count());
        await(() -> !drawer().isDrawerOpen(GravityCompat.START));
        assertEquals("", text(R.id.tvDrawerHeaderUserName));
        assertEquals(View.GONE, activity.findViewById(R.id.btLogout).getVisibility());
        assertTrue(entries().contains(app.getString(R.string.login_login_button_title)));
    }

    @Test
    public void runningChargeCardOpensTheChargeAndLogoutIsRefused() throws Exception {
        MainScreen.prepare(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        // chargeAtGarage stores a running charge started at charge point 1001, which is the id the
        // card's intent must carry.
        MainScreen.chargeAtGarage(app, StandIn.DRIVER);
        start();
        openDrawer();
        View card = activity.findViewById(R.id.car_currently_loading_view);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("City Garage", text(R.id.tvDrawerHeaderStationName));
        card.performClick();
        Intent charge = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewChargeActivity.class.getName(), screen(charge));
        assertEquals(1001, charge.getIntExtra(PreviewChargeActivity.EXTRA_CHARGE_POINT_ID, 0));

        activity.findViewById(R.id.btLogout).performClick();
        // Idling lets the posted toast show before its text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.cannot_logout_while_charging), ShadowToast.getTextOfLatestToast());
        assertEquals(StandIn.DRIVER, app.getPrefs().getUserName());
        // No dialog at all shows that the refused logout never began a reload.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRecreatedMainScreenHoldsOneFilterMenu() {
        MainScreen.prepare(app, null, null);
        start();
        // recreate replaces the activity, so the field is updated and the map is awaited again on
        // the new instance.
        controller.recreate();
        activity = controller.get();
        await(() -> activity.findViewById(R.id.map) != null);
        // A single child in the filter menu container shows that the recreated screen did not add
        // the filter menu a second time.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.right_menu_fragment)).getChildCount());
    }

    private long updatePolls() {
        // Each request line that ends with the update path counts as one poll.
        return backend.requests().stream().filter(r -> r.endsWith("/masterData/updates")).count();
    }

    @Test
    public void startedScreenPollsForUpdatesAndResumesAnOpenPayment() throws Exception {
        MainScreen.prepare(app, null, null);
        // updateMasterData in the branding's polling interval is set to 1 by reflection, so that
        // updates are polled several times within one test.
        Field seconds = app.getBranding().getData().getPollingInterval().getClass().getDeclaredField("updateMasterData");
        seconds.setAccessible(true);
        seconds.setInt(app.getBranding().getData().getPollingInterval(), 1);
        // a payment the app left open when it was closed
        String href = app.getApi().startCharge(201, 2001, new PaymentTypeContainer(PaymentType.POSTPAID, null, null))
                .execute().headers().get("Location");
        PaymentPollResponse open = new PaymentPollResponse();
        open.setHref(href);
        open.setUsername(StandIn.ANONYMOUS);
        open.setPaymentType(PaymentType.POSTPAID);
        // Storing it as the current payment is what start() should find and resume.
        app.getPrefs().setCurrentPayment(open);

        start();
        // The current payment is cleared once the screen has taken up the open payment.
        await(() -> app.getPrefs().getCurrentPayment() == null);
        Intent poll = shadowOf(app).getNextStartedService();
        assertEquals(UserChargePollService.class.getName(), screen(poll));
        // The service intent carries the first UserCharge as JSON under "__first__", parsed here
        // with the app's Gson.
        UserCharge running = app.getGson().fromJson(poll.getStringExtra("__first__"), UserCharge.class);
        // The charge belongs to the car chosen anonymously, so its uuid is the active car's
        // logged-out uuid.
        assertEquals(app.getDao().getActiveCar().getLoggedOutUuid(), running.getUserCarUuid());
        assertEquals(ChargeStatus.RUNNING, running.getStatus());
        assertTrue(running.getPollingUrl().contains("/userCharge/"));
        // polled again until the stand-in reported it succeeded
        assertEquals(2, backend.requests().stream().filter(r -> href.endsWith(r.substring(r.indexOf(' ') + 1))).count());

        // Three polls or more show that the polling repeats while the screen runs.
        await(() -> updatePolls() >= 3);
        controller.pause().stop();
        // The in-flight poll is let finish before the counts are taken, so it cannot raise them
        // afterwards.
        MainScreen.awaitPollDone();
        long polls = updatePolls();
        long broadcasts = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(UpdateReceiver.class.getName())).count();
        // After 2.5 s, more than two intervals of 1, neither polls nor UpdateReceiver broadcasts
        // may have grown, which shows that stopping the screen ended the polling.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertEquals(polls, updatePolls());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(UpdateReceiver.class.getName())).count());
    }
}
