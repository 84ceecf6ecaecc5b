/*
 * Shows charging sites as clustered, selectable markers on a Google map, with a floating search
 * over sites and addresses, a bottom sheet or popup callout for the selected site, and tracking of
 * the user's position. onCreateView builds the views, the presenter and the map; once the map is
 * ready, the presenter's markers arrive in onMarkersLoaded, which replaces the shared markers map
 * and the cluster items. Location fixes come from the fused location client, which onStart
 * connects after the permission request; they feed the presenter and drive a one-time zoom to the
 * user and the nearest site. Selection goes through handleClusterItemClick and
 * setAllMarkersUnselected, which keep the selection flag on each item in step with marker icons,
 * z-index, bottom sheet and popup. Every camera move passes through animateCamera, so a locked
 * animation can block later moves.
 */
package com.tortedor.emobility.features.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.norvatix.a3utilities.A3Device;
import at.norvatix.a3utilities.A3Intent;
import at.norvatix.a3utilities.A3SoftInput;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.customui.FloatingSearchView;
import com.tortedor.emobility.features.charge.PreviewChargeActivity;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.features.map.bottomsheet.ChargePointsController;
import com.tortedor.emobility.features.map.vh.MapFragmentViewHolder;
import com.tortedor.emobility.features.payment.PaymentHandler;
import com.tortedor.emobility.features.qrcode.BarcodeCaptureActivity;
import com.tortedor.emobility.features.settings.DistanceUnit;
import com.tortedor.emobility.features.sitedetail.SiteDetailActivity;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.ConnectorType;
import com.tortedor.emobility.model.PaymentPollResponse;
import com.tortedor.emobility.model.PointState;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.model.VehicleData;
import com.tortedor.emobility.uiutil.ProductFlavorItemDecoration;
import com.tortedor.emobility.util.ChargePointExtensionsKt;
import com.tortedor.emobility.util.ConnectorMapper;
import com.tortedor.emobility.util.DistanceUtil;
import com.tortedor.emobility.util.ModelStringUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * The fragment registers itself as the presenter's view and as the listener for the location
 * client, the cluster manager, the search view and the search adapter, so all of these call back
 * into the shared fields below.
 */
public class MapFragment extends BaseFragment implements MapContract.View, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener , ClusterManager.OnClusterItemClickListener<EnioClusterItem>, FloatingSearchView.OnSearchListener, SearchItemAdapter.OnSearchClickListener, StateInfoProvider, FloatingSearchView.OnFocusChangeListener, DetailsClickHandler {


    /**
     * Zoom used by zoomToSite when a site is picked from the search results.
     */
    public static final int SITE_DEFAULT_ZOOM_LEVEL = 16;
    /**
     * Zoom used by onMyLocationClicked when centering on the last fix.
     */
    public static final int MY_LOCATION_DEFAULT_ZOOM = 15;
    /**
     * Zoom used when handleClusterItemClick is asked to move the map, as it is for the nearest
     * site after the first fix.
     */
    public static final int NEAREST_SIZE_ZOOM_LEVEL = 12;
    /**
     * Request code passed to startActivityForResult when the site detail is opened from the popup
     * callout.
     */
    private static final int DETAILS_CS = 5;
    /**
     * Selected markers get the highest z-index so they draw above all others; among unselected
     * markers, sites where loading is possible draw above the rest.
     */
    public static final int Z_INDEX_SELECTED = 3;
    public static final int Z_INDEX_UNSELECTED_LOADING_POSSIBLE = 2;
    public static final int Z_INDEX_UNSELECTED_LOADING_NOT_POSSIBLE = 1;

    /**
     * Applies the current color to the views in applyTint.
     */
    private BottomSheetTint tinter;


    /**
     * Created in onCreateView and null before it; notifyColorChanged checks for that.
     */
    private MapFragmentViewHolder mViews;


    /**
     * Keyed by site id, as markers.get(site.getId()) shows; the whole map is replaced in
     * onMarkersLoaded. Which site is selected is stored in the items themselves, through
     * isSelected.
     */
    private Map<Integer, EnioClusterItem> markers = new HashMap<>();


    /**
     * The cluster manager and the renderer are both created in the map-ready callback and stay
     * null until then.
     */
    private ClusterManager<EnioClusterItem> mClusterManager;
    private EnioClusterRenderer mRenderer;

    /**
     * Set only in the getMapAsync callback; onStart and onStateChanged touch it afterwards.
     */
    private GoogleMap map;
    /**
     * Built in onCreate, connected in onStart once the permission result arrives, and disconnected
     * in onStop.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Last fix received in onLocationChanged; null until the first fix, in which case the
     * my-location button does nothing and onMarkersLoaded skips the initial zoom.
     */
    private Location mLocation;
    /**
     * False until the permission request in onStart answers; distance texts and location requests
     * depend on it.
     */
    private boolean hasLocationPermission;

    private SearchItemAdapter mSearchResultsAdapter;

    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * True until the first zoom to both the user and the markers has happened. It is cleared in
     * onLocationChanged or onMarkersLoaded once markers are available.
     */
    private boolean firstTime = true;
    /**
     * Written only by zoomToUserAndMarkers when showMarker is true, then selected in its
     * onCompleted.
     */
    private EnioClusterItem mNearestClusterItem;


    /**
     * Location update interval in milliseconds, so 5000 gives one fix request every five seconds.
     */
    public static final int LOCATION_INTERVAL = 5000;


    /**
     * Recreated in every onCreateView with this fragment as its view.
     */
    private MapContract.Presenter mPresenter;
    /**
     * True while an animation started with interruptable=false is still running; animateCamera
     * drops any new update while it is set.
     */
    private boolean mUninterruptableCameraUpdateActive = false;

    // bottom map padding in dp while the bottom sheet is shown
    public static final int GOOGLE_LOGO_PADDING = 100;
    /**
     * The wrapper is the view returned from onCreateView; its move listener clears the selection
     * whenever the user drags the map.
     */
    public TouchableWrapper mTouchView;

    /**
     * Fraction of the screen width used as padding around the framed bounds; on a 1080 px wide
     * screen that is (int)(1080 * 0.25) = 270 px.
     */
    public static final double OFFSET_FROM_EDGES_OF_MAP_AFTER_ZOOM = 0.25;

