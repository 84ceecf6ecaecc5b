/*
 * Hosts the main map screen, with a left navigation drawer showing the user, the active charge and
 * menu entries, and a locked right drawer holding a FilterFragment. onCreate builds the views and
 * fragments, and onStart refreshes the drawer from the Dao. While the activity is started, onStart
 * also begins a periodic broadcast to UpdateReceiver, and onStop ends it. Drawer clicks open
 * filter, account, support and settings screens, and the account and filter results come back
 * through onActivityResult. Logout clears the stored credentials and master data and then reloads
 * master data behind a non-cancelable progress dialog.
 */
package com.tortedor.emobility.features.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.BaseActivity;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.customui.RoundedDrawable;
import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.datafetch.UpdateReceiver;
import com.tortedor.emobility.features.charge.PreviewChargeActivity;
import com.tortedor.emobility.features.drawer.DrawerListAdapter;
import com.tortedor.emobility.features.drawer.OnDrawerClickedListener;
import com.tortedor.emobility.features.filter.FilterActivity;
import com.tortedor.emobility.features.filter.FilterFragment;
import com.tortedor.emobility.features.main.vh.MainActivityViewHolder;
import com.tortedor.emobility.features.map.MapFragment;
import com.tortedor.emobility.features.myaccount.MyAccountActivity;
import com.tortedor.emobility.features.settings.SettingsActivity;
import com.tortedor.emobility.features.startscreen.StartScreenActivity;
import com.tortedor.emobility.features.support.SupportActivity;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargeStatus;
import com.tortedor.emobility.model.Resource;
import com.tortedor.emobility.model.ResourceContainer;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.model.UserData;
import com.tortedor.emobility.model.UserVehicle;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnDrawerClickedListener, DrawerLayout.DrawerListener {

    /**
     * Request codes that onActivityResult uses to tell the account result from the filter result;
     * any other code is only logged as a warning.
     */
    private static final int REQUEST_ACCOUNT = 2;
    private static final int REQUEST_FILTER = 1;
    /**
     * Boolean extra that the account screen's result Intent sets to true to ask this activity to
     * log out.
     */
    public static final String EXTRA_LOGOUT = "logout";
    private FilterFragment filterFragment;
    private ProgressDialog loadingDialog;
    private DrawerListAdapter mDrawerAdapter;
    private MainActivityViewHolder mViews;
    /**
     * Static and not assigned in this class; logAnalyticsEvent does nothing while it is null.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Held only between onStart and onStop so the polling interval can be unsubscribed; null while
     * stopped.
     */
    private Subscription pollingSub;

    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The close button for the right menu is optional in the layout, so its branding
        // background is only applied when the view exists.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);

        View v = findViewById(R.id.close_right_menu);
        if (v != null) {
            v.setBackgroundColor(Color.parseColor(getApp().getBranding().getColors().getPrimaryColor()));
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setShowHideAnimationEnabled(false);
        // The action bar is still installed so the drawer toggle can sync with the toolbar, but it
        // is hidden from the start.
        getSupportActionBar().hide();
        getSupportActionBar().setElevation(0);

        mViews = new MainActivityViewHolder(this);

        // The drawer list is laid out without vertical scrolling of its own.
        mViews.drawer_list_view.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter must exist before checkLoginState, which calls setLoggedInState or
        // setLoggedOutState on it.
        mDrawerAdapter = new DrawerListAdapter(getApp(), this, this);
        checkLoginState();
        mViews.drawer_list_view.setAdapter(mDrawerAdapter);

        // First run -> add the map fragment
        // Not first run -> Android does it for us
        if (savedInstanceState == null) {
            MapFragment fragment = MapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }

        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mViews.drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The right drawer cannot be swiped open; it can only be opened from code and is closed by
        // the close_right_menu button.
        mViews.drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mViews.right_nav_drawer_view);
        mViews.close_right_menu.setOnClickListener(view -> mViews.drawer_layout.closeDrawer(mViews.right_nav_drawer_view));

        // Every onCreate puts in a new filter fragment, replacing the one the framework restores
        // after recreation, and a new instance replaces it each time a drawer closes.
        filterFragment = FilterFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.right_menu_fragment, filterFragment)
                .commit();

        // Both the toggle and this activity listen to the same DrawerLayout: the toggle keeps the
        // home icon in sync, and this class refreshes data on open and close.
        mViews.drawer_layout.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toggle.syncState();
        mViews.drawer_layout.addDrawerListener(this);

        mViews.btLogout.setOnClickListener((View view) -> logout());

        // prompt for a Google Play services install or update if needed
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

        // The header car image is made INVISIBLE rather than GONE, so it still takes space and
        // gets measured, which the layout listener below depends on.
        mViews.ivDrawerHeaderBackground.setVisibility(App.get().getBranding().getFeatures().getCommon().showCarImages() ? View.VISIBLE : View.INVISIBLE);

        // The header image has no height until the first layout pass, so the loading pill is sized
        // from a global layout callback.
        final ViewTreeObserver viewTreeObserver = mViews.ivDrawerHeaderBackground.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mViews.ivDrawerHeaderBackground.getMeasuredHeight();

                // Layout passes that report height 0 are ignored and the listener stays
                // registered; the first positive height sizes the pill once and removes the
                // listener.
                if (height > 0) {
                    // Removing a listener from a ViewTreeObserver that is no longer alive throws
                    // IllegalStateException, hence the check. The observer taken in onCreate dies
                    // when the view is attached, so the view's current one holds the listener.
                    if (mViews.ivDrawerHeaderBackground.getViewTreeObserver().isAlive()) {
                        mViews.ivDrawerHeaderBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    setLoadingPillSize(height);
                }
            }
        });
    }
    /**
     * Scales the loading-state bitmap to a pill whose height is the header height divided by 2.4,
     * keeping the bitmap's aspect ratio, and applies that size to the pill background, its border
     * and the currently-loading view. Example: height 240 gives targetHeight 100; a 200x50 bitmap
     * gives percentage 0.5 and targetWidth 400.
     */
    private void setLoadingPillSize(final int height) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_loading_state);
        final int targetHeight = Math.round(height / 2.4f);
        float percentage = (1.0f * bitmap.getHeight()) / targetHeight;
        final int targetWidth = Math.round(bitmap.getWidth() / percentage);

        // A header height of 1 rounds targetHeight to 0, which makes percentage infinite and
        // targetWidth 0, so tiny heights return here and the pill is left unchanged.
        if (targetWidth <= 0 || targetHeight <= 0) {
            return;
        }
        final int radius = Math.round(App.get().getResources().getDimension(R.dimen.drawer_loading_radius));
        bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);


        mViews.vwDrawerHeaderLoadingAtStationBackgroundImage.setBackground(new RoundedDrawable(bitmap, radius));
        mViews.vwDrawerHeaderLoadingAtStationBackgroundImage.setLayoutParams(new FrameLayout.LayoutParams(targetWidth, targetHeight));
        mViews.vwDrawerHeaderLoadingAtStationBackgroundImageBorder.setLayoutParams(new FrameLayout.LayoutParams(targetWidth, targetHeight));
        mViews.vwDrawerHeaderLoadingAtStationBackground.setVisibility(App.get().getBranding().getFeatures().getCommon().showCarImages() ? View.VISIBLE : View.GONE);
        // The existing layout params are changed in place rather than replaced.
        ViewGroup.LayoutParams layoutParams = mViews.car_currently_loading_view.getLayoutParams();
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
    }

    /**
     * Syncs the drawer header, the adapter and the logout button with the Dao's login state; it
     * also re-enables the logout button, which logout disables.
     */
    private void checkLoginState() {
        mViews.btLogout.setEnabled(true);
        Dao dao = getApp().getDao();

        if (dao.isUserLoggedIn()) {
            Timber.i("user logged in");
            String mail = dao.getUserName();
            UserData userData = dao.getUserData(mail);

            // With no stored UserData, the name and email text views keep whatever they showed
            // before.
            if (userData != null) {
                // Missing name parts become empty strings, so name "Ann" with no surname shows
                // "Ann " and both missing shows a single space.
                String firstName = userData.getName() == null ? "" : userData.getName();
                String lastName = userData.getSurname() == null ? "" : userData.getSurname();

                mViews.tvDrawerHeaderUserName.setText(firstName + " " + lastName);
                mViews.tvDrawerHeaderUserEmail.setText(mail);
            }

            mDrawerAdapter.setLoggedInState(dao.getUserName());
            mViews.btLogout.setVisibility(View.VISIBLE);
        } else {
            mViews.tvDrawerHeaderUserName.setText("");
            mViews.tvDrawerHeaderUserEmail.setText("");
            mDrawerAdapter.setLoggedOutState();
            mViews.btLogout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the "currently loading" card only when the Dao reports a charge for the active car,
     * filling in the station name from the charge box's parent site. Tapping the card opens the
     * charge preview for that charge point.
     */
    public void setupActiveCar() {
        UserVehicle userVehicle = getApp().getDao().getActiveCar();
        final UserCharge userCharge = getApp().getDao().getChargingState(userVehicle);

        if (userCharge == null) {
            mViews.car_currently_loading_view.setVisibility(View.GONE);
        } else {
            mViews.car_currently_loading_view.setVisibility(View.VISIBLE);
            final ChargeBox chargeBox = getApp().getDao().getChargeBox(userCharge.getChargeBox());
            final Site site = getApp().getDao().getSite(chargeBox.getParentSite());
            mViews.car_currently_loading_view.setOnClickListener(v -> startActivity(PreviewChargeActivity.newIntent(this, userCharge.getChargePoint())));
            mViews.tvDrawerHeaderStationName.setText(site.getName());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Menu selections only close the left drawer; drawer entries are handled through the
        // OnDrawerClickedListener callbacks below.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void toggleDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);


        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Logs an analytics event named after the screen, with the category and, when given, the value
     * as bundle parameters.
     */
    public static void logAnalyticsEvent(@NonNull String item_category, @NonNull String screen) {
        logAnalyticsEvent(item_category, screen, null);
    }
            public static void logAnalyticsEvent(@NonNull String item_category, @NonNull String screen,
                                                 @Nullable String value) {
                if (mFirebaseAnalytics != null) {
                    Timber.i("logAnalyticsEvent: category %s, label %s, value %s", item_category, screen, value);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
                    if (value != null) {
                        bundle.putString(FirebaseAnalytics.Param.VALUE, value);
                    }
                    mFirebaseAnalytics.logEvent(screen, bundle);
                }
            }

    /**
     * Refreshes the active charge, car list and login state before passing on to the base class.
     * It is also called from the filter result and from every drawer close.
     */
    @Override
    protected void onDataUpdated() {
        Timber.i("onDataUpdate");
        setupActiveCar();
        setupUserCarList();
        checkLoginState();
        super.onDataUpdated();
    }

    /**
     * Re-applies the tint and tells every attached BaseFragment that the colours changed; other
     * fragment types are skipped.
     */
    @Override
    public void onColorSchemaChanged() {
        applyTint();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments == null) {
            return;
        }

        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.notifyColorChanged();
            }
        }
    }

    /**
     * Back handling goes in order: close the open left drawer first, then, with no back stack,
     * deselect a selected map marker, and only then fall back to the default behaviour. With a
     * back stack, it pops one entry and refreshes the tint and car views.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();

            if (fragmentManager.getBackStackEntryCount() == 0) {
                MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

                if (mapFragment.getSelectedMarkerId() != null) {
                    mapFragment.deselectSite();
                } else {
                    super.onBackPressed();
                }
            } else {
                fragmentManager.popBackStack();
                applyTint();
                setupUserCarList();
                setupActiveCar();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // prompt for a Google Play services install or update if needed
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

        // With no master-data ETag stored, the activity hands over to the start screen and
        // finishes itself instead of showing the map.
        if (getApp().getDao().getMasterEtag() == null) {
            startActivity(StartScreenActivity.newIntent(this, false, false));
            finish();
        }
    }

    @Override
    public void onStart() {
        // The UI is refreshed from the Dao first, then polling starts.
        super.onStart();
        applyTint();
        setupActiveCar();
        setupUserCarList();
        checkLoginState();

        Timber.i("start polling for updates");
        // interval(0, n, SECONDS) fires immediately and then every n seconds from the branding's
        // master-data polling interval. Each tick sends an explicit broadcast to UpdateReceiver.
        pollingSub = Observable.interval(0,
                getApp().getBranding().getData().getPollingInterval().getIntervalUpdateMasterDataSeconds(),
                TimeUnit.SECONDS)
        .subscribe(tick -> {
            Timber.i("send UpdateReceiver broadcast");
            sendBroadcast(new Intent(getApplication(), UpdateReceiver.class));
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        Timber.i("stop polling for updates");
        // Unsubscribing here pairs with the subscribe in onStart, so no broadcasts are sent while
        // the activity is stopped.
        if (pollingSub != null) {
            pollingSub.unsubscribe();
            pollingSub = null;
        }
    }

    private void setupUserCarList() {
    }

    public void applyTint() {
        // Only logs the current preference colour as hex.
        Timber.i("tintColor %s", Integer.toHexString(getApp().getPrefs().getCurrentColor()));
    }

    @Override
    public void onFilterClicked() {
        // Opens the filter screen for a result and then toggles the left drawer, closing it since
        // the click came from the open drawer.
        logAnalyticsEvent("screenview", "filter");

        Intent filterIntent = new Intent(this, FilterActivity.class);
        startActivityForResult(filterIntent, REQUEST_FILTER);
        toggleDrawer();
    }

    /**
     * Logged-in users get the account screen for a result, which may ask for logout. Logged-out
     * users go to the start screen, except while the active car's charge is RUNNING, which shows a
     * toast instead.
     */
    @Override
    public void onAccountClicked() {
        logAnalyticsEvent("screenview", "contact");
        boolean loggedIn = getApp().getDao().isUserLoggedIn();

        if (loggedIn) {
            Intent intent = new Intent(this, MyAccountActivity.class);
            startActivityForResult(intent, REQUEST_ACCOUNT);
        } else {
            // The status is null when the active car has no charge, which counts as not running.
            final ChargeStatus chargingState = getApp().getDao().getChargingState(getApp().getDao().getActiveCar()) != null ? getApp().getDao().getChargingState(getApp().getDao().getActiveCar()).getStatus() : null;

            if (chargingState == ChargeStatus.RUNNING) {
                Toast.makeText(MainActivity.this, R.string.cannot_login_while_charging, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(StartScreenActivity.newIntent(this, false, true));
        }
    }

    @Override
    public void onSupportClicked() {
        Intent supportIntent = new Intent(this, SupportActivity.class);
        startActivity(supportIntent);
    }

    @Override
    public void onSettingsClicked() {
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ACCOUNT:
                Timber.i("on log out");
                // A null result Intent, for example after backing out of the account screen,
                // counts as no logout request.
                boolean wantLogout = data != null && data.getBooleanExtra(EXTRA_LOGOUT, false);
                if (wantLogout) {
                    logout();
                }
                break;

            case REQUEST_FILTER:
                Timber.i("on filter update");
                // After the filter screen returns, the map re-reads the filter and the drawer data
                // is refreshed, whatever the result code.
                MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
                mapFragment.notifyFilterChanged();
                onDataUpdated();
                break;

            default:
                Timber.w("unknown request code %d", requestCode);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fires for either drawer; it refreshes the active-charge card so it is current whenever a
     * drawer opens.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        setupActiveCar();
    }

    /**
     * Fires when either drawer closes. It notifies the map, swaps in a new FilterFragment so the
     * right menu starts fresh, and then refreshes all drawer data.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof MapFragment) {
                MapFragment mapFragment = (MapFragment) fragment;

                mapFragment.onDrawerClosed();
            }
        }
        filterFragment = FilterFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.right_menu_fragment, filterFragment)
                .commit();
        onDataUpdated();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Logout is refused with a toast while the active car's charge is RUNNING. Otherwise it clears
     * the credentials, creates a new API, deletes master data and reloads it with a
     * MasterDataLoader built on that new API.
     */
    private void logout() {
        Timber.d("logout");
        // Disabled to block repeated taps; a refused logout enables it again at once, otherwise
        // checkLoginState does.
        mViews.btLogout.setEnabled(false);
        final App app = App.get();
        final Dao dao = app.getDao();

        final ChargeStatus chargingState = dao.getChargingState(dao.getActiveCar()) != null ? dao.getChargingState(dao.getActiveCar()).getStatus() : null;

        if (chargingState == ChargeStatus.RUNNING) {
            Toast.makeText(MainActivity.this, R.string.cannot_logout_while_charging, Toast.LENGTH_LONG).show();
            mViews.btLogout.setEnabled(true);
            return;
        }

        setLoading(true);
        dao.setUsername(null);
        dao.setUserpassword(null);
        // createNewApi must run before the loader is built, because app.getApi() is read when the
        // loader is constructed.
        app.createNewApi();
        dao.deleteMasterData();
        MasterDataLoader masterDataLoader = new MasterDataLoader(app, app.getApi());

        masterDataLoader.load()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResourceContainer<? extends Resource>>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("onComplete load masterdata");
                        // After reload, the first vehicle in the Dao's list becomes the active
                        // car; an empty list leaves the active car unchanged.
                        if (!dao.getUserVehicles().isEmpty()) {
                            dao.setActiveCar(dao.getUserVehicles().get(0));
                        }
                        setLoading(false);
                        // Only a successful reload closes the left drawer; on error the dialog is
                        // hidden and the drawer stays open.
                        mViews.drawer_layout.closeDrawer(GravityCompat.START);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        setLoading(false);
                    }

                    @Override
                    public void onNext(ResourceContainer<? extends Resource> resourceContainer) {
                        //Resources container is not interesting for us
                    }
                });
    }

    /**
     * Shows a single non-cancelable progress dialog: a call with true while the dialog is showing
     * does nothing, and a call with false cancels the dialog and drops the reference so the next
     * true creates a new one.
     */
    public void setLoading(boolean isLoading) {
        Timber.d("setLoading %b", isLoading);
        if (isLoading) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getString(R.string.please_wait_data_loading));
                loadingDialog.show();
                Timber.d("show dialog");
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }
    }
}
