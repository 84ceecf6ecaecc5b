/*
 * Common feature settings: whether car images are shown, and a corner radius that is zero when not
 * configured.
 */
package com.tortedor.emobility.model.branding;

public class BrandingFeatureCommon {

    private boolean showCarImages;
    private int cornerRadius;

    public boolean showCarImages() {
        return showCarImages;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }
}
