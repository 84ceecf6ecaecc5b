/*
 * Robolectric tests of StartScreenActivity as the manifest's launcher. They cover the login form,
 * sign-in input checks, login success and failure, "sign in later", the start path chosen by the
 * branding login mode and stored prefs, and the register and forgot-password web links. Each test
 * talks to a StandInBackend connected in setUp and closed in tearDown. Results that arrive
 * asynchronously are awaited through StandIn.await on a started intent, a toast, a view's
 * visibility or a prefs flag. requests counts exact request lines recorded by the backend to check
 * whether a vehicle was created on the server. Some tests change the login mode or stored prefs
 * between launches to select a different start path.
 */
package com.tortedor.emobility.features.startscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.model.branding.BrandingBackend;
import com.tortedor.emobility.model.branding.BrandingFeatureLogin;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import at.norvatix.activities.A3WebActivity;
import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class StartScreenActivityTest {

    /**
     * Compared by equals with the lines in backend.requests(), so it must match the method and
     * path exactly.
     */
    private static final String USER_VEHICLE_POST = "POST /rest/v2.0/userVehicle";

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

    /** Starts the manifest's launcher activity as Android does. */
    private StartScreenActivity launch() {
        // Resolves the manifest's launcher activity; the assertion fails if the launcher is not
        // StartScreenActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(new ComponentName(app, StartScreenActivity.class), launcher.getComponent());
        return launch(launcher);
    }

    private StartScreenActivity launch(Intent intent) {
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(StartScreenActivity.class, intent).setup().get();
    }

    private static TextView view(StartScreenActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void type(StartScreenActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
    }

    private static Intent nextStarted(StartScreenActivity activity) {
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity then takes
        // it, so each start is seen once.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpensMap(StartScreenActivity activity) {
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // After opening the map, the start screen also finishes itself.
        assertTrue(activity.isFinishing());
    }

    /** The register link appears 2 s after the form is shown, and only then. */
    private static void awaitLoginForm(StartScreenActivity activity) {
        StandIn.await(() -> activity.findViewById(R.id.grRegister).getVisibility() == View.VISIBLE);
        // Once the form is fully shown, nothing may have been started, so the screen did not jump
        // on to another activity.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    private void setLoginMode(String mode) throws Exception {
        // The values used in these tests are "anonymous", "loginOptional" and "login"; the field
        // is written on the App's parsed login branding.
        Field field = BrandingFeatureLogin.class.getDeclaredField("loginMode");
        field.setAccessible(true);
        field.set(app.getBranding().getFeatures().getLogin(), mode);
    }

    private long requests(String request) {
        // Counts only exact matches, so requests with other methods or paths are ignored.
        return backend.requests().stream().filter(request::equals).count();
    }

    @Test
    public void firstStartShowsTheLoginForm() {
        StartScreenActivity activity = launch();

        assertTrue(activity.findViewById(R.id.etEmail).isShown());
        assertEquals("E-mail address", view(activity, R.id.etEmail).getHint().toString());
        assertEquals("Password", view(activity, R.id.etPassword).getHint().toString());
        // Sign-in stays disabled while both fields are empty.
        assertFalse(activity.findViewById(R.id.btSignIn).isEnabled());
        assertTrue(view(activity, R.id.tvSignInLater).isShown());
        assertTrue(view(activity, R.id.tvForgotPassword).isShown());
        awaitLoginForm(activity);
        assertTrue(view(activity, R.id.tvRegisterNow).isShown());
        // Showing the form clears the first-start flag in prefs.
        assertFalse(app.getPrefs().isFirstStart());
        // the vehicle catalogue of the initial data is stored for the vehicle registration
        StandIn.await(() -> app.getPrefs().hasInitalData());
        // The initial data holds three vehicles.
        assertEquals(3, dao.getVehicles().size());
    }

    @Test
    public void aRecreatedStartScreenHoldsOneForm() {
        ActivityController<StartScreenActivity> controller = Robolectric.buildActivity(StartScreenActivity.class).setup();
        // recreate destroys the activity and builds a new one; idling the main looper then runs
        // any pending fragment work.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child means the recreated screen did not add a second form on top of the
        // restored one.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.vwContainer)).getChildCount());
    }

    @Test
    public void logInStoresTheUsersDataAndVehicleLoadsMasterDataAndOpensTheMap() {
        StartScreenActivity activity = launch();
        type(activity, StandIn.DRIVER, StandIn.DRIVER_PW);
        activity.findViewById(R.id.btSignIn).performClick();

        assertOpensMap(activity);
        assertTrue(dao.isUserLoggedIn());
        assertEquals(StandIn.DRIVER, dao.getUserName());
        // The login stores the user's contract, whose balance here is 25.5 euro.
        assertEquals(25.5, dao.getCurrentUserContract().getBalance().getAmountInEuro().doubleValue(), 0.001);
        assertEquals("Alex", dao.getUserData(StandIn.DRIVER).getName());
        assertEquals(3, dao.getVehicles().size());
        // The user already has vehicle 501 on the backend, so no vehicle POST is sent.
        assertEquals(501, (int) dao.getActiveCar().getId());
        assertNotNull(dao.getMasterEtag());
        // The master data loaded after login holds four sites.
        assertEquals(4, dao.getSites().size());
        assertEquals(0, requests(USER_VEHICLE_POST));
    }

    @Test
    public void signInNeedsAnAddressAndAPasswordLongerThanThreeCharacters() {
        StartScreenActivity activity = launch();
        View signIn = activity.findViewById(R.id.btSignIn);
        // Each pair fails one rule: "abc" is only three characters, "ab" has no @, "a b@c" has a
        // space, "a@" has nothing after the @, and the last is empty.
        String[][] rejected = {{"a@b", "abc"}, {"ab", "abcd"}, {"a b@c", "abcd"}, {"a@", "abcd"}, {"", ""}};
        for (String[] input : rejected) {
            type(activity, input[0], input[1]);
            // Arrays.toString(input) is the failure message, so a failing run names the pair.
            assertFalse(Arrays.toString(input), signIn.isEnabled());
        }
        // "abcd" has four characters and "a@b" has text on both sides of the @, so this pair
        // enables sign-in.
        type(activity, "a@b", "abcd");
        assertTrue(signIn.isEnabled());
    }

    @Test
    public void wrongPasswordShowsLoginErrorAndEmptiesBothFields() {
        StartScreenActivity activity = launch();
        type(activity, StandIn.DRIVER, "wrong-password");
        // the keyboard's Done logs in like the button
        view(activity, R.id.etPassword).onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Waits until the latest toast shows the login_error string.
        StandIn.await(() -> app.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", view(activity, R.id.etEmail).getText().toString());
        assertEquals("", view(activity, R.id.etPassword).getText().toString());
        assertFalse(activity.findViewById(R.id.btSignIn).isEnabled());
        // The progress bar is hidden again after the failed attempt.
        assertEquals(View.GONE, activity.findViewById(R.id.pbLogin).getVisibility());
        assertFalse(dao.isUserLoggedIn());
        // A failed login stores no contract.
        assertNull(dao.getCurrentUserContract());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signInLaterRegistersALocalVehicleAndOpensTheMap() {
        StartScreenActivity activity = launch();
        view(activity, R.id.tvSignInLater).performClick();

        assertOpensMap(activity);
        UserVehicle car = dao.getActiveCar();
        // A set loggedOutUuid marks the vehicle as local to this device.
        assertNotNull(car.getLoggedOutUuid());
        assertEquals(58, car.getVehicleModel());
        // The default vehicle is model 58 with connector types 1 and 2.
        assertEquals(Arrays.asList(1, 2), car.getConnectorTypes());
        // A local vehicle is not sent to the backend.
        assertEquals(0, requests(USER_VEHICLE_POST));
        // the master data was loaded behind a progress dialog, closed when done
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.please_wait_data_loading), shadowOf(loading).getMessage());
        // The dialog is still the latest one, but it has been dismissed.
        assertFalse(loading.isShowing());
        assertFalse(dao.isUserLoggedIn());
        assertNotNull(dao.getMasterEtag());
    }

    @Test
    public void newUserLogInRegistersModel58OnTheBackendAndOpensTheMap() {
        StartScreenActivity activity = launch();
        // This user has no vehicle on the backend yet.
        type(activity, "newbie@charging-provider.example", "new-1234");
        activity.findViewById(R.id.btSignIn).performClick();

        assertOpensMap(activity);
        // Exactly one vehicle POST is sent, creating the default model 58 vehicle.
        assertEquals(1, requests(USER_VEHICLE_POST));
        UserVehicle car = dao.getActiveCar();
        assertNull(car.getLoggedOutUuid());
        // The id comes from the backend, which here hands out ids of 10000 or more, and the
        // vehicle has no local uuid.
        assertTrue(car.getId() >= 10000);
        assertEquals(58, car.getVehicleModel());
        assertEquals(Arrays.asList(1, 2), car.getConnectorTypes());
        assertEquals(1, dao.getUserVehicles().size());
    }

    @Test
    public void laterStartsRouteByLoginModeAndStoredState() throws Exception {
        // anonymous mode: never a form, the first start goes on to the vehicle and the map
        setLoginMode("anonymous");
        StartScreenActivity first = launch();
        assertOpensMap(first);
        assertNotNull(dao.getActiveCar().getLoggedOutUuid());
        // Recorded so the next start can be checked for not sending any request.
        int requestsSoFar = backend.requests().size();

        // optional login, repeat start with a car and master data: straight to the map
        setLoginMode("loginOptional");
        assertOpensMap(launch());
        // A repeat start with a stored car and master data sends no request at all.
        assertEquals(requestsSoFar, backend.requests().size());

        // mandatory login while logged out: the form, without "later"
        setLoginMode("login");
        StartScreenActivity mandatory = launch();
        awaitLoginForm(mandatory);
        assertFalse(view(mandatory, R.id.tvSignInLater).isShown());
    }

    @Test
    public void userStartedLogInShowsTheFormAndThenOnlyCloses() {
        // Marks the first start as done, so this launch counts as a repeat start.
        app.getPrefs().setFirstStart();
        // The intent from newIntent with these arguments gives the user-started login: the form
        // without "later" and, after login, only finishing.
        StartScreenActivity activity = launch(StartScreenActivity.newIntent(app, false, true));
        awaitLoginForm(activity);
        assertFalse(view(activity, R.id.tvSignInLater).isShown());

        type(activity, StandIn.DRIVER, StandIn.DRIVER_PW);
        activity.findViewById(R.id.btSignIn).performClick();
        StandIn.await(activity::isFinishing);
        // Nothing is started; the screen just finishes after storing the user's car and master
        // data.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(501, (int) dao.getActiveCar().getId());
        assertNotNull(dao.getMasterEtag());
    }

    @Test
    public void registerAndForgotPasswordLinksOpenTheBackendsPagesInTheWebScreen() {
        // Round-trips the stored backend settings through Gson so URL fields can be set without
        // setters, then stores the result back in prefs before launch.
        JsonObject stored = app.getGson().toJsonTree(app.getPrefs().getBackend()).getAsJsonObject();
        stored.addProperty("registerUrl", backend.baseUrl() + "pages/register");
        stored.addProperty("forgotPasswordUrl", backend.baseUrl() + "pages/forgot");
        app.getPrefs().setBackend(app.getGson().fromJson(stored, BrandingBackend.class));
        StartScreenActivity activity = launch();
        awaitLoginForm(activity);

        view(activity, R.id.tvRegisterNow).performClick();
        // Both links must point at the backend URLs stored above.
        assertWebScreen(nextStarted(activity), backend.baseUrl() + "pages/register", "Register");
        view(activity, R.id.tvForgotPassword).performClick();
        assertWebScreen(nextStarted(activity), backend.baseUrl() + "pages/forgot", "Forgot password?");
    }

    private void assertWebScreen(Intent intent, String url, String title) {
        assertEquals(A3WebActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the web screen from the started intent to check what it actually shows.
        A3WebActivity web = Robolectric.buildActivity(A3WebActivity.class, intent).setup().get();
        assertEquals(title, web.getSupportActionBar().getTitle());
        assertTrue((web.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The WebView is found inside the fragment tagged "tag_fragment", under
        // android.R.id.content.
        WebView page = web.getSupportFragmentManager().findFragmentByTag("tag_fragment").getView().findViewById(android.R.id.content);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // The page request carries a "Branding" header with the value "emobility".
        assertEquals("emobility", shadowOf(page).getLastAdditionalHttpHeaders().get("Branding"));
    }
}
