// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap), written for this
// project: only the members called by the project and by android-maps-utils 0.5 (ClusterManager,
// DefaultClusterRenderer, MarkerManager). Nothing is drawn: the map keeps its markers, camera,
// settings and listeners, and camera updates take effect at once.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * The map of a SupportMapFragment; its visible region follows the camera and the view size.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Collection<Marker> mMarkers = new LinkedHashSet<>();
    private final int[] mPadding = new int[4];
    private CameraPosition mCameraPosition = new CameraPosition.Builder()
            .target(new LatLng(0, 0))
            .zoom(MIN_ZOOM)
            .build();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;

    GoogleMap(View view) {
        mView = view;
    }

    public final CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        applyCameraUpdate(update, null);
    }

    public final void animateCamera(CameraUpdate update) {
        applyCameraUpdate(update, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        applyCameraUpdate(update, callback);
    }

    /**
     * Moves the camera at once, then reports the end of the move and the idle camera.
     */
    private void applyCameraUpdate(CameraUpdate update, CancelableCallback callback) {
        CameraPosition next = update.apply(mCameraPosition, mView.getResources().getDisplayMetrics().density);
        mCameraPosition = new CameraPosition.Builder()
                .target(next.target)
                .zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)))
                .build();
        if (callback != null) {
            callback.onFinish();
        }
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    /**
     * The region around the camera target that the view shows at the current zoom; the display
     * size stands in for a view that has not been laid out yet.
     */
    public final Projection getProjection() {
        DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
        int width = mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
        int height = mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
        double worldSize = CameraUpdate.WORLD_SIZE_DP * metrics.density * Math.pow(2, mCameraPosition.zoom);
        double halfWidth = width / 2.0 / worldSize;
        double halfHeight = height / 2.0 / worldSize;

        LatLng target = mCameraPosition.target;
        double y = CameraUpdate.toY(target.latitude);
        double north = CameraUpdate.toLatitude(Math.max(0, y - halfHeight));
        double south = CameraUpdate.toLatitude(Math.min(1, y + halfHeight));
        double west = -180;
        double east = 180;
        if (halfWidth < 0.5) {
            west = target.longitude - halfWidth * 360;
            east = target.longitude + halfWidth * 360;
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        return new Projection(new VisibleRegion(bounds));
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public final UiSettings getUiSettings() {
        return mUiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public final void setMapType(int type) {
        mMapType = type;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /** Told when a camera move has ended or was cancelled. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Told when the camera has stopped moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Told when a marker is clicked; true means the click was handled. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told when a marker's info window is clicked. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Told when a marker is dragged. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /** Supplies the views of info windows. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Told when the map (not a marker) is clicked. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
