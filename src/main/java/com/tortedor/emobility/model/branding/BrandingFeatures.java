/*
 * Groups the feature sections of the branding's features object, one field per section, mostly
 * exposed by getters. The map section is reached only through four forwarding methods. The QR
 * scanner has both a getter and a showQRScan check.
 */
package com.tortedor.emobility.model.branding;

public class BrandingFeatures {

    private BrandingFeatureMenu menu;
    private BrandingFeatureLogin login;
    private BrandingFeatureCommon common;
    private BrandingFeatureSettings settings;
    private BrandingFeatureMap map;
    private BrandingFeatureFilter filter;
    private BrandingFeatureSiteDetail siteDetail;
    private BrandingCharge charge;
    private BrandingFeatureContract contract;
    private BrandingQrScanner qrScan;

    public BrandingFeatureSettings getSettings() {
        return settings;
    }

    public BrandingFeatureCommon getCommon() {
        return common;
    }

    public BrandingFeatureMenu getMenu() {
        return menu;
    }

    public BrandingFeatureLogin getLogin() {
        return login;
    }

    public BrandingFeatureFilter getFilter() {
        return filter;
    }

    public BrandingFeatureSiteDetail getSiteDetail() {
        return siteDetail;
    }

    public BrandingCharge getCharge() {
        return charge;
    }

    public BrandingFeatureContract getContract() {
        return contract;
    }

    /**
     * The four map forwards dereference map directly, so the map section must be present before
     * any of them is called.
     */
    public boolean showCustomCallout() {
        return this.map.showCustomCallout();
    }

    public boolean showPlugInCallout() {
        return this.map.showPlugInCallout();
    }

    public boolean showFilterButtonOnMap() {
        return this.map.showFilterButton();
    }

    public boolean showUserLocationButtonOnMap() {
        return this.map.showUserLocationButton();
    }

    public BrandingQrScanner getQrScan() {
        return qrScan;
    }

    /**
     * Unlike the map forwards, this accepts a missing qrScan section and reports false in that
     * case.
     */
    public boolean showQRScan() {
        return qrScan != null && qrScan.isShow();
    }
}
