/*
 * Filter feature switches for the map filter button and the usable-via-API switch, each false when
 * absent.
 */
package com.tortedor.emobility.model.branding;

public class BrandingFeatureFilter {

    private boolean showFilterButtonOnMap;
    private boolean showUsableViaAPISwitch;

    public boolean showFilterButtonOnMap() {
        return showFilterButtonOnMap;
    }

    public boolean showUsableViaAPISwitch() {
        return showUsableViaAPISwitch;
    }
}
