package com.tortedor.emobility.testutil;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.model.branding.BrandingBackend;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;

/**
 * Points the app at a fresh backend stand-in (stubs/backend) and waits for asynchronous results.
 */
public final class StandIn {

    public static final String ANONYMOUS = "anonymous@charging-provider.example";
    public static final String DRIVER = "driver@charging-provider.example";
    public static final String DRIVER_PW = "drive-1234";

    private StandIn() {
    }

    /** Starts a stand-in and stores it as the app's backend, used by the anonymous user. */
    public static StandInBackend connect(App app) throws IOException {
        StandInBackend backend = StandInBackend.start();
        BrandingBackend custom = new BrandingBackend();
        custom.setCustomValues(app.getBranding().getDefaultBackend(), backend.baseUrl(), ANONYMOUS, "anonymous");
        app.getPrefs().setBackend(custom);
        app.createNewApi();
        return backend;
    }

    /** Stores credentials and rebuilds the API, as the start screen's login does. */
    public static void logIn(App app, String user, String password) {
        app.getPrefs().setUsername(user);
        app.getPrefs().setUserPassword(password);
        app.createNewApi();
    }

    /** Stores a logged-out vehicle of model 58 with these connectors as the active car. */
    public static UserVehicle activeCar(App app, Integer... connectorTypes) {
        UserVehicle car = new UserVehicle();
        car.setLoggedOutUuid("car-1");
        car.setVehicleModel(58);
        car.setConnectorTypes(Arrays.asList(connectorTypes));
        app.getDao().saveUserVehicle(car);
        app.getDao().setActiveCar(car);
        return car;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
