/*
 * Exercises PreviewChargeActivity against a StandInBackend: the price and payment view, the
 * savings tab that asks the backend for a demand price, prepaid and postpaid starts, the error
 * view, the running charge and its stop. setUp loads master and vehicle data and makes car 1
 * active; each test opens the activity for one charge point with Robolectric and waits for the
 * ViewFlipper child named by the constants. Work the activity starts in the background is followed
 * with StandIn.await, and services it starts are run by hand with runStartedPollService, because
 * Robolectric only records started services. pay and runningCharge build a paid, running charge
 * outside the screen so the charging views can be tested.
 */
package com.tortedor.emobility.features.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;
import com.tortedor.emobility.R;
import com.tortedor.emobility.api.AppApi;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.datafetch.ResourceSaver;
import com.tortedor.emobility.datafetch.UserChargePollService;
import com.tortedor.emobility.features.web.WebActivity;
import com.tortedor.emobility.model.ChargeStatus;
import com.tortedor.emobility.model.PaymentPollResponse;
import com.tortedor.emobility.model.PaymentType;
import com.tortedor.emobility.model.PaymentTypeContainer;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.model.VehicleData;
import com.tortedor.emobility.model.branding.BrandingBackend;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class PreviewChargeActivityTest {

    // children of charge_view_flipper, in ViewState order
    private static final int ERROR = 1, PAYMENT = 2, READY_TO_CHARGE = 3, CHARGING = 4;

    private App app;
    private Dao dao;
    private AppApi api;
    private StandInBackend backend;
    private PreviewChargeActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        dao = app.getDao();
        backend = StandIn.connect(app);
        api = app.getApi();
        new MasterDataLoader(app, api).load().toBlocking().subscribe();
        ResourceSaver<VehicleData> saver = new ResourceSaver<>(app.getContentResolver(), app);
        api.vehicleData().toBlocking().single().getResources().forEach(saver::call);
        StandIn.activeCar(app, 1);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * setup() takes the activity through create, start and resume, so its first requests are under
     * way when this returns.
     */
    private void open(int chargePointId) {
        activity = Robolectric.buildActivity(PreviewChargeActivity.class,
                PreviewChargeActivity.newIntent(app, chargePointId)).setup().get();
    }

    /**
     * Generic, so each caller gets the view type it assigns to without a cast.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so views on a flipper
     * child that is not displayed count as not shown.
     */
    private boolean shown(int id) {
        return view(id).isShown();
    }

    private void awaitState(int child) {
        // Waits until the flipper displays that child; the index follows the constants above.
        StandIn.await(() -> ((ViewFlipper) view(R.id.charge_view_flipper)).getDisplayedChild() == child);
    }

    /** The texts of the rows a list shows. */
    private List<String> rows(RecyclerView list) {
        // A RecyclerView creates its rows only during layout, so it is measured 2000 px wide and
        // laid out 1000 px high before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 2000, 1000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are read in child order; only rows laid out within the 1000 px height appear in
            // the result.
            collect(list.getChildAt(i), out);
        }
        return out;
    }

    /**
     * Depth-first: a TextView, including subclasses such as buttons, adds its text, a ViewGroup
     * recurses into its children, and any other view adds nothing.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Runs the charge poll service with the intent the app started last for it. */
    private void runStartedPollService() {
        Intent intent;
        do {
            // Started-service intents are taken off the queue one by one, and those for other
            // services are dropped until the poll service's intent turns up.
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !UserChargePollService.class.getName().equals(intent.getComponent().getClassName()));
        Robolectric.buildIntentService(UserChargePollService.class, intent).create().handleIntent();
    }

    /** Polls a payment (start or stop) until the stand-in reports it succeeded. */
    private PaymentPollResponse pay(String paymentUrl) {
        PaymentPollResponse payment;
        do {
            payment = api.pollPaymentStatus(paymentUrl).toBlocking().single();
        } while (payment.getStatus() != PaymentPollResponse.PaymentStatus.SUCCEEDED);
        return payment;
    }

    /** A charge started and paid on point 1001 for the active car, stored as the app's poll stores it. */
    private UserCharge runningCharge() throws Exception {
        // A prepaid start on box 101, point 1001; the Location header is the payment to poll.
        String payment = api.startCharge(101, 1001, new PaymentTypeContainer(PaymentType.PREPAID, null, null))
                .execute().headers().get("Location");
        PaymentPollResponse paid = pay(payment);
        UserCharge first = new UserCharge();
        first.setPollingUrl(paid.getProceedURL());
        first.setStatus(ChargeStatus.RUNNING);
        first.setUserCarUuid("car-1");
        first.setUsername(StandIn.ANONYMOUS);
        Intent intent = new Intent(app, UserChargePollService.class)
                .putExtra(UserChargePollService.FIRST_CHARGE_OBJECT, app.getGson().toJson(first))
                .putExtra(UserChargePollService.EXTRA_POLLING_INTERVAL, 3600);
        Robolectric.buildIntentService(UserChargePollService.class, intent).create().handleIntent();
        // Returns only once the Dao sees the active car charging, so the charging state read below
        // is there.
        StandIn.await(dao::isActiveCarCharging);
        return dao.getChargingState(dao.getActiveCar());
    }

    private void pressPay() {
        // One button serves every state, labelled continue, start, stop, OK or done, and the tests
        // press it in each.
        view(R.id.enio_pay_button).performClick();
    }

    @Test
    public void priceScreenShowsPointPriceAndThePaymentsThePriceAllows() throws Exception {
        open(1001);
        awaitState(PAYMENT);

        // The title is the site of the point, City Garage for point 1001.
        assertEquals("City Garage", activity.getSupportActionBar().getTitle().toString());
        assertEquals(app.getString(R.string.connector_type2), text(R.id.enio_site_detail_list_connector_name));
        assertEquals("Garage 1", text(R.id.enio_site_detail_list_connector_number));
        assertEquals(app.getString(R.string.max_loading_power, 22.0), text(R.id.enio_site_detail_list_connector_max_power));
        assertEquals("Garage 1", text(R.id.enio_tvPriceInfo));
        // The price rows hold the price per kWh and the point's maximum power.
        assertEquals(List.of("0.30 EUR/kWh", "max. 22.0 kW"), rows(view(R.id.enio_rvPriceInfoList)));
        assertEquals("Example costs", text(R.id.enio_tvPricePreviewHeader));
        // The examples are energy times the price: 10 kWh at 0.30 EUR/kWh is 3.00 EUR, 20 kWh is
        // 6.00 EUR and 40 kWh is 12.00 EUR.
        assertEquals(List.of("10 kWh", "3.00 EUR", "20 kWh", "6.00 EUR", "40 kWh", "12.00 EUR"),
                rows(view(R.id.enio_rvPricePreviewHorizontalList).findViewById(R.id.recyclerView)));
        assertEquals("Prices include VAT.", text(R.id.enio_tvInfoText));
        assertTrue(shown(R.id.vg_price_tabs));
        // anonymous: prepaid only, no credit
        assertEquals(app.getString(R.string.priceinfo_continue_payment), text(R.id.enio_pay_button_text));
        assertTrue(view(R.id.enio_pay_button).isEnabled());
        assertFalse(shown(R.id.vgEnioPrepaidOptions));

        // a logged-in driver may pay afterwards or with the contract's credit; postpaid needs no payment page
        StandIn.logIn(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        // Loading again after the login brings the contract and its credit that the postpaid and
        // credit options depend on.
        new MasterDataLoader(app, app.getApi()).load().toBlocking().subscribe();
        open(2001);
        awaitState(PAYMENT);
        assertEquals(app.getString(R.string.connector_ccs), text(R.id.enio_site_detail_list_connector_name));
        assertEquals(app.getString(R.string.priceinfo_continue_charge), text(R.id.enio_pay_button_text));
        assertTrue(shown(R.id.vgEnioPrepaidOptions));
        assertEquals("EUR 25.50", text(R.id.enio_price_preview_pay_with_credit_current_credit_user_credit));
        pressPay();
        // The postpaid start goes straight to READY_TO_CHARGE, and no payment page activity is
        // started.
        awaitState(READY_TO_CHARGE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        StandIn.await(() -> shadowOf(app).peekNextStartedService() != null); // the payment poll ends
    }

    @Test
    public void savingsTabSendsDepartureAndEnergyAndShowsTheAnswer() {
        // a user east of UTC: the departure is sent in UTC
        TimeZone zone = TimeZone.getDefault();
        // GMT+01:00 has no daylight saving, so local time stays exactly one hour ahead of UTC
        // during the test.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        try {
            savings();
        } finally {
            // Restored in finally so the tests that follow keep the JVM's zone even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    private void savings() {
        open(1001);
        awaitState(PAYMENT);
        // The savings tab hides the price info and shows the departure and energy controls.
        view(R.id.vg_price_tab_savings_hint).performClick();
        assertTrue(shown(R.id.tv_savings_hint_stationary_until_value));
        assertFalse(shown(R.id.enio_tvPriceInfo));
        // The energy range of the savings tab runs from 2 to 40 kWh.
        assertEquals("2 kWh", text(R.id.tv_savings_hint_charge_amount_value_min));
        assertEquals("40 kWh", text(R.id.tv_savings_hint_charge_amount_value_max));
        // departure now is not in the allowed window: no saving, no pay button
        StandIn.await(() -> backend.requests().contains("POST /rest/v2.0/calcDemand"));
        assertFalse(view(R.id.enio_pay_button).isEnabled());

        ((SeekBar) view(R.id.sb_savings_hint_charge_amount)).setProgress(50);
        // Half of the seek bar lands on 21 kWh between 2 and 40: 2 + (40 - 2) * 50 / 100 = 21.
        assertEquals("21 kWh", text(R.id.tv_savings_hint_charge_amount_value_current));
        Calendar departure = Calendar.getInstance();
        // A departure 30 minutes ahead lies inside the allowed window, so the backend's answer
        // fills the sub text and the hint.
        departure.add(Calendar.MINUTE, 30);
        pickDeparture(departure);
        StandIn.await(() -> shown(R.id.enio_pay_button_subText));
        // 6.30 EUR is 21 kWh at 0.30 EUR/kWh, the price shown on the price tab.
        assertEquals("6.30 EUR", text(R.id.enio_pay_button_subText));
        assertEquals("You save 0.63 EUR by charging until departure.\nCharging at night is cheapest.",
                text(R.id.tvStationaryTimeHint));
        assertTrue(view(R.id.enio_pay_button).isEnabled());

        Calendar past = Calendar.getInstance();
        // Midnight today has already passed, so the minimum-date check fails and pay stays
        // disabled.
        past.set(Calendar.HOUR_OF_DAY, 0);
        past.set(Calendar.MINUTE, 0);
        pickDeparture(past);
        assertEquals(app.getString(R.string.charge_min_date_exceeded), text(R.id.tvStationaryTimeHint));
        assertFalse(view(R.id.enio_pay_button).isEnabled());

        // the picker offers days up to the last allowed one; late that day is too late
        Calendar late = Calendar.getInstance();
        // Adding 960 minutes first picks the day, today or tomorrow depending on the current hour;
        // 23:59 then sets the time on that day.
        late.add(Calendar.MINUTE, 960);
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        pickDeparture(late);
        assertEquals(app.getString(R.string.charge_max_date_exceeded), text(R.id.tvStationaryTimeHint));
        assertFalse(view(R.id.enio_pay_button).isEnabled());
    }

    @Test
    public void departureJustAfterTheClocksGoForwardIsSentInUtc() {
        // the user's clocks go forward from UTC+1 to UTC+2 in 20 minutes; the departure is 30 minutes after that
        long change = (System.currentTimeMillis() / 60_000 + 20) * 60_000;
        // change is the current time rounded down to a whole minute plus 20 minutes, for example
        // 10:07:30 UTC gives 10:27:00; standard reads that instant in UTC+1 to get its month and
        // day.
        Calendar standard = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"));
        standard.setTimeInMillis(change);
        int month = standard.get(Calendar.MONTH);
        // wallTime is the switch as milliseconds into the UTC+1 day, (change + 1 h) mod 24 h:
        // 10:27 UTC is 11:27 there, 41,220,000 ms.
        int wallTime = (int) ((change + 3_600_000) % 86_400_000);
        TimeZone zone = TimeZone.getDefault();
        // A one-hour raw offset with daylight saving from that exact day of month (day of week 0)
        // at that wall time, ending six months later on day 1 at midnight.
        TimeZone.setDefault(new SimpleTimeZone(3_600_000, "Spring", month, standard.get(Calendar.DAY_OF_MONTH), 0, wallTime,
                (month + 6) % 12, 1, 0, 0));
        try {
            open(1001);
            awaitState(PAYMENT);
            view(R.id.vg_price_tab_savings_hint).performClick();
            Calendar departure = Calendar.getInstance();
            // The picker gets the local fields of that instant, which by then read in UTC+2, and
            // the departure must still be accepted.
            departure.setTimeInMillis(change + 30 * 60_000);
            pickDeparture(departure);
            StandIn.await(() -> shown(R.id.enio_pay_button_subText));
            assertTrue(view(R.id.enio_pay_button).isEnabled());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void pickDeparture(Calendar at) {
        // Clicking the departure value opens an AlertDialog holding a date picker and a time
        // picker, filled from the local fields of at.
        view(R.id.tv_savings_hint_stationary_until_value).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.tpDatePicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        TimePicker time = dialog.findViewById(R.id.tpTimePicker);
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(at.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive click posted before the caller reads
        // the views.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void prepaidStartOpensThePaymentPageAndPollsUntilTheCarCharges() {
        open(1001);
        awaitState(PAYMENT);
        pressPay();

        // The payment page is started only after a request has answered, so the wait checks for it
        // repeatedly.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The page activity is built by hand from the recorded intent, because Robolectric does
        // not launch it.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // The WebView is found as the content view of the activity's first fragment.
        WebView webView = web.getSupportFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.content);
        // The page is loaded as data with a base URL, the HTML body the start request returned.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Prepaid payment"));
        // the page asks to confirm and the user leaves the question with back: the page hears "cancel"
        JsResult answer = new JsResult(null);
        // The JsResult has no receiver; its shadow records whether confirm or cancel was called on
        // it.
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, null, "Pay now?", answer);
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(answer).wasCancelled());

        // PROCEEDING: the payment page closes and the car is to be connected
        awaitState(READY_TO_CHARGE);
        // Reaching READY_TO_CHARGE finishes the payment page activity.
        assertTrue(web.isFinishing());
        assertTrue(shown(R.id.connect_now_label));
        assertFalse(view(R.id.enio_pay_button).isEnabled());
        // SUCCEEDED: the charge poll takes over
        StandIn.await(() -> shadowOf(app).peekNextStartedService() != null && app.getPrefs().getCurrentPayment() == null);
        // Both conditions must hold before this runs: a service was started and the current
        // payment in prefs was cleared.
        runStartedPollService();
        awaitState(CHARGING);
        assertTrue(shown(R.id.enio_charge_in_progress));
        assertEquals(app.getString(R.string.chargeinprogress_stop_title), text(R.id.enio_pay_button_text));
        // The start request went to box 101, point 1001.
        assertTrue(backend.requests().contains("POST /rest/v2.0/chargeBox/101/chargePoint/1001/start"));
    }

    @Test
    public void webPageBuiltWithAnAddressLoadsThatAddress() {
        String url = backend.baseUrl() + "v2.0/payment/1";
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new WebActivity.Builder(app).with(url).build()).setup().get();
        WebView webView = web.getSupportFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.content);
        // An address given to the Builder is loaded as a URL, not as data with a base URL.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void startRefusedByTheBackendShowsTheErrorView() throws Exception {
        // a charge started elsewhere holds the point
        api.startCharge(101, 1001, new PaymentTypeContainer(PaymentType.PREPAID, null, null)).execute();
        open(1001);
        awaitState(PAYMENT);
        pressPay();

        awaitState(ERROR);
        List<String> texts = new ArrayList<>();
        collect(view(R.id.enio_charge_error), texts);
        // texts.toString() is the failure message, so a mismatch prints every text in the error
        // view.
        assertTrue(texts.toString(), texts.get(0).contains("could not be started"));
        // In the error state the button reads OK and stays enabled.
        assertEquals(app.getString(R.string.global_ok), text(R.id.enio_pay_button_text));
        assertTrue(view(R.id.enio_pay_button).isEnabled());
    }

    @Test
    public void failedPaymentShowsPaymentErrorAndThePriceAgain() throws Exception {
        // a backend whose payments fail; the price still comes from the stand-in's stored URL
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 lets the system pick a free loopback port, and the base URL is built from the
        // port the server got.
        String base = "http://127.0.0.1:" + fake.getAddress().getPort() + "/rest/";
        fake.createContext("/", ex -> {
            // Paths ending in /start get 201 and an HTML page, any other path a FAILED payment
            // status; both carry the same Location.
            boolean start = ex.getRequestURI().getPath().endsWith("/start");
            byte[] body = (start ? "<html><body>pay here</body></html>" : "{\"status\":\"FAILED\"}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Location", base + "v2.0/payment/1");
            ex.sendResponseHeaders(start ? 201 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        try {
            BrandingBackend failing = new BrandingBackend();
            // A backend built on the default one with the local server's base URL is stored in
            // prefs, and createNewApi builds the Api from it.
            failing.setCustomValues(app.getBranding().getDefaultBackend(), base, StandIn.ANONYMOUS, "anonymous");
            app.getPrefs().setBackend(failing);
            app.createNewApi();
            open(1001);
            awaitState(PAYMENT);
            pressPay();
            // The FAILED answer of the payment poll shows the payment_error toast and the price
            // view again.
            StandIn.await(() -> app.getString(R.string.payment_error).equals(ShadowToast.getTextOfLatestToast()));
            awaitState(PAYMENT);
            assertTrue(view(R.id.enio_pay_button).isEnabled());
        } finally {
            // stop(0) closes the server at once, also when an assertion above fails.
            fake.stop(0);
        }
    }

    @Test
    public void chargingScreenFollowsTheStoredChargeUntilItIsFinished() throws Exception {
        // Sets the branding's loading interval to 1 s, so the poll service the screen starts
        // refreshes the numbers within the test.
        setPollingInterval(1);
        UserCharge charge = runningCharge();
        open(1001);
        awaitState(CHARGING);
        assertTrue(shown(R.id.enio_charge_in_progress));
        assertTrue(text(R.id.charging_current_costs_text).startsWith("EUR "));
        String energy = text(R.id.tvAmountChargedValue);
        assertTrue(energy, energy.endsWith(" kWh"));
        // The charge has just started, so the elapsed time reads 0 min.
        assertEquals("0 min", text(R.id.tvChargingSinceValue));
        // the charging indicator has the brand colour
        assertEquals(new PorterDuffColorFilter(app.getPrefs().getCurrentColor(), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) view(R.id.avloadingIndicatorView)).getColorFilter());
        // the screen hands the charge to the poll service, whose results it shows
        runStartedPollService();
        // Waits for a poll to change the energy text from the value read above.
        StandIn.await(() -> !text(R.id.tvAmountChargedValue).equals(energy));

        // stopped at the station: the poll stores it finished
        pay(api.stopCharge(charge.getId()).execute().headers().get("Location"));
        StandIn.await(() -> shown(R.id.enio_charge_complete));
        // The finish line names the site and then its street and house number on the next line.
        assertEquals(app.getString(R.string.loading_finished_at, "City Garage\nRingstrasse 12"), text(R.id.enio_tvChargeCompleteAtStation));
        assertEquals(app.getString(R.string.global_done), text(R.id.enio_pay_button_text));
    }

    /**
     * Reflection sets the field updateLoading on the runtime class of the branding's polling
     * interval object, whose type this test does not name.
     */
    private void setPollingInterval(int seconds) throws Exception {
        Object interval = app.getBranding().getData().getPollingInterval();
        Field field = interval.getClass().getDeclaredField("updateLoading");
        field.setAccessible(true);
        field.setInt(interval, seconds);
    }

    @Test
    public void stopAsksThenStopsAndShowsTheFinishedCharge() throws Exception {
        UserCharge charge = runningCharge();
        open(1001);
        awaitState(CHARGING);
        pressPay();
        // The stop confirmation is a support-library AlertDialog, unlike the platform dialog of
        // the departure picker.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alerts_stop_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming sends the stop, and the screen then waits until the stored charge is
        // finished.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StandIn.await(() -> shown(R.id.enio_charge_complete));
        assertEquals(ChargeStatus.FINISHED, dao.getUserCharge(charge.getId()).getStatus());
        // The stop went through the userCharge path with the charge's id.
        assertTrue(backend.requests().contains("POST /rest/v2.0/userCharge/" + charge.getId() + "/stop"));
    }

    @Test
    public void closingTheScreenWhileTheStopIsPolledEndsThePolling() throws Exception {
        runningCharge();
        ActivityController<PreviewChargeActivity> screen = Robolectric.buildActivity(PreviewChargeActivity.class,
                PreviewChargeActivity.newIntent(app, 1001)).setup();
        activity = screen.get();
        awaitState(CHARGING);
        pressPay();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for one payment poll of the stop; after closing, the count must stay exactly one
        // above before.
        long before = paymentPolls();
        StandIn.await(() -> paymentPolls() > before);

        // Pausing, stopping and destroying the screen must end the payment poll.
        screen.pause().stop().destroy();
        long end = System.currentTimeMillis() + 3000; // two more polls would be due by then
        while (System.currentTimeMillis() < end) {
            // The main looper is idled every 20 ms, so any poll posted to it would run within the
            // window.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(before + 1, paymentPolls());
    }

    private long paymentPolls() {
        return backend.requests().stream().filter(r -> r.startsWith("GET /rest/v2.0/payment/")).count();
    }

    @Test
    public void secondStartIsRefusedWhileTheCarChargesAndAFailedStopIsReported() throws Exception {
        UserCharge charge = runningCharge();
        open(2001);
        awaitState(PAYMENT);
        pressPay();
        // While the car charges on 1001, a start on 2001 is refused with a toast.
        assertEquals(app.getString(R.string.alerts_charging_message), ShadowToast.getTextOfLatestToast());
        // Only the start from runningCharge reached the backend.
        assertEquals(1, backend.requests().stream().filter(r -> r.endsWith("/start")).count());

        // stopped at the station before the app has polled again: the backend refuses the stop
        pay(api.stopCharge(charge.getId()).execute().headers().get("Location"));
        open(1001);
        awaitState(CHARGING);
        pressPay();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend refuses to stop a charge that already ended; the screen shows
        // could_not_stop_charge and enables the button again.
        StandIn.await(() -> app.getString(R.string.could_not_stop_charge).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(R.id.enio_pay_button).isEnabled());
    }
}
