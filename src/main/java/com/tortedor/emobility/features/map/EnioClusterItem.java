/*
 * Holds one site's map marker data for the clustering library: a fixed position built from the
 * given coordinates, the site and its state, and mutable selection and charge fields that the
 * renderer reads when picking a pin icon.
 */
package com.tortedor.emobility.features.map;

import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;
import com.tortedor.emobility.model.UserCharge;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * This class represents a station that will be shown on the map
 */
public class EnioClusterItem implements ClusterItem {
    private final LatLng mPosition;
    /**
     * Package-visible so EnioClusterRenderer can read it directly; it is fixed at construction, so
     * a changed state needs a new item.
     */
    final SiteState siteState;
    private UserCharge charge;
    /**
     * Read by EnioClusterRenderer.getIcon to choose between the selected and deselected pins.
     */
    private boolean isSelected = false;
    private Site site;

    private boolean mHasQuickCharge = false;

    /**
     * Only code in this package can create items; the position is built once into a new LatLng and
     * never changes afterwards.
     */
    EnioClusterItem(double lat, double lng, Site site, SiteState siteState, boolean hasQuickCharge) {
        mPosition = new LatLng(lat, lng);
        this.site = site;
        this.siteState = siteState;
        mHasQuickCharge = hasQuickCharge;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    boolean hasQuickCharge() {
        return mHasQuickCharge;
    }

    boolean isSelected() {
        return isSelected;
    }

    void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public UserCharge getCharge() {
        return charge;
    }

    public void setCharge(UserCharge charge) {
        this.charge = charge;
    }

    /**
     * @return The state of the current site, see {@link com.tortedor.emobility.features.map.MapContract.Presenter#getSiteState(Site)} for more details
     */
    public SiteState getSiteState() {
        return siteState;
    }
}