    /**
     * Use this factory method to instantiate a new instance
     *
     * @return A new instance of fragment MapFragment.
     */

    public static MapFragment newInstance() {
        // No arguments are read back anywhere, so the bundle stays empty.
        Bundle args = new Bundle();

        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Starts a camera animation unless an uninterruptable one is still running, in which case the
     * new update is dropped rather than queued. Passing interruptable=false locks out every later
     * update until that animation finishes or is cancelled.
     */
    void animateCamera(CameraUpdate update, Boolean interruptable) {
        // Callers need map to be set already, as the map-ready callback does, because the else
        // branch calls map.animateCamera directly.
        if(mUninterruptableCameraUpdateActive) {
            Timber.i("AC Discarding the cameraUpdate because an uninterruptable update has not yet completed");
        }
        else {
            if(interruptable) Timber.i("AC Scheduling an interruptable cameraUpdate");
            else Timber.i("AC Scheduling an uninterruptable cameraUpdate");

            // make it uninterruptable if neccessary
            mUninterruptableCameraUpdateActive = !interruptable;
            // The flag is reset in onFinish, and in onCancel when the animation is cancelled, for
            // example by a user gesture, so later animateCamera calls are not discarded.
            map.animateCamera(update, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if(interruptable) Timber.i("AC An interruptable cameraUpdate completed");
                    else {
                        Timber.i("AC The uninterruptable cameraUpdate completed");
                        mUninterruptableCameraUpdateActive = false;
                    }
                }

                @Override
                public void onCancel() {
                    if (!interruptable) mUninterruptableCameraUpdateActive = false;
                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tinter = new BottomSheetTint();

        // Both callback roles go to this fragment; the client is only built here, and the
        // connection starts in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // Lets the fragment take part in the options menu of the host activity.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        Timber.d("onCreateView");
        super.onCreateView(inflater, container, bundle);


        // Runs every time the view is created, so a payment stored in the prefs resumes polling
        // after the fragment comes back.
        checkPendingTransaction();
        // A retained instance keeps fields such as markers, firstTime and hasZoomedToUser across
        // configuration changes, while the views are inflated again.
        setRetainInstance(true);


        View v = inflater.inflate(R.layout.fragment_map, container, false);


        // Parses the branding primary color string and paints the details button with it when the
        // layout contains that button.
        setBackgroundColorOnView(Color.parseColor(getApp().getBranding().getColors().getPrimaryColor()), v, R.id.details_station_button);

        // A new map fragment replaces whatever sits in the container on each view creation, so map
        // and cluster manager are rebuilt when the callback fires.
        final SupportMapFragment fragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.map, fragment).commit();


        mViews = new MapFragmentViewHolder(v);

        // The presenter is created before the map is ready; requestMarkers is only called from
        // places that run after the map exists, such as the callback below or onStart with a
        // non-null map.
        mPresenter = new MapPresenter(this, App.get());
        // Runs on the main thread once the map is ready; everything that needs map,
        // mClusterManager or mRenderer has to wait for this callback.
        fragment.getMapAsync(googleMap -> {
            Timber.d("Timing: map ready");
            map = googleMap;

            // The permission may have been granted before the map was ready, so the my-location
            // layer is turned on here as well as in onStart.
            if (hasLocationPermission) {
                // setMyLocationEnabled needs a runtime permission check; an early return here also
                // leaves the marker request and cluster setup below undone for this map.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);
            }

            // onMarkersLoaded uses mClusterManager and mRenderer, which are assigned a few lines
            // below, so the presenter's results must arrive after this callback has finished.
            mPresenter.requestMarkers();

            // The built-in toolbar and my-location button are off; the fragment has its own center
            // button instead.
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);

            // The cluster manager groups items with the custom algorithm and draws them through
            // the renderer; onMarkersLoaded fills it later.
            mClusterManager = new ClusterManager<>(getContext(), map);
            mClusterManager.setAlgorithm(new CustomClusteringAlgorithm<>());
            mRenderer = new EnioClusterRenderer(getContext(), map, mClusterManager);
            mClusterManager.setRenderer(mRenderer);


            // ClusterManager is a camera idle listener, so clusters are computed again whenever
            // the camera comes to rest.
            map.setOnCameraIdleListener(mClusterManager);
        });


        // Opening the left menu toggles the drawer, so the host activity must be a MainActivity
        // for this cast to work.
        mViews.vgFloatingSearch.setOnLeftMenuClickListener(new FloatingSearchView.OnLeftMenuClickListener() {
            @Override
            public void onMenuOpened() {
                Timber.d("onMenuOpened");
                ((MainActivity) getActivity()).toggleDrawer();
            }

            @Override
            public void onMenuClosed() {
                Timber.d("onMenuClosed");
            }
        });


        // The sheet starts hidden; setBottomSheetText collapses it to show a site, and
        // deselectSite hides it again.
        bottomSheetBehavior = BottomSheetBehavior.from(mViews.bottom_sheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // adjust the map padding depending on the state of the bottom sheet:
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(final View bottomSheet, final int newState) {
                // Lays the sheet out again on each state change so its content fits the new state.
                mViews.bottom_sheet.requestLayout();

                // A3Device.getPixelForDp converts the dp constant, so at a density of 2 the 100 dp
                // become 200 px of bottom padding.
                int padding = A3Device.getPixelForDp(getContext(), GOOGLE_LOGO_PADDING);
                // Without the sheet the map uses the full height; otherwise the bottom padding
                // keeps the map's content clear of the sheet.
                if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                    map.setPadding(0, 0, 0, 0);
                } else {
                    //set the map padding according to GOOGLE_LOGO_PADDING
                    map.setPadding(0, 0, 0, padding);
                }

            }

            @Override
            public void onSlide(final View bottomSheet, final float slideOffset) {
            }
        });


        // Branding feature flags decide which floating buttons exist; the hidden center button
        // stays INVISIBLE and keeps its layout space, while the hidden scan button below is GONE.
        if(getApp().getBranding().getFeatures().showUserLocationButtonOnMap()) {
            mViews.btnMapCenterPosition.setVisibility(View.VISIBLE);
            mViews.btnMapCenterPosition.setOnClickListener(v1 -> onMyLocationClicked());

        }
        else {
            mViews.btnMapCenterPosition.setVisibility(View.INVISIBLE);
        }

