/*
 * Handles taps on cluster markers by animating the camera to the cluster's position while zooming
 * in two levels from the current zoom.
 */
package com.tortedor.emobility.features.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

public class EnioOnClusterClickListener implements ClusterManager.OnClusterClickListener<EnioClusterItem> {
    private static final int ZOOM_CHANGE = 2;

    private final GoogleMap map;

    public EnioOnClusterClickListener(ClusterManager<EnioClusterItem> cm, GoogleMap map) {
        this.map = map;
    }

    /**
     * Returning true marks the click as consumed, so the cluster manager does no further handling
     * of it. Example: a tap at zoom 12 animates to zoom 14 centered on the cluster.
     */
    @Override
    public boolean onClusterClick(Cluster<EnioClusterItem> cluster) {
        float newZoom = changeZoom(map.getCameraPosition().zoom);
        CameraPosition position = new CameraPosition
                .Builder()
                .target(cluster.getPosition())
                .zoom(newZoom)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        return true;
    }

    private static float changeZoom(float zoom) {
        return zoom + ZOOM_CHANGE;
    }
}
