/*
 * Settings feature holding a custom app version string, null when not configured.
 */
package com.tortedor.emobility.model.branding;

public class BrandingFeatureSettings {

    private String customAppVersion;

    public String getCustomAppVersion() {
        return customAppVersion;
    }
}
