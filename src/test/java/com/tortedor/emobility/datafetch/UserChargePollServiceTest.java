/*
 * Runs UserChargePollService as an IntentService against a StandInBackend and checks what it
 * stores and announces. setUp loads master data, sets an active car and clears recorded
 * broadcasts, so each test sees only the broadcasts that follow. A charge is started through
 * AppApi, its payment is polled with pay() until it succeeds, and the result is handed to the
 * service as a JSON UserCharge in the intent. polls counts the backend's GET requests for a URL's
 * path, which shows whether polling has stopped.
 */
package com.tortedor.emobility.datafetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortedor.emobility.api.AppApi;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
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

import java.net.URI;
import java.util.Collections;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class UserChargePollServiceTest {

    private App app;
    private Dao dao;
    private AppApi api;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        dao = app.getDao();
        backend = StandIn.connect(app);
        api = app.getApi();
        new MasterDataLoader(app, api).load().toBlocking().subscribe();
        StandIn.activeCar(app, 2);
        shadowOf(app).clearBroadcastIntents();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Polls a payment (start or stop) until the stand-in reports it succeeded. */
    private PaymentPollResponse pay(String paymentUrl) {
        // There is no delay and no cap on attempts, so this returns only once the backend reports
        // SUCCEEDED.
        PaymentPollResponse payment;
        do {
            payment = api.pollPaymentStatus(paymentUrl).toBlocking().single();
        } while (payment.getStatus() != PaymentPollResponse.PaymentStatus.SUCCEEDED);
        return payment;
    }

    private long polls(String url) {
        // Only the URL's path is compared, so a full URL matches the logged form "GET /path".
        return backend.requests().stream().filter(("GET " + URI.create(url).getPath())::equals).count();
    }

    @Test
    public void runningChargeIsPolledAndSavedUntilFinished() throws Exception {
        // The Location header of the start response is the payment URL; the paid payment's proceed
        // URL is the charge URL the service will poll.
        String startPayment = api.startCharge(201, 2001, new PaymentTypeContainer(PaymentType.POSTPAID, null, null))
                .execute().headers().get("Location");
        String chargeUrl = pay(startPayment).getProceedURL();
        UserCharge first = new UserCharge();
        first.setPollingUrl(chargeUrl);
        first.setStatus(ChargeStatus.RUNNING);
        first.setUserCarUuid("car-1");
        first.setUsername(StandIn.ANONYMOUS);
        // The short interval makes a further poll due within the 1.5 s wait below if polling had
        // not ended.
        Intent intent = new Intent(app, UserChargePollService.class)
                .putExtra(UserChargePollService.FIRST_CHARGE_OBJECT, app.getGson().toJson(first))
                .putExtra(UserChargePollService.EXTRA_POLLING_INTERVAL, 1);

        // handleIntent hands the intent to the service's onHandleIntent; the awaits below wait for
        // what it then stores.
        Robolectric.buildIntentService(UserChargePollService.class, intent).create().handleIntent();

        StandIn.await(() -> dao.getChargingState(dao.getActiveCar()) != null);
        UserCharge running = dao.getChargingState(dao.getActiveCar());
        assertEquals(ChargeStatus.RUNNING, running.getStatus());
        // Waits for a later poll to store usage with consumption above zero, so the service keeps
        // updating the stored charge.
        StandIn.await(() -> dao.getUserCharge(running.getId()).getUsageData().getConsumption() > 0);

        // The stop goes through the API, outside the service, and the service's next poll has to
        // notice it.
        pay(api.stopCharge(running.getId()).execute().headers().get("Location"));
        // announced after the recent site is stored
        StandIn.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> UpdateReceiver.DATA_UPDATE.equals(i.getAction())));
        // The charge's site is recorded as recent before the broadcast, so the wait above also
        // covers it.
        assertEquals(Collections.singletonList(2), dao.getPrefs().getRecentSiteIDs());

        UserCharge finished = dao.getUserCharge(running.getId());
        assertEquals(ChargeStatus.FINISHED, finished.getStatus());
        // The car id and polling URL from the first object are still on the stored finished
        // charge.
        assertEquals("car-1", finished.getUserCarUuid());
        assertEquals(chargeUrl, finished.getPollingUrl());
        assertEquals(1, dao.getStoppedCharges().size());
        // polling ended with the finished charge
        long polled = polls(chargeUrl);
        // The poll count is taken after the finish, and 1.5 s later it must be unchanged.
        Thread.sleep(1500);
        assertEquals(polled, polls(chargeUrl));
    }

    @Test
    public void chargeWithoutUrlIsPolledByIdAndAnUnchangedStatusAnnouncesNothing() throws Exception {
        // The logged-in driver's charge 9001 has no polling URL, so the service is expected to
        // fetch it by id from userCharge/9001.
        StandIn.logIn(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        UserCharge first = new UserCharge();
        first.setId(9001);
        first.setStatus(ChargeStatus.FINISHED);
        Intent intent = new Intent(app, UserChargePollService.class)
                .putExtra(UserChargePollService.FIRST_CHARGE_OBJECT, app.getGson().toJson(first));

        Robolectric.buildIntentService(UserChargePollService.class, intent).create().handleIntent();

        StandIn.await(() -> dao.getPrefs().getRecentSiteIDs().contains(1));
        Thread.sleep(200); // a broadcast would follow the recent site at once
        // The costs come from the backend's answer, not from the first object, which held none.
        assertEquals("6.60", dao.getUserCharge(9001).getCosts());
        // Exactly one fetch: a charge that is already FINISHED is not polled again.
        assertEquals(1, polls(backend.baseUrl() + "v2.0/userCharge/9001"));
        // No broadcast at all since setUp cleared them, as the stored status did not change.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
