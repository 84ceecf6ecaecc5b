/*
 * Holds the primary and secondary colors as strings plus the pin colors, read from the
 * defaultColorSetting object of the branding.
 */
package com.tortedor.emobility.model.branding;

public class BrandingColors {

    private String primaryColor;
    private String secondaryColor;
    private BrandingColorsPin pinColor;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public BrandingColorsPin getPinColor() {
        return pinColor;
    }
}
