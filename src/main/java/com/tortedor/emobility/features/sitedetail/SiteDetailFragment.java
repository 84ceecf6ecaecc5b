/*
 * Shows the detail screen for one site: it reads the site id, optional distance and QR flag from
 * its arguments, loads the site from the DAO and fills the header, texts and action buttons. The
 * header is a map, an advert or the site image, chosen from the branding header type and the
 * site's advert. Data flows in a chain: requestSiteState leads to onSiteStateLoaded, which calls
 * requestChargePoints, which ends in onChargePointsLoaded building the list adapter; onDataUpdated
 * restarts the chain. A click listener with its own state animates the description open and
 * closed, and the options menu offers a QR scan action.
 */
package com.tortedor.emobility.features.sitedetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import at.norvatix.a3utilities.A3Intent;
import at.norvatix.activities.A3WebActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.features.charge.PreviewChargeActivity;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.features.qrcode.BarcodeCaptureActivity;
import com.tortedor.emobility.features.settings.DistanceUnit;
import com.tortedor.emobility.features.sitedetail.vh.SiteDetailFragmentViewHolder;
import com.tortedor.emobility.model.Advert;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.PointState;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;
import com.tortedor.emobility.model.branding.BrandingCharge;
import com.tortedor.emobility.model.branding.BrandingFeatureSiteDetail;
import com.tortedor.emobility.util.DistanceUtil;
import com.tortedor.emobility.util.ModelStringUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import timber.log.Timber;

public class SiteDetailFragment extends BaseFragment implements SiteDetailContract.View, SiteDetailPointsAdapter.OnChargePointClickListener {

    /**
     * Milliseconds shared by the description height animation and the expand icon's level
     * animation, so both finish together.
     */
    public static final int ANIMATION_DURATION = 300;
    // --------------------------------------------------
    //
    // region Constants
    //
    // --------------------------------------------------
    private static final String ARG_SITE_ID = "ARG_SITE_ID";
    private static final String ARG_DISTANCE = "ARG_DISTANCE";
    private static final String ARG_SHOW_QR_SCAN = "ARG_QR_SCAN";

    // --------------------------------------------------
    //
    // region Members
    //
    // --------------------------------------------------
    private static final int RIGHT = 2;
    private Site mSite;
    /**
     * Stays null when no distance was passed; only then is the distance label left untouched.
     */
    private Float mDistance;
    private boolean mShowQrScan;
    private SiteDetailFragmentViewHolder mViews;
    /**
     * Created in onCreateView together with mSite, from the fragment arguments.
     */
    private SiteDetailContract.Presenter presenter;

    // --------------------------------------------------
    //
    // region Factory
    //
    // --------------------------------------------------

