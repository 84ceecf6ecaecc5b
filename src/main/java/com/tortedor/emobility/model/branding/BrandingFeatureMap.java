/*
 * Map feature switches; the pin selection mode string decides whether the custom callout is used.
 */
package com.tortedor.emobility.model.branding;

public class BrandingFeatureMap {

    private String pinSelectionMode;
    private boolean showPlugInCallout;
    private boolean showFilterButton;
    private boolean showUserLocationButton;

    private static final String CUSTOM_CALLOUT = "CustomCallout";
    private static final String BOTTOM_SHEET = "BottomSheet";

    /**
     * The constant is the receiver, so a missing mode gives false instead of failing; any other
     * value, BottomSheet included, also gives false.
     */
    public boolean showCustomCallout() {
        return CUSTOM_CALLOUT.equals(pinSelectionMode);
    }

    public boolean showPlugInCallout() {
        return showPlugInCallout;
    }

    public boolean showFilterButton() {
        return showFilterButton;
    }

    public boolean showUserLocationButton() {
        return showUserLocationButton;
    }
}
