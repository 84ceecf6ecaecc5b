package com.tortedor.emobility.features.main;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.datafetch.ResourceSaver;
import com.tortedor.emobility.datafetch.UpdateReceiver;
import com.tortedor.emobility.features.startscreen.StartScreenContract;
import com.tortedor.emobility.features.startscreen.StartScreenPresenter;
import com.tortedor.emobility.model.PaymentPollResponse;
import com.tortedor.emobility.model.PaymentType;
import com.tortedor.emobility.model.PaymentTypeContainer;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.testutil.StandIn;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Brings the app to where the start screen hands over to the main screen: initial data, an active
 * car (the driver's own after a login, else one chosen anonymously) and master data.
 */
public final class MainScreen {

    private MainScreen() {
    }

    /** @param user null for the anonymous user */
    public static void prepare(App app, String user, String password) {
        StartScreenContract.View view = (StartScreenContract.View) Proxy.newProxyInstance(MainScreen.class.getClassLoader(),
                new Class<?>[]{StartScreenContract.View.class}, (proxy, method, args) -> null);
        StartScreenPresenter presenter = new StartScreenPresenter(view, app.getPrefs(), app.getDao(), app, false, false);
        presenter.requestInitialData();
        StandIn.await(() -> app.getPrefs().hasInitalData());
        if (user != null) {
            presenter.login(user, password);
        } else {
            presenter.onCarSelected(app.getDao().getVehicle(58));
        }
        StandIn.await(() -> app.getDao().getMasterEtag() != null && app.getDao().getActiveCar() != null);
    }

    /** Waits until the update poll that the main screen started has ended (the flag outlives the test). */
    public static void awaitPollDone() {
        StandIn.await(() -> {
            try {
                Field pending = UpdateReceiver.class.getDeclaredField("pendingRequest");
                pending.setAccessible(true);
                return !pending.getBoolean(null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Starts a charge at Garage 1 for the active car and stores it as running, as the charge poll does. */
    public static void chargeAtGarage(App app, String user) throws IOException {
        String payment = app.getApi().startCharge(101, 1001, new PaymentTypeContainer(PaymentType.POSTPAID, null, null))
                .execute().headers().get("Location");
        PaymentPollResponse paid;
        do {
            paid = app.getApi().pollPaymentStatus(payment).toBlocking().single();
        } while (paid.getStatus() != PaymentPollResponse.PaymentStatus.SUCCEEDED);
        UserCharge charge = app.getApi().pollLoadingStatus(paid.getProceedURL()).toBlocking().single().getResources().get(0);
        charge.setUserCarID(app.getDao().getActiveCar().getId());
        charge.setUserCarUuid(app.getDao().getActiveCar().getLoggedOutUuid());
        charge.setUsername(user);
        new ResourceSaver<UserCharge>(app.getContentResolver(), app).call(charge);
    }
}
