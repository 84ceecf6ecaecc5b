/*
 * Contract feature switch for showing an image, false when the setting is absent.
 */
package com.tortedor.emobility.model.branding;

public class BrandingFeatureContract {

    private boolean showImage;

    public boolean showImage() {
        return showImage;
    }

}