        // Tapping the map button only changes the tint of the two buttons.
        mViews.btShowMap.setOnClickListener(v12 -> activateMapButton());

        if(getApp().getBranding().getFeatures().showQRScan()) {
            mViews.btStartScan.setVisibility(View.VISIBLE);
            // The scan button is tinted active before the scanner starts; onResume tints the map
            // button active again when the fragment returns.
            mViews.btStartScan.setOnClickListener(v1 -> {
                MainActivity.logAnalyticsEvent("QR", "scan_click");

                activateScanButton();
                startActivity(new Intent(getContext(), BarcodeCaptureActivity.class));
            });
        }
        else {
            mViews.btStartScan.setVisibility(View.GONE);

        }

        // Tapping the sheet opens the site detail or the running charge, depending on what
        // handleClick finds.
        mViews.bottom_sheet.setOnClickListener(v1 -> handleClick());

        mViews.llRoute.setOnClickListener(v13 -> handleRouteClick());

        // Every change of the query starts a new presenter search with the new text, the same call
        // that a submitted search makes.
        mViews.vgFloatingSearch.setOnSearchListener(this);
        mViews.vgFloatingSearch.setOnQueryChangeListener((oldQuery, newQuery) -> onSearchAction(newQuery));

        // The fragment itself fills two of the adapter's constructor parameters; the tint color
        // comes from the current color in the prefs and is updated later by applyTint.
        mSearchResultsAdapter = new SearchItemAdapter(getApp(), getApp().getPrefs().getCurrentColor(), this, this);
        mViews.rvFloatingSearchResults.setAdapter(mSearchResultsAdapter);
        mViews.rvFloatingSearchResults.setLayoutManager(new LinearLayoutManager(getContext()));
        mViews.rvFloatingSearchResults.addItemDecoration(new ProductFlavorItemDecoration(getContext()));
        // Closing the keyboard or tapping outside ends the search, which leads to onFocusCleared.
        mViews.vgFloatingSearch.setCloseSearchOnKeyboardDismiss(true);
        mViews.vgFloatingSearch.setDismissOnOutsideClick(true);
        mViews.vgFloatingSearch.setOnFocusChangeListener(this);
        // Any change in scroll state hides the keyboard so the results list can be read.
        mViews.rvFloatingSearchResults.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //Hide keyboard while scrolling
                A3SoftInput.hide(getActivity());
            }
        });
        mViews.vgFloatingSearch.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mViews.vgFloatingSearch.setLeftActionIconColor(Color.parseColor(App.get().getBranding().getColors().getPrimaryColor()));

        // The tag holds the Site last shown in the bottom sheet; here it is only logged.
        Site s = (Site) mViews.bottom_sheet.getTag();
        if (s != null) {
            Timber.i("site: %s", s.toString());

        }

        // The controller field is initialized when the fragment is constructed, so its adapter
        // exists before this point.
        mViews.rvChargepoints.setLayoutManager(new LinearLayoutManager(getContext()));
        mViews.rvChargepoints.setAdapter(bottomsheetChargepointsController.getAdapter());

        // TouchableWrapper is needed to detect touch events on the map:
        mTouchView = new TouchableWrapper(getActivity());

        // A drag on the map clears the selection, which also closes the popup through
        // setAllMarkersUnselected.
        mTouchView.setMoveMapListener(() -> {
            Timber.d("onMoveMapListener");
            setAllMarkersUnselected();
        });

        // Add Fragment's layout to TouchableWrapper
        mTouchView.addView(v);
        // The wrapper fills the container as the layout does; without params it would wrap content.
        mTouchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // The wrapper, not the inflated layout, becomes the fragment's root view, so touch events
        // reach the move listener.
        return mTouchView;
    }

    /**
     * The visibility of the distance text is used as the mode switch: setBottomSheetText hides it
     * only for sites in CURRENTLY_LOADING, so VISIBLE means a normal site whose details are
     * opened.
     */
    @Override
    public void handleClick() {
        if (mViews.bottom_sheet_distance.getVisibility() == View.VISIBLE) {
            Timber.d("onClickLoadingState");
            final Intent intent = new Intent(getContext(), SiteDetailActivity.class);

            // The site comes from the sheet's tag, which setBottomSheetText sets before the sheet
            // is collapsed.
            final Site site = (Site) mViews.bottom_sheet.getTag();
            intent.putExtra("EXTRA_SITE_ID", site.getId());


            // The distance extra is added only with permission and a last known fix; the detail
            // screen then gets no distance.
            if (hasLocationPermission) {
                final LatLng gSite = new LatLng(site.getLocation().getLatitude(), site.getLocation().getLongitude());


                final Float dist = getDistanceInMeters(gSite);
                if (dist != null) {
                    intent.putExtra("EXTRA_DISTANCE", dist);
                }
            }

            startDetailView(intent, false);
        }
        else {
            // the site is currently loading
            Site site = (Site)mViews.bottom_sheet.getTag();
            if(site == null) {
                return;
            }
            // Looks up the newest running charge for this site in the local database.
            UserCharge userCharge = getApp().getDao().getLatestRunningUserChargeForSite(site);

            if (userCharge == null) {
                // no running charge for this site: reload the markers
                this.onDataUpdated();


            }
            else {
                // With a running charge the preview for its charge point opens instead of the site
                // detail.
                final Intent intent =  PreviewChargeActivity.newIntent(getContext(), userCharge.getChargePoint());
                startDetailView(intent, false);
            }

        }
    }

    /**
     * Reads the site from the sheet's tag and starts a routing intent to its coordinates, so a
     * site must have been shown before the route button is tapped.
     */
    private void handleRouteClick() {

        Site site = (Site)mViews.bottom_sheet.getTag();
        MainActivity.logAnalyticsEvent("route", "navigate");
        startActivity(A3Intent.newMapsRoutingIntent(site.getLocation().getLatitude(), site.getLocation().getLongitude()));
    }

    /**
     * Does nothing when the layout has no view with that id.
     */
    private void setBackgroundColorOnView(int color, View v, int viewId) {
        View buttonCircle = v.findViewById(viewId);
        if(buttonCircle != null) {
            buttonCircle.setBackgroundColor(color);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Timber.d("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onStart() {
        Timber.d("onStart");
        super.onStart();

        // request permission and connect the location client
        final RxPermissions rxPermissions = RxPermissions.getInstance(getContext());
        // Asks for fine location only; the subscriber gets true or false once the user or the
        // system has answered.
        Observable<Boolean> locationObservable = rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION);

        // The client is connected for either answer; onConnected then requests updates only when
        // permission was granted.
        locationObservable.subscribe(granted -> {
            hasLocationPermission = granted;
            // If the map is already ready, the my-location layer is turned on here; otherwise the
            // map-ready callback does it.
            if (map != null && hasLocationPermission) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);
            }
            mGoogleApiClient.connect();

        });


        // Markers are requested again on each start once a map exists; before that, the map-ready
        // callback makes the request.
        if(map != null) {
            mPresenter.requestMarkers();
        }

        // Colors may have changed while the fragment was stopped, so the tint is applied on every
        // start.
        applyTint();


    }

    @Override
    public void onStop() {
        Timber.d("onStop");


        // Disconnecting pairs with the connect in onStart, so location fixes arrive only between
        // onStart and onStop.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        super.onStop();
    }

    /**
     * With doTransition the address and heading views are shared with the next screen under the
     * names "address" and "name", which the target layout must use as transition names; both
     * callers here pass false.
     */
    private void startDetailView(final Intent intent, boolean doTransition) {
        if (doTransition) {
            final Pair<View, String> p1 = Pair.create((View) mViews.bottom_sheet_address, "address");
            final Pair<View, String> p2 = Pair.create((View) mViews.bottom_sheet_heading, "name");

            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(getActivity(), p1, p2);
            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * A payment kept in the prefs with an href is polled again through PaymentHandler, using the
     * active car and the stored payment type.
     */
    private void checkPendingTransaction() {
        PaymentPollResponse payment = getApp().getPrefs().getCurrentPayment();
        if((payment != null) && (payment.getHref() != null)) {
            // poll this payment
            Timber.d("resume payment poll!");
            PaymentHandler paymentHandler = new PaymentHandler();

            paymentHandler.handlePayment(payment.getHref(), payment.getUsername(), getApp().getApi(), getApp().getPrefs(), getContext(),  getApp().getGson(), getApp().getDao().getActiveCar(), payment.getPaymentType())
                    .subscribe(new Subscriber<PaymentPollResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                        }

                        @Override
                        public void onNext(PaymentPollResponse paymentPollResponse) {
                            // On AWAITINGPSP or EXPIRED the subscription ends and the stored
                            // payment is cleared, so it is not resumed on the next view creation;
                            // other statuses keep the poll running.
                            if (paymentPollResponse.getStatus() == PaymentPollResponse.PaymentStatus.AWAITINGPSP || paymentPollResponse.getStatus() == PaymentPollResponse.PaymentStatus.EXPIRED) {
                                unsubscribe();
                                getApp().getPrefs().setCurrentPayment(null);
                            }
                        }
                    });
        }
    }

    /**
     * The adapter is null before onCreateView and is tinted only when present; mViews must already
     * exist, as it does in onStart and after the check in notifyColorChanged.
     */
    private void applyTint() {
        int mainColor = getApp().getPrefs().getCurrentColor();
        if(mSearchResultsAdapter != null) {
            mSearchResultsAdapter.setTintColor(mainColor);
        }


        tinter.applyTint(getContext(), mViews, mainColor);

        // Clustering again lets the renderer redraw the markers with the new color.
        if(mClusterManager != null) mClusterManager.cluster();
    }




    /**
     * Runs once the client connected in onStart; a detached fragment has no context, so the client
     * is disconnected and no updates are requested.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // the context is null if the client connects while the fragment is no longer attached
        if (getContext() == null) {
            mGoogleApiClient.disconnect();
            return;
        }
        if (hasLocationPermission) {

            // High accuracy fixes are asked for every LOCATION_INTERVAL ms, that is every five
            // seconds.
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(LOCATION_INTERVAL);


            // check if permission has been granted
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {

                return;
            }
            // This fragment is the listener, so fixes arrive in onLocationChanged until onStop
            // disconnects the client.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Timber.d("GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Timber.d("GoogleApiClient connection has failed");
    }

    /**
     * Every fix updates mLocation and the presenter. Only the first fix that arrives while markers
     * are present triggers the combined zoom to the user and the markers, unless onMarkersLoaded
     * has already framed them around an earlier fix.
     */
    @Override
    public void onLocationChanged(Location location) {

        // Each fix is stored and passed on to the presenter before the first-time check, so later
        // fixes still update the presenter.
        this.mLocation = location;
        mPresenter.setLocation(new LatLng(location.getLatitude(), location.getLongitude()));

        // we only have to zoom to the user position the first time
        if (!firstTime) {
            return;
        }

        if (map != null) {
            // Markers and a fix both present: firstTime is cleared and the nearest site is
            // selected with showMarker=true, which zooms to it without allowing interruption.
            if (markers != null && !markers.isEmpty()) {
                // we have all the data at once, zoom to markers and user

                firstTime = false;

                zoomToUserAndMarkers(location, true);
            }
            else {

                // we don't have data yet, only zoom to user location but keep digesting events for later

                // check if we already zoomed to the user
                if (this.hasZoomedToUser) {
                    return;
                }
                else {
                    this.hasZoomedToUser = true;
                }
                // Both camera updates are interruptable, so neither is dropped; the second,
                // started right after the first, targets zoom 12 around the same point.
                animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13), true);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(12)
                        .build();


                animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), true);
            }
        }


}

    /**
     * Starts false and is set only in onLocationChanged; no shown code resets it.
     */
    private boolean hasZoomedToUser;

    /**
     * Finds the site nearest to the user and either selects it or zooms to bounds
     * containing the user location and that site.
     *
     * @param location the user location
     * @param showMarker whether the nearest site should be selected
     */
    private void zoomToUserAndMarkers(final Location location, final boolean showMarker) {

        // The builder collects the user position and, in onNext, the nearest site, so the bounds
        // always hold both points when built.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

        final LatLng centerPoint = new LatLng(location.getLatitude(), location.getLongitude());

        // force inclusion of user position
        builder.include(centerPoint);

        // With no markers nothing is sorted or framed, and the camera stays where it is.
        if(markers.values().isEmpty()) {
            return;
        }

        // only need the closest Site
        final Observable<List<EnioClusterItem>> markerSortedObservable = Observable.from(markers.values()).toSortedList(new DistanceSorter(centerPoint));
        // The items are sorted with a DistanceSorter built around the user point and only the
        // first one is taken; with no scheduler involved, onNext and onCompleted run synchronously
        // inside this call.
        markerSortedObservable
                .flatMap(Observable::from)
                .take(1)
                .subscribe(new Subscriber<EnioClusterItem>() {
                    @Override
                    public void onCompleted() {
                        // The stored nearest item is selected only when showMarker is true;
                        // otherwise the user and the nearest site are framed together.
                        if(showMarker && mNearestClusterItem != null) {
                            handleClusterItemClick(mNearestClusterItem, true);
                        }
                        else {
                            // compute the bounds around both location (site and user location)
                            final int width = getResources().getDisplayMetrics().widthPixels;
                            final int height = getResources().getDisplayMetrics().heightPixels;
                            final CameraUpdate cameraUpdate =
                                    CameraUpdateFactory.newLatLngBounds(
                                            builder.build(),
                                            width, height, (int) (width * OFFSET_FROM_EDGES_OF_MAP_AFTER_ZOOM)
                                    );

                            // set the camera
                            animateCamera(cameraUpdate, true);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                    }

                    @Override
                    public void onNext(EnioClusterItem marker) {
                        // include the nearest site in the bounds
                        builder.include(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
                        // The item is kept only when it is to be selected; a framing call leaves
                        // mNearestClusterItem as it was.
                        if(showMarker) {
                            mNearestClusterItem = marker;
                        }
                    }
                });
    }


    @Override
    public synchronized void onMarkersLoaded(Map<Integer, EnioClusterItem> enioClusterItems) {
        Timber.d("onMarkersLoaded");
        /* context null and destroyed fragment */
        if (getContext() == null) {
            return;
        }

        // The selected id is read from the old items before they are replaced, because the
        // selection flag lives on the items.
        Integer selectedMarkerId = getSelectedMarkerId();

        this.markers = enioClusterItems;


        // restore selection and open bottomsheet if neccessary
        if (selectedMarkerId != null) {
            // The selection is restored through the normal click path, which reopens the sheet or
            // popup and pans to the site; if the site is gone from the new data, the sheet is
            // hidden.
            EnioClusterItem selectedClusterItem = markers.get(selectedMarkerId);
            if (selectedClusterItem != null) {
                Timber.v("restore selected marker %s", selectedClusterItem.getSite().getName());
                onClusterItemClick(selectedClusterItem);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }

        // Renderer animation stays on only below 150 items: 149 markers animate, 150 do not.
        int numberOfMarkersToDisplay = enioClusterItems.size();
        // this is a good compromise to not have too much animation running in the renderer when loading many markers from the database
        mRenderer.setAnimation(numberOfMarkersToDisplay < 150);

        // remove current markers and loads the new ones with renderer
        mClusterManager.clearItems();
        mClusterManager.addItems(enioClusterItems.values());


        // Marker clicks go to the cluster manager, which sends single items to onClusterItemClick
        // and clusters to the cluster click listener.
        map.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterClickListener(new EnioOnClusterClickListener(mClusterManager, map));


        // Tapping empty map hides the sheet and clears the selection.
        map.setOnMapClickListener(latLng -> {
            Timber.d("onMapClicked: " + latLng.latitude + "/" + latLng.longitude);
            deselectSite();
        });

        mClusterManager.cluster();


        // The initial zoom to user and markers happens only when no selection is being restored.
        // In that case the nearest site is only framed, not selected, and later fixes do not
        // zoom again.
        if(mLocation != null && firstTime && selectedMarkerId == null) {
            // An empty result keeps firstTime true, so a later fix or load can still make the
            // initial zoom.
            firstTime = markers.isEmpty();
            zoomToUserAndMarkers(mLocation, false);
        }
    }

    /**
     * Clears every selection, which also closes the popup, and hides the sheet.
     */
    public void deselectSite() {
        setAllMarkersUnselected();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onSearchFinished(List<Site> siteList) {
        Timber.d("onSearchFinished: %d results", siteList.size());
        //update item adapter
        mSearchResultsAdapter.setSearchSites(siteList);
    }

    @Override
    public void onAddressSearchFinished(List<Address> addresses) {
        Timber.d("onAddressSearchFinished: %d results", addresses.size());
        mSearchResultsAdapter.setAddressesResults(addresses);
    }

    @Override
    public void onFavoriteSearchFinished(List<Site> siteList) {
        Timber.d("fonFavoriteSearchFinished: %d results", siteList.size());
        mSearchResultsAdapter.setFavoriteSites(siteList);
        // Favorites come back with the list scrolled to its top.
        mViews.rvFloatingSearchResults.getLayoutManager().scrollToPosition(0);
    }

    @Override
    public void onRecentSearchFinished(List<Site> siteList) {
        Timber.d("onRecentSearchFinished: %d results", siteList.size());
        // The reversal works in place on the list passed in, so the caller's list is changed too.
        Collections.reverse(siteList); //show latest search first
        mSearchResultsAdapter.setRecentSites(siteList);
    }

    /**
     * Finishes the host activity when the fragment is still attached.
     */
    @Override
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Collects the site of every current marker; the order follows the HashMap's values and is not
     * defined.
     */
    @Override
    public List<Site> getSites() {
        Collection<EnioClusterItem> markerValues = markers.values();
        List<Site> siteList = new ArrayList<>(markerValues.size());
        for (EnioClusterItem marker : markerValues) {
            siteList.add(marker.getSite());
        }
        return siteList;
    }

    /**
     * Returns the site id of the first selected item found, or null when nothing is selected or
     * markers is null.
     */
    public Integer getSelectedMarkerId() {
        if (markers == null) return null;
        final Collection<EnioClusterItem> markerValues = markers.values();

        // Find the first marker that is selected
        for (EnioClusterItem marker : markerValues) {
            if (marker.isSelected()) return marker.getSite().getId();
        }

        return null;

    }



    /**
     * Fills the sheet for one item, stores its site in the sheet's tag for handleClick and
     * handleRouteClick, and collapses the sheet so it shows.
     */
    private void setBottomSheetText(final EnioClusterItem enioClusterItem) {
        Timber.d("bottomSheet: %s", enioClusterItem.getSite().toString());
        mViews.bottom_sheet_heading.setText(enioClusterItem.getSite().getName());

        String address = ModelStringUtil.toUserReadableString(enioClusterItem.getSite().getAddress());
        Timber.v(address);
        mViews.bottom_sheet_address.setText(address);

        // add the distance if the user has granted the location permission
        String distance = "";
        // The distance stays an empty string without permission or without a last known fix;
        // otherwise it is formatted in metric units.
        if (hasLocationPermission) {
            final Float dist = getDistanceInMeters(enioClusterItem.getPosition());
            if (dist != null) {
                distance = DistanceUtil.getStringFromDistance(dist, getContext(), DistanceUnit.METRIC);
            }
        }

        mViews.bottom_sheet_distance.setText(distance);

        // set the bottom sheet state to collapsed
        mViews.bottom_sheet.setTag(enioClusterItem.getSite());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);





        // For a site in CURRENTLY_LOADING the car group replaces heading, distance and address;
        // the hidden distance is what handleClick later checks.
        if(enioClusterItem.siteState == SiteState.CURRENTLY_LOADING) {
            // if we know that loading process is currently ongoing for at least one station if the network is available:
            mViews.vgCarCurrentlyLoading.setVisibility(View.VISIBLE);
            mViews.bottom_sheet_heading.setVisibility(View.GONE);
            mViews.bottom_sheet_distance.setVisibility(View.GONE);
            mViews.bottom_sheet_address.setVisibility(View.GONE);

            // The active car and its vehicle data must exist here; their texts are set, while the
            // car image and both labels are made INVISIBLE and keep their space.
            UserVehicle vehicle = getApp().getDao().getActiveCar();
            VehicleData vehicleData = getApp().getDao().getVehicleFromUserVehicle(vehicle);
            mViews.tvCarBrand.setText(vehicleData.getManufacturer());
            mViews.tvCarModel.setText(vehicleData.getModel());

            mViews.ivCar.setVisibility(View.INVISIBLE);
            mViews.tvCarBrand.setVisibility(View.INVISIBLE);
            mViews.tvCarModel.setVisibility(View.INVISIBLE);
        }
        else {
            mViews.vgCarCurrentlyLoading.setVisibility(View.GONE);
            mViews.bottom_sheet_heading.setVisibility(View.VISIBLE);
            mViews.bottom_sheet_distance.setVisibility(View.VISIBLE);
            mViews.bottom_sheet_address.setVisibility(View.VISIBLE);
        }

        Site site = enioClusterItem.getSite();

        // The charge points come from the local database, and the site state from the presenter,
        // not from the item.
        List<ChargePoint> chargePoints = getApp().getDao().getChargePointsForSite(site);
        SiteState state = mPresenter.getSiteState(site);

        final Map<String, PointState> statusMap = ChargePointExtensionsKt.getStatusMap(chargePoints);



        Observable<ChargePoint> allCPs = Observable.from(chargePoints);
        // One row is kept per connector type and power pair; two points with the same connector
        // and 22.0 kW share the key made of both values and appear once.
        allCPs.distinct(chargePoint -> chargePoint.getConnectorType() + " / " +  chargePoint.getMaxSocketPower())
                .map(cp -> {
                    String mapKey = cp.getConnectorType() + " / " + cp.getMaxSocketPower();
                    // A CLOSED site or one where loading is not possible marks every row
                    // LOADING_NOT_POSSIBLE; otherwise the row takes the state found under its key
                    // in the status map.
                    PointState pointState = (state == SiteState.CLOSED || state == SiteState.LOADING_NOT_POSSIBLE) ? PointState.LOADING_NOT_POSSIBLE : statusMap.get(mapKey);
                    return new Pair<>(cp, pointState);
                })
                .toList()
                .subscribe(pairs -> {
                    Timber.d("Processing charge points");
                    bottomsheetChargepointsController.setItems(pairs);
                    bottomsheetChargepointsController.requestModelBuild();
                });

        // After 200 ms the sheet lays itself out again, so it fits the rows the controller has
        // built.
        mViews.bottom_sheet.postDelayed(mViews.bottom_sheet::requestLayout, 200);


    }

    /**
     * Returns the straight-line distance in meters from the last known fix, or null when location
     * permission is missing or no fix is available, as while the location client is disconnected.
     * It reads getLastLocation, not mLocation.
     */
    private Float getDistanceInMeters(LatLng gSite) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Location location = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
        if (location == null) { // no last known location available
            return null;
        }
        // distanceBetween writes the straight-line distance in meters into the first element of
        // the array.
        float[] dist = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), gSite.latitude, gSite.longitude, dist);
        return dist[0];
    }

    @Override
    public void onDataUpdated() {
        Timber.v("onDataUpdated");

        if(mPresenter != null) {
            // reload all markers
            mPresenter.requestMarkers();
        }

        super.onDataUpdated();
    }

    @Override
    public void notifyColorChanged() {

            if (mViews == null) {
                return;
            }

            applyTint();

            mPresenter.requestMarkers();
    }

    /**
     * A new filter reloads every marker through the presenter, which calls onMarkersLoaded again.
     */
    public void notifyFilterChanged() {
        mPresenter.requestMarkers();
    }


    @Override
    public boolean goBackIfPossible() {
        Timber.v("goBackIfPossible");
        if(mViews.vgFloatingSearch.isSearchBarFocused()) {
            Timber.v("consume back event!");
            mViews.vgFloatingSearch.setSearchFocused(false);
            return true;
        }
        else {
            return super.goBackIfPossible();
        }
    }


    @Override
    public boolean onClusterItemClick(EnioClusterItem item) {
        //Deselect all items and select the clicked one
        return handleClusterItemClick(item, false);
    }


    /**
     * Selects one item, moves the camera to it and shows its details; updateMapPosition=true zooms
     * to NEAREST_SIZE_ZOOM_LEVEL with an animation that blocks later moves until it ends.
     */
    private boolean handleClusterItemClick(final EnioClusterItem item, boolean updateMapPosition) {
        Timber.d("onClusterItemClick: %s", item.getSite().getName());
        MainActivity.logAnalyticsEvent("map", "pin_selected");

        // Clearing first keeps at most one item selected and closes any popup that is open.
        setAllMarkersUnselected();

        //Select the clicked item:
        item.setSelected(true);

        if (updateMapPosition) {
            animateCamera(CameraUpdateFactory.newLatLngZoom(item.getPosition(), NEAREST_SIZE_ZOOM_LEVEL), false);
        } else {
            // A plain tap pans to the item at the current zoom and can be interrupted by later
            // moves.
            animateCamera(CameraUpdateFactory.newLatLng(item.getPosition()), true);
        }

        // update the icon of the selected marker
        if(mRenderer.getMarker(item) != null) {
            mRenderer.getMarker(item).setIcon(mRenderer.getIcon(item));
            mRenderer.getMarker(item).setZIndex(Z_INDEX_SELECTED);
            mClusterManager.cluster();
        }

        // With the custom callout enabled the popup opens after 300 ms through a handler on the
        // calling thread; otherwise the bottom sheet shows the site.
        if (getApp().getBranding().getFeatures().showCustomCallout()) {
            // show popup
            Handler handler = new Handler();
            handler.postDelayed(() -> showPopupWindow(item), 300);
        } else {
            setBottomSheetText(item);
        }



        return false;
    }

    /**
     * Visits every item; those that are selected and have a rendered marker get their unselected
     * icon and a z-index by site state, and every item ends with its flag cleared.
     */
    public void setAllMarkersUnselected() {
        Timber.d("Pin state: setAllMarkersUnselected");
        for (EnioClusterItem marker : this.markers.values()) {
            if (marker.isSelected() && mRenderer.getMarker(marker) != null) {
                marker.setSelected(false);

                Marker markerToConfigure = mRenderer.getMarker(marker);
                // Sites where loading is possible stay above the other unselected markers.
                if (marker.siteState == SiteState.LOADING_POSSIBLE) {
                    markerToConfigure.setZIndex(Z_INDEX_UNSELECTED_LOADING_POSSIBLE);
                } else {
                    markerToConfigure.setZIndex(Z_INDEX_UNSELECTED_LOADING_NOT_POSSIBLE);
                }
                markerToConfigure.setIcon(mRenderer.getIcon(marker));
            }
            marker.setSelected(false);
        }

        // Every deselection also hides the popup callout.
        closePopupWindow();
    }


    @Override
    public void onSearchAction(String s) {
        mPresenter.searchSites(s);
    }



    // Needs to called programmatically
    public void requestSearchFocus() {
        mViews.vgFloatingSearch.setSearchFocused(true);
    }

    /**
     * Suggestion clicks are ignored; results are picked through the adapter callbacks below.
     */
    @Override
    public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

    }

    @Override
    public void onSiteClicked(Site site) {
        mViews.vgFloatingSearch.setSearchFocused(false);
        Timber.d("onSiteClicked: %s", site);
        zoomToSite(site);
        final EnioClusterItem enioClusterItem = markers.get(site.getId());
        if (enioClusterItem != null) onClusterItemClick(enioClusterItem);

    }

    @Override
    public void onAddressClicked(Address address) {
        LatLng adrLatLng = new LatLng(address.getLatitude(), address.getLongitude());
        // Addresses are shown at zoom 14 without selecting a marker.
        zoomToLatLng(adrLatLng, 14);
        mViews.vgFloatingSearch.setSearchFocused(false);
    }

    @Override
    public void onMyLocationClicked() {
        Timber.d("onMyLocationClicked");
        setAllMarkersUnselected();
        mViews.vgFloatingSearch.setSearchFocused(false);
        if(mLocation != null) {
            LatLng userLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            zoomToLatLng(userLatLng, MY_LOCATION_DEFAULT_ZOOM);
        }
    }

    /**
     * A site missing its location or either coordinate is skipped, with no camera move.
     */
    private void zoomToSite(Site site) {
        if (site.getLocation() == null || site.getLocation().getLatitude() == null || site.getLocation().getLongitude() == null) {
            return;
        }
        zoomToLatLng(new LatLng(site.getLocation().getLatitude(), site.getLocation().getLongitude()), SITE_DEFAULT_ZOOM_LEVEL);
    }

    /**
     * Every camera move made through this helper is interruptable.
     */
    private void zoomToLatLng(LatLng location, float zoomLevel){
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(location)
                .zoom(zoomLevel)
                .build();
        animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), true);
    }

    /**
     * Returns the state of the site's marker, or null when the site has no marker.
     */
    @Override
    public SiteState getState(Site site) {
        Timber.v("getState %s", site);
        EnioClusterItem matchingMarker = markers.get(site.getId());
        if (matchingMarker != null) {
            return matchingMarker.siteState;
        }
        return null;
    }

    @Override
    public String getDistance(Site site) {
        EnioClusterItem matchingMarker = markers.get(site.getId());
        if (matchingMarker != null && hasLocationPermission) {
            final Float dist = getDistanceInMeters(matchingMarker.getPosition());
            if (dist == null) return "";
            return DistanceUtil.getStringFromDistance(dist, getContext(), DistanceUnit.METRIC);
        }

        return "";
    }


    @Override
    public void onFocus() {
        Timber.d("onFocus");
        setAllMarkersUnselected();
        mSearchResultsAdapter.clear();
        mViews.vgFloatingSearch.setSearchHint(mViews.vgFloatingSearch.getResources().getString(R.string.map_searchbar_placeholder));
        mViews.bottom_sheet.setVisibility(View.GONE);
        mViews.rvFloatingSearchResults.setVisibility(View.VISIBLE);
        onSearchAction("");
    }

    @Override
    public void onFocusCleared() {
        Timber.d("onFocusCleared");
        mPresenter.stopSearch();
        mViews.vgFloatingSearch.clearQuery();
        mViews.vgFloatingSearch.clearSuggestions();
        mViews.vgFloatingSearch.setSearchHint(mViews.vgFloatingSearch.getResources().getString(R.string.map_searchbar_placeholder));
        mSearchResultsAdapter.clear();
        mViews.bottom_sheet.setVisibility(View.VISIBLE);
        mViews.rvFloatingSearchResults.setVisibility(View.GONE);


    }

    public void onDrawerClosed() {
        // Closes the left menu without animation once the drawer is closed.
        mViews.vgFloatingSearch.closeMenu(false);

    }

    public void closePopupWindow() {
        Timber.d("closePopupWindow");
        mViews.marker_popup.setVisibility(View.GONE);
    }


    /**
     * Fills and shows the popup for one item; the pin color depends on whether loading is possible
     * or ongoing and tints the name, the plug info and the divider.
     */
    private void showPopupWindow(EnioClusterItem enioClusterItem) {

        Timber.d("showPopupWindow");

        final Site site = enioClusterItem.getSite();

        int pinColor;
        if (enioClusterItem.siteState == SiteState.LOADING_POSSIBLE || enioClusterItem.siteState == SiteState.CURRENTLY_LOADING) {
            pinColor = Color.parseColor(getApp().getBranding().getColors().getPinColor().getUnselectedChargeYes().getOuter());
        } else {
            pinColor = Color.parseColor(getApp().getBranding().getColors().getPinColor().getUnselectedChargeNo().getOuter());
        }


        // plug status & max loading power
        if(getApp().getBranding().getFeatures().showPlugInCallout()) {
            // Builds a map from connector type id to connector type, read synchronously with
            // toBlocking().single().
            Map<Integer, ConnectorType> integerConnectorTypeMap = Observable.from(getApp().getDao().getConnectorTypes()).toMap(new Func1<ConnectorType, Integer>() {
                @Override
                public Integer call(ConnectorType connectorType) {
                    return connectorType.getId();
                }
            }, new Func1<ConnectorType, ConnectorType>() {
                @Override
                public ConnectorType call(ConnectorType connectorType) {
                    return connectorType;
                }
            }).toBlocking().single();

            mViews.plug_info.setTextColor(pinColor);
            mViews.plug_type_icon.setColorFilter(pinColor);
            // The icon follows the connector type of the first charge point; a site without charge
            // points gets the default plug icon.
            if (getApp().getDao().getChargePointsForSite(site).size() != 0) {
                Timber.d(String.valueOf(getApp().getDao().getChargePointsForSite(site).get(0).getConnectorType()));
                ConnectorType connectorType = integerConnectorTypeMap.get(getApp().getDao().getChargePointsForSite(site).get(0).getConnectorType());
                int iconForPlugType = ConnectorMapper.getIconForConnector(connectorType);
                mViews.plug_type_icon.setImageResource(iconForPlugType);
            } else {
                mViews.plug_type_icon.setImageResource(R.drawable.ic_plug_type2);
            }

            // Shows the highest socket power among the site's points; with 11.0 and 22.0 kW the
            // text shows 22.0, and with no points it is formatted with null.
            if (getApp().getDao().getChargePointsForSite(site).size() != 0) {
                Timber.d(String.valueOf(getApp().getDao().getChargePointsForSite(site).get(0).getMaxSocketPower()));
                double power = 0.0;
                List<ChargePoint> chargePointsForSite = getApp().getDao().getChargePointsForSite(site);
                for (ChargePoint chargePoint : chargePointsForSite) {
                    power = Math.max(power, chargePoint.getMaxSocketPower());
                }
                mViews.plug_info.setText(getActivity().getString(R.string.max_loading_power, power));
            } else {
                mViews.plug_info.setText(getActivity().getString(R.string.max_loading_power, (Double) null));
            }

            mViews.plug_label.setVisibility(View.VISIBLE);
            // set pin color as divider color:
            mViews.plug_label_divider.setVisibility(View.VISIBLE);
            mViews.plug_label_divider.setBackgroundColor(pinColor);

        }
        else {
            mViews.plug_label.setVisibility(View.GONE);
            mViews.plug_label_divider.setVisibility(View.GONE);
        }
        // set site name:
        mViews.site_name.setTextColor(pinColor);
        mViews.site_name.setText(site.getName());



        // The distance text is set only when a distance is known; otherwise the view keeps its
        // earlier text.
        if (hasLocationPermission) {
            final LatLng gSite = new LatLng(site.getLocation().getLatitude(), site.getLocation().getLongitude());


            final Float dist = getDistanceInMeters(gSite);
            if (dist != null) {
                mViews.site_info.setText(ModelStringUtil.getStringFromDistance(dist, getContext()));
            }
        }
        // Opens the site detail for a result with request code DETAILS_CS, with the animation
        // turned off both by the intent flag and by overridePendingTransition.
        mViews.vgMarkerPopup.setOnClickListener(view -> {
            final Intent intent = new Intent(getContext(), SiteDetailActivity.class);
            intent.putExtra("EXTRA_SITE_ID", site.getId());

            if (hasLocationPermission) {
                final LatLng gSite = new LatLng(site.getLocation().getLatitude(), site.getLocation().getLongitude());

                final Float dist = getDistanceInMeters(gSite);
                if (dist != null) {
                    intent.putExtra("EXTRA_DISTANCE", dist);
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getActivity().startActivityForResult(intent, DETAILS_CS);
            getActivity().overridePendingTransition(0, 0);
        });

        // finally display the popup view
        mViews.marker_popup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        activateMapButton();
    }

    /**
     * The two buttons act as a pair: one takes the primary color, the other the unselected
     * no-charge pin color.
     */
    private void activateScanButton() {
        activateButton(mViews.btStartScan);
        deactivateButton(mViews.btShowMap);
    }
    private void activateMapButton() {
        activateButton(mViews.btShowMap);
        deactivateButton(mViews.btStartScan);
    }

    private void activateButton(ImageView imgView) {

        tintButton(imgView, Color.parseColor(getApp().getBranding().getColors().getPrimaryColor()));
    }
    private void deactivateButton(ImageView imgView) {
        tintButton(imgView, Color.parseColor(getApp().getBranding().getColors().getPinColor().getUnselectedChargeNo().getOuter()));
    }

    private void tintButton(ImageView imgView, int color) {
        imgView.setColorFilter(color);
    }


    @Override
    public boolean isSearchActive() {
        return !mViews.vgFloatingSearch.getSearchText().isEmpty();
    }

    /**
     * Initialized when the fragment is constructed with the fragment itself, so onCreateView and
     * setBottomSheetText can use it at once.
     */
    ChargePointsController bottomsheetChargepointsController = new ChargePointsController(this);
}
