/*
 * Tests StartScreenPresenter directly, without an activity, using a view built with
 * java.lang.reflect.Proxy. requestInitialData must store the initial data with one request and ask
 * again after a failed request. A repeat start without a car must fetch the vehicle models and
 * call showCarSelection on the main thread, and so must noLogin.
 */
package com.tortedor.emobility.features.startscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class StartScreenPresenterTest {

    private App app;
    private StandInBackend backend;
    private StartScreenPresenter presenter;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = StandIn.connect(app);
        // the fragment is not built yet: a view that does nothing
        StartScreenContract.View view = (StartScreenContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StartScreenContract.View.class}, (proxy, method, args) -> null);
        presenter = new StartScreenPresenter(view, app.getPrefs(), app.getDao(), app, false, false);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private long initialDataRequests() {
        // Counts every request whose line ends with "/initialData", whatever its method.
        return backend.requests().stream().filter(r -> r.endsWith("/initialData")).count();
    }

    @Test
    public void initialDataIsSavedOnce() {
        presenter.requestInitialData();
        StandIn.await(() -> app.getPrefs().hasInitalData());

        assertEquals(3, app.getDao().getVehicles().size());
        assertEquals("City", app.getDao().getVehicle(58).getModel());
        assertEquals(3, app.getDao().getConnectorTypes().size());
        presenter.requestInitialData();
        // The second call sends nothing because the data is already stored.
        assertEquals(1, initialDataRequests());
    }

    @Test
    public void failedInitialDataIsAskedAgainLater() {
        // With wrong credentials, the one request made below leaves no initial data stored.
        StandIn.logIn(app, StandIn.DRIVER, "wrong");
        presenter.requestInitialData();
        StandIn.await(() -> initialDataRequests() == 1);
        assertFalse(app.getPrefs().hasInitalData());

        StandIn.logIn(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        // A new call after the failure asks again and now stores the data.
        presenter.requestInitialData();
        StandIn.await(() -> app.getPrefs().hasInitalData());
        assertEquals(3, app.getDao().getVehicles().size());
    }

    @Test
    public void withoutACarTheFetchedModelsOpenTheCarSelectionOnTheMainThread() {
        // a repeat start in optional login mode, with no car and no stored models
        app.getPrefs().setFirstStart();
        // A thread-safe list because the view may be called off the test thread while the test
        // reads the size.
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        StartScreenContract.View view = (StartScreenContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StartScreenContract.View.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showCarSelection")) {
                        // Records whether the call arrived on the main looper's thread.
                        onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                    }
                    return null;
                });
        StartScreenPresenter start = new StartScreenPresenter(view, app.getPrefs(), app.getDao(), app, false, false);
        start.onActivityStart(app);
        StandIn.await(() -> onMainThread.size() == 1);
        assertEquals(3, app.getDao().getVehicles().size());
        // "log in later"
        start.noLogin();
        StandIn.await(() -> onMainThread.size() == 2);
        // Both the start and noLogin must deliver the car selection on the main thread.
        assertEquals(Arrays.asList(true, true), onMainThread);
    }
}