    public static SiteDetailFragment newInstance(int siteId, Float distance, boolean showQrScan) {
        // A null distance is left out of the bundle entirely, so onCreateView's containsKey check
        // leaves mDistance null rather than reading 0.
        SiteDetailFragment fragment = new SiteDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SITE_ID, siteId);
        if(distance != null){
            args.putFloat(ARG_DISTANCE, distance);
        }
        args.putBoolean(ARG_SHOW_QR_SCAN, showQrScan);
        fragment.setArguments(args);
        return fragment;
    }

    // --------------------------------------------------
    //
    // region Fragment
    //
    // --------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called and the QR action never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read again on every view creation, and the site is fetched fresh from the
        // DAO by id each time.
        if (getArguments() != null) {
            int siteId = getArguments().getInt(ARG_SITE_ID);
            if(getArguments().containsKey(ARG_DISTANCE)) {
                mDistance = getArguments().getFloat(ARG_DISTANCE);
            }
            mShowQrScan = getArguments().getBoolean(ARG_SHOW_QR_SCAN);
            mSite = getApp().getDao().getSite(siteId);
            presenter = new SiteDetailPresenter(this, this.getApp());
        }

        View view = inflater.inflate(R.layout.fragment_site_detail, container, false);
        mViews = new SiteDetailFragmentViewHolder(view);
        applyTint();
        // These names let a shared element transition pair the address and heading with views of
        // the launching screen; the activity holds the transition until onViewCreated.
        ViewCompat.setTransitionName(mViews.site_detail_address, "address");
        ViewCompat.setTransitionName(mViews.site_detail_heading, "name");

        // Must run before handleTextExpander, because it sets the description text whose compound
        // drawable the expander checks.
        applySiteProperties();

        // Starts the load chain; the charge point list is filled only when onChargePointsLoaded
        // arrives.
        presenter.requestSiteState(mSite);

        handleTextExpander();

        // The call button needs all three: the branding flag, a non-null phone and a non-empty
        // phone.
        final boolean showCallButton = getApp().getBranding().getFeatures().getSiteDetail().showCallButton()
                && mSite.getContactPhone() != null
                && !mSite.getContactPhone().isEmpty();
        mViews.site_detail_support_button.setVisibility(showCallButton ? View.VISIBLE : View.GONE);

        final boolean showMap;
        final boolean showAdvert;
        int mapType = GoogleMap.MAP_TYPE_HYBRID;

        final BrandingFeatureSiteDetail.HeaderType headerType = getApp().getBranding().getFeatures().getSiteDetail().getDetailViewHeaderType();
        // The default case logs and then falls through into MAP_SATELLITE, so an unexpected header
        // type still gets a satellite map; the fall-through also keeps showMap assigned on every
        // path.
        switch (headerType) {
            case MAP_STANDARD:
                showMap = true;
                mapType = GoogleMap.MAP_TYPE_NORMAL;
                break;
            default:
                Timber.e("Unknown map type");
            case MAP_SATELLITE:
                showMap = true;
                mapType = GoogleMap.MAP_TYPE_SATELLITE;
                break;
            case MAP_HYBRID:
                showMap = true;
                mapType = GoogleMap.MAP_TYPE_HYBRID;
                break;
            case IMAGE:
                showMap = false;
                break;
        }

        final Advert advert = mSite.getAdvert();

        // An advert counts only with a non-empty picture URL; title, subtitle or link alone do not
        // show it.
        showAdvert = advert != null &&
                advert.getPictureURL() != null &&
                !advert.getPictureURL().isEmpty();


        // an advert takes precedence over the map
        if (showMap && !showAdvert) {
            // Only map types reach here, since IMAGE sets showMap to false; the placeholder icon
            // is hidden so the map fragment fills the header.
            mViews.illustration_icon.setVisibility(View.GONE);
            mViews.mMapParent.setVisibility(View.VISIBLE);
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();

            // The lambda can only capture an effectively final local, and mapType is reassigned in
            // the switch.
            final int mapTypeForCallback = mapType;

            getChildFragmentManager().beginTransaction().replace(R.id.site_detail_map_parent, mapFragment).commit();
            // Runs once the map is ready; it turns off all interaction, drops a marker on the
            // site, applies the chosen map type and centers the camera there at zoom level 17.
            mapFragment.getMapAsync(googleMap -> {

                // Turn off all gestures and the zoom control.
                final UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setMapToolbarEnabled(false);
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setScrollGesturesEnabled(false);
                uiSettings.setZoomGesturesEnabled(false);
                uiSettings.setZoomControlsEnabled(false);

                final LatLng sitePosition = new LatLng(mSite.getLocation().getLatitude(), mSite.getLocation().getLongitude());
                MarkerOptions options = new MarkerOptions();
                options.position(sitePosition);
                googleMap.addMarker(options);
                googleMap.setMapType(mapTypeForCallback);

                // Move the camera to the site's location and zoom in
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sitePosition, 17));

            });
        } else if (showAdvert) {
            // An advert wins over any map and also hides the site image that applySiteProperties
            // may have loaded into the illustration icon.
            mViews.illustration_icon.setVisibility(View.GONE);
            mViews.vgAdvert.setVisibility(View.VISIBLE);
            // Glide needs a context, so a detached fragment simply skips the picture.
            if(getContext() != null) {
                Glide.with(getContext()).load(advert.getPictureURL()).into(mViews.ivAdvert);
            }
            String title = advert.getTitle();
            // Null title or subtitle becomes empty text; the banner hides only when both are null,
            // so an empty title with a null subtitle still shows it.
            mViews.tvAdvertTitle.setText(title == null ? "" : title);
            String subtitle = advert.getSubtitle();
            mViews.tvAdvertSubtitle.setText(subtitle == null ? "" : subtitle);
            mViews.vgAdvertBanner.setVisibility((title == null && subtitle == null) ? View.GONE : View.VISIBLE);
            String url = advert.getUrl();
            // With no URL the link icon is hidden and the advert gets no click listener, so taps
            // do nothing.
            if (url == null) {
                mViews.ivAdvertLink.setVisibility(View.GONE);
            } else {
                mViews.ivAdvertLink.setVisibility(View.VISIBLE);
                mViews.vgAdvert.setOnClickListener(v -> startActivity(new A3WebActivity.Builder(getContext()).with(url, null).build()));
            }
        } else {
            // No map and no advert: the illustration icon shows the site image, loaded only for
            // the IMAGE header type.
            mViews.illustration_icon.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Releases the enter transition the activity postponed in its onCreate, now that the
        // inflated views exist.
        if(getActivity() != null) {
            ActivityCompat.startPostponedEnterTransition(getActivity());
        }
        super.onViewCreated(view, savedInstanceState);
    }

    // --------------------------------------------------
    //
    // region Options Menu
    //
    // --------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.site_detail, menu);

        // Color.parseColor throws IllegalArgumentException if the branding color string cannot be
        // parsed.
        int chargeIconColor = Color.parseColor(App.get().getBranding().getColors().getPrimaryColor());
        Drawable d = menu.findItem(R.id.action_charge).getIcon();
        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same icon resource.
        d.mutate();
        d.setColorFilter(chargeIconColor, PorterDuff.Mode.SRC_IN);
    }

    //show or hide the QR scan action
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem qrScan = menu.findItem(R.id.action_charge);
        // The charge action is in fact the QR scan entry, shown only when the branding enabled it.
        qrScan.setVisible(mShowQrScan);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_charge) {
            MainActivity.logAnalyticsEvent("QR", "scan_click");
            startActivity(new Intent(getContext(), BarcodeCaptureActivity.class));
            return true;
        }
        // Returning false leaves other items, such as home, unhandled here.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // --------------------------------------------------
    //
    // region UI
    //
    // --------------------------------------------------

    public void applyTint() {
        //empty for now
    }

    // --------------------------------------------------
    // region Util
    // --------------------------------------------------

    private void handleTextExpander() {
        // Index 2 is the right slot of the [left, top, right, bottom] array; with no right
        // drawable the description gets no click handling at all.
        if (mViews.site_detail_description.getCompoundDrawables()[RIGHT] != null) {
            final Drawable expandIcon = mViews.site_detail_description.getCompoundDrawables()[RIGHT];
            Timber.v("add description expand listener");
            mViews.site_detail_description.setOnClickListener(new View.OnClickListener() {

                // Per-listener state: collapsedHeight is recorded on expand and reused on
                // collapse, and animating blocks overlapping runs.
                private int collapsedHeight;
                private boolean isExpanded = false;
                private boolean animating = false;

                boolean expand(final TextView tv) {
                    if (!isExpanded && !animating) {
                        animating = true;
                        // Measures at the current exact width with unspecified height, so the
                        // result is the height under the current line limit.
                        tv.measure(View.MeasureSpec.makeMeasureSpec(tv.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        collapsedHeight = tv.getMeasuredHeight();
                        // Lifting the line limit before measuring again gives the full text
                        // height; e.g. 96 px collapsed and 384 px expanded animate the height from
                        // 96 to 384 over 300 ms.
                        tv.setMaxLines(Integer.MAX_VALUE);

                        tv.measure(View.MeasureSpec.makeMeasureSpec(tv.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        final int expandedHeight = tv.getMeasuredHeight();

                        ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
                                // A fixed layout height is set each frame so the view grows step
                                // by step instead of jumping to its wrapped size.
                                layoutParams.height = (Integer) animation.getAnimatedValue();
                                tv.setLayoutParams(layoutParams);
                            }
                        });
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
                                // Back to wrap content at the end, so later text or width changes
                                // size the view normally instead of keeping the last animated
                                // pixel value.
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                tv.setLayoutParams(layoutParams);
                                isExpanded = true;
                                animating = false;
                            }
                        });
                        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        valueAnimator.setDuration(ANIMATION_DURATION).start();

                        return true;
                    } else {
                        return false;
                    }
                }

                boolean collapse(final TextView tv) {
                    if (isExpanded && !animating) {
                        animating = true;
                        // Starts from the current measured height and ends at the height recorded
                        // by the last expand.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(tv.getMeasuredHeight(), collapsedHeight);
                        valueAnimator.addUpdateListener(animation -> {
                            ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
                            layoutParams.height = (int) animation.getAnimatedValue();
                            tv.setLayoutParams(layoutParams);
                        });
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The two-line limit returns only after the shrink finishes, so
                                // text is not cut off while the view is still tall.
                                tv.setMaxLines(2);
                                ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                tv.setLayoutParams(layoutParams);
                                isExpanded = false;
                                animating = false;
                            }
                        });
                        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        valueAnimator.setDuration(ANIMATION_DURATION).start();

                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onClick(View v) {

                    //no fast clicking on animating view
                    if (animating) {
                        // Ignoring clicks during an animation also keeps the icon from starting a
                        // rotation while expand or collapse would refuse to run.
                        return;
                    }

                    ObjectAnimator rotateAnim;
                    if (isExpanded) {
                        collapse(mViews.site_detail_description);
                        // Animates the icon's drawable level: 0 to 5000 on expand and 5000 to
                        // 10000 on collapse, so each toggle moves half of the 0 to 10000 level
                        // range.
                        rotateAnim = ObjectAnimator.ofInt(expandIcon, "level", 5000, 10000);
                    } else {
                        expand(mViews.site_detail_description);
                        rotateAnim = ObjectAnimator.ofInt(expandIcon, "level", 0, 5000);
                    }
                    rotateAnim.setDuration(ANIMATION_DURATION);
                    rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    rotateAnim.start();
                }
            });
        }
    }

    public void applySiteProperties() {
        // use site data
        if (getApp().getBranding().getFeatures().getSiteDetail().getDetailViewHeaderType() == BrandingFeatureSiteDetail.HeaderType.IMAGE) {
            // The site image is loaded only for the IMAGE header type and a non-null URL; other
            // types keep the layout's default icon.
            if (mSite.getImageURL() != null) {
                RequestOptions options = new RequestOptions()
                        .centerCrop();

                Glide.with(this).load(Uri.parse(mSite.getImageURL())).apply(options).into(mViews.illustration_icon);
            }
        }

        // The favorite state comes from preferences, and the label text follows the same state.
        final boolean favoriteSite = getApp().getPrefs().isFavorite(mSite);
        mViews.favorite_icon.setFavorite(favoriteSite, false);
        mViews.site_detail_favorite_label.setText(favoriteSite ? R.string.site_favorited : R.string.site_favorite);

        mViews.site_detail_heading.setText(mSite.getName());
        // A null or empty description hides its whole block and clears the text.
        if (mSite.getDescription() != null && !mSite.getDescription().isEmpty()) {
            mViews.site_detail_description_root.setVisibility(View.VISIBLE);
            mViews.site_detail_description.setText(mSite.getDescription());
        } else {
            mViews.site_detail_description_root.setVisibility(View.GONE);
            mViews.site_detail_description.setText("");
        }
        mViews.site_detail_address.setText(ModelStringUtil.toUserReadableString(mSite.getAddress()));

        // Each toggle updates the label, logs an analytics event and stores the new state in
        // preferences.
        mViews.favorite_icon.setOnFavoriteChangeListener((buttonView, favorite) -> {
            mViews.site_detail_favorite_label.setText(favorite ? R.string.site_favorited : R.string.site_favorite);

            if (favorite) {
                MainActivity.logAnalyticsEvent("favorite", "add");
            } else {
                MainActivity.logAnalyticsEvent("favorite", "remove");
            }
            getApp().getPrefs().setSiteFavorite(mSite, favorite);
        });

        mViews.site_detail_route_button.setOnClickListener(view -> {
            MainActivity.logAnalyticsEvent("route", "navigate");
                    // Routes to the site's coordinates rather than to its address text.
                    startActivity(A3Intent.newMapsRoutingIntent(
                            mSite.getLocation().getLatitude(),
                            mSite.getLocation().getLongitude()));
                }
        );

        mViews.site_detail_support_button.setOnClickListener(view -> {
            // Extra guard; the button is already hidden when the phone is null or empty.
            if (mSite.getContactPhone() == null) {
                // support button should be hidden in this case
                return;
            }
            startActivity(A3Intent.newDialIntent(mSite.getContactPhone()));
        });

        // Tapping anywhere in the container triggers the icon's own click, so the row and the icon
        // toggle the same way.
        mViews.site_detail_favorite_container.setOnClickListener(view -> mViews.favorite_icon.callOnClick());

        if (mDistance != null) {
            // The distance is always formatted in metric units, whatever the user's setting.
            mViews.site_detail_distance_state.setText(DistanceUtil.getStringFromDistance(mDistance, getContext(), DistanceUnit.METRIC));
        }
    }

    @Override
    public void onSiteStateLoaded(SiteState siteState) {
        // The loaded state is passed straight on so charge points can be paired with their states.
        presenter.requestChargePoints(mSite, siteState);
    }

    @Override
    public void onChargePointsLoaded(List<Pair<ChargePoint, PointState>> items) {
        Timber.v("onchargepointsloaded, size %d", items.size());
        BrandingCharge.CanCharge chargeSetting = getApp().getBranding().getFeatures().getCharge().canSelectChargePoint();
        boolean userLoggedIn = getApp().getDao().isUserLoggedIn();
        // Points are selectable for ALWAYS, or for LOGGED_IN with a logged-in user; e.g. LOGGED_IN
        // with no user gives false, and any other setting gives false.
        boolean canSelectPoint = (chargeSetting == BrandingCharge.CanCharge.ALWAYS || (chargeSetting == BrandingCharge.CanCharge.LOGGED_IN && userLoggedIn));
        // A new adapter is built on every load, replacing the old list; the green color is
        // resolved through the advert view's context.
        SiteDetailPointsAdapter chargePointAdapter = new SiteDetailPointsAdapter(
                getApp(),
                items,
                getApp().getDao().getConnectorTypes(),
                getContext(),
                ContextCompat.getColor(mViews.vgAdvert.getContext(), R.color.ok_green),
                this,
                canSelectPoint);
        mViews.site_detail_chargepoint_list.setLayoutManager(new LinearLayoutManager(getContext()));
        mViews.site_detail_chargepoint_list.setAdapter(chargePointAdapter);
    }

    @Override
    public void onChargePointClicked(ChargePoint item, PointState state, View anchorView) {
        // Clicks do nothing unless the point is usable via the API and its state is
        // LOADING_POSSIBLE or CURRENTLY_LOADING.
        if (!item.isUsableViaAPI()) {
            return;
        }

        if (state != PointState.LOADING_POSSIBLE && state != PointState.CURRENTLY_LOADING) {
            return;
        }
        if (getActivity() != null) {
            // no shared element transition here
            ActivityCompat.startActivity(
                    getActivity(),
                    PreviewChargeActivity.newIntent(getContext(), item.getId()),
                    null);
        }
    }

    @Override
    public void onDataUpdated() {
        super.onDataUpdated();
        // A detached fragment skips the reload; otherwise the state is requested again for the
        // same site object, without fetching it again from the DAO.
        if (getContext() == null) {
            return;
        }
        presenter.requestSiteState(mSite);
    }

}
