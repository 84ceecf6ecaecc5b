/*
 * Draws map markers for EnioClusterItem values and their clusters by painting tinted vector
 * drawables into bitmaps. Single items get one of four pin bitmaps chosen from site state and
 * selection, each drawn once and then served from an LRU cache keyed by pin type. Clusters get a
 * freshly drawn background in the app's branding colors, placed into a shared inflated layout with
 * the item count, which an IconGenerator turns into the marker icon.
 */
package com.tortedor.emobility.features.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.model.SiteState;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class EnioClusterRenderer extends DefaultClusterRenderer<EnioClusterItem> {
    /**
     * Raised z-index for stations where loading is possible, so their pins are drawn above pins
     * with the default z-index of 0.
     */
    private static final int Z_INDEX_HIGH_PRIORITY = 2;

    /**
     * Passed to setMinClusterSize, so groups of fewer than 4 items are shown as individual pins
     * instead of a cluster marker.
     */
    private static final int CLUSTER_SIZE_THRESHOLD = 4;
    private final int PIN_WIDTH_DP = 36;
    private final int PIN_HEIGHT_DP = 44;
    private final float SELECTED_PIN_FACTOR = 1.5f;
    private final int CLUSTER_HEIGHT_DP = PIN_HEIGHT_DP;
    private final int CLUSTER_WIDTH_DP = PIN_WIDTH_DP;

    private final Context mContext;
    /**
     * The default LruCache sizeOf counts each entry as 1, so the limit is an entry count: a 256 MB
     * max heap gives 268435456 / 1024 / 16 = 16384 entries, far more than the eight PinType keys.
     */
    private LruCache<PinType, BitmapDescriptor> mResCache;

    private IconGenerator mClusterIconGenerator;
    private ImageView clusterImageView;
    private TextView clusterText;
    private MarkerSelector mMarkerSelector;

    EnioClusterRenderer(Context context, GoogleMap map, ClusterManager<EnioClusterItem> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
        mResCache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16));
        setMinClusterSize(CLUSTER_SIZE_THRESHOLD);
        mMarkerSelector = new MarkerSelector();

        // One generator and one inflated cluster layout are shared by every cluster; each
        // onBeforeClusterRendered call rewrites the image and text size before makeIcon. A null
        // background leaves only the inflated layout visible.
        mClusterIconGenerator = new IconGenerator(context);
        mClusterIconGenerator.setBackground(null);
        // Setup the content of the cluster
        View clusterButton = LayoutInflater.from(context).inflate(R.layout.layout_cluster_marker, null);
        clusterImageView = (ImageView) clusterButton.findViewById(R.id.cluster_icon);
        // IconGenerator fills the view with id amu_text with the text passed to makeIcon, which
        // here is the cluster count.
        clusterText = (TextView) clusterButton.findViewById(R.id.amu_text);
        mClusterIconGenerator.setContentView(clusterButton);

    }

    @Override
    protected void onBeforeClusterItemRendered(EnioClusterItem item, MarkerOptions markerOptions) {
        // The library's default setup runs first, then z-index and icon are set. Only
        // LOADING_POSSIBLE is raised; CURRENTLY_LOADING keeps the default.
        super.onBeforeClusterItemRendered(item, markerOptions);
        if (item.siteState == SiteState.LOADING_POSSIBLE) {
            markerOptions.zIndex(Z_INDEX_HIGH_PRIORITY);
        }
        markerOptions.icon(getIcon(item));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<EnioClusterItem> cluster, MarkerOptions markerOptions) {
        // The cluster background is redrawn for every cluster and not cached; dp is converted to
        // pixels with the display density, e.g. 36 dp at density 2.0 gives 72 px.
        Bitmap clusterPinBitmap = Bitmap.createBitmap(
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CLUSTER_WIDTH_DP,
                        mContext.getResources().getDisplayMetrics())),
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CLUSTER_HEIGHT_DP,
                        mContext.getResources().getDisplayMetrics())),
                Bitmap.Config.ARGB_8888);

        Canvas infCanvas = new Canvas(clusterPinBitmap);

        App app = (App) mContext.getApplicationContext();

        // Branding colors arrive as strings, and Color.parseColor throws IllegalArgumentException
        // for an invalid one. The outer shape is drawn first so the inner one lies on top.
        int outerColor = Color.parseColor(app.getBranding().getColors().getPinColor().getCluster().getOuter());
        drawVectorDrawableTinted(infCanvas, mMarkerSelector.getClusterMarkerBackground(), outerColor);

        int innerColor = Color.parseColor(app.getBranding().getColors().getPinColor().getCluster().getInner());
        drawVectorDrawableTinted(infCanvas, mMarkerSelector.getClusterMarkerForeground(), innerColor);
        clusterImageView.setImageBitmap(clusterPinBitmap);
        clusterText.setTextColor(Color.WHITE);

        final int clusterSize = cluster.getSize();
        int dimensionId;
        // Text size steps by count: 99 uses the below-100 size, 100 to 999 the below-1000 size,
        // and every count from 1000 up, including above 9999, the below-10000 size.
        if (clusterSize < 100) {
            dimensionId = R.dimen.clusterTextSizeBelow100;
        } else if (clusterSize < 1000) {
            dimensionId = R.dimen.clusterTextSizeBelow1000;
        } else {
            dimensionId = R.dimen.clusterTextSizeBelow10000;
        }

        clusterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.getResources().getDimension(dimensionId));

        markerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(mClusterIconGenerator.makeIcon(Integer.toString(clusterSize))));
    }

    /**
     * CURRENTLY_LOADING counts as available just like LOADING_POSSIBLE, so a selected station that
     * is currently loading maps to SelectedAvailable; every other state maps to an Unavailable
     * type.
     */
    BitmapDescriptor getIcon(EnioClusterItem marker) {
        boolean isAvailableForLoading = marker.siteState == SiteState.LOADING_POSSIBLE || marker.siteState == SiteState.CURRENTLY_LOADING;
        boolean isSelected = marker.isSelected();

        PinType pinType;
        if (isAvailableForLoading) {
            if (isSelected) {
                pinType = PinType.SelectedAvailable;
            } else {
                pinType = PinType.DeselectedAvailable;
            }
        } else {
            if (isSelected) {
                pinType = PinType.SelectedUnavailable;
            } else {
                pinType = PinType.DeselectedUnavailable;
            }
        }

        // A cached descriptor is returned before any drawing, so the colors below are applied only
        // the first time each pin type is requested.
        BitmapDescriptor cachedIcon = mResCache.get(pinType);
        if (cachedIcon != null) {
            return cachedIcon;
        }

        Bitmap clusterPinBitmap = Bitmap.createBitmap(
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_WIDTH_DP,
                        mContext.getResources().getDisplayMetrics())),
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_HEIGHT_DP,
                        mContext.getResources().getDisplayMetrics())),
                Bitmap.Config.ARGB_8888);

        Canvas infCanvas = new Canvas(clusterPinBitmap);

        App app = (App) mContext.getApplicationContext();

        int outerColor;
        int innerColor;
        // Selected and deselected pins of the same availability share the inner color and differ
        // only in the outer color; the bitmap size is the same either way.
        if (isSelected) {
            if (isAvailableForLoading) {
                outerColor = Color.parseColor("#5AA114");
                innerColor = Color.parseColor("#8ADB59");
            } else {
                outerColor = Color.parseColor("#9E9E9E");
                innerColor = Color.parseColor("#E3E3E3");
            }
        } else {
            if (isAvailableForLoading) {
                outerColor = Color.parseColor("#6BB324");
                innerColor = Color.parseColor("#8ADB59");
            } else {
                outerColor = Color.parseColor("#B2B2B2");
                innerColor = Color.parseColor("#E3E3E3");
            }
        }

        drawVectorDrawableTinted(infCanvas, mMarkerSelector.getMarkerBackgroundId(), outerColor);
        drawVectorDrawableTinted(infCanvas, mMarkerSelector.getMarkerForegroundId(), innerColor);

        BitmapDescriptor pinDescriptor = BitmapDescriptorFactory.fromBitmap(clusterPinBitmap);
        mResCache.put(pinType, pinDescriptor);

        return pinDescriptor;
    }

    private void drawVectorDrawable(Canvas canvas, int vectorDrawableId) {
        final Drawable vector = ContextCompat.getDrawable(mContext, vectorDrawableId);
        vector.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vector.draw(canvas);
    }

    /**
     * mutate gives this drawable its own state, so the tint does not carry over to other drawables
     * loaded from the same resource. SRC_IN keeps the drawable's alpha shape and fills it with the
     * tint; bounds cover the whole canvas, so stacked layers line up exactly.
     */
    private void drawVectorDrawableTinted(Canvas canvas, int vectorDrawableId, int tintColor) {
        Drawable vector = ContextCompat.getDrawable(mContext, vectorDrawableId);
        vector.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vector = DrawableCompat.wrap(vector.mutate());
        DrawableCompat.setTint(vector, tintColor);
        DrawableCompat.setTintMode(vector, PorterDuff.Mode.SRC_IN);
        vector.draw(canvas);
    }

    @FunctionalInterface
    public interface OnClusterChangedListener {
        void onClustersChanged();
    }

    private enum PinType {
        DeselectedAvailable,
        DeselectedUnavailable,
        SelectedAvailable,
        SelectedUnavailable,
        DeselectedAvailableFast,
        DeselectedUnavailableFast,
        SelectedAvailableFast,
        SelectedUnavailableFast
    }
}
