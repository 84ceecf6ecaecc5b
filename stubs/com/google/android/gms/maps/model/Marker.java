// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), written for
// this project: only the members called by the project and by android-maps-utils 0.5.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker on a map, made by GoogleMap.addMarker; equal only to itself.
 */
public final class Marker {

    private final Collection<Marker> mOwner;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mZIndex;

    /**
     * @param owner the map's marker list, which holds this marker until remove()
     */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        mOwner = owner;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mZIndex = options.getZIndex();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
