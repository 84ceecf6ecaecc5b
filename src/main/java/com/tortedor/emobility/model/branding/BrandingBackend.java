/*
 * Describes one backend configuration: base URL, API version, branding string, register and
 * forgot-password URLs and an anonymous user. A custom backend is made from an existing one with
 * setCustomValues, which gives it a CUSTOM-prefixed name that isCustom later checks.
 */
package com.tortedor.emobility.model.branding;

import android.os.SystemClock;

public class BrandingBackend {

    private static final String CUSTOM_PREFIX = "CUSTOM";

    private String name;
    private String baseUrl;
    private String apiVersion;
    private String brandingString;
    private String registerUrl;
    private String forgotPasswordUrl;
    private BrandingBackendUser anonymousUser;

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getBrandingString() {
        return brandingString;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }

    public BrandingBackendUser getAnonymousUser() {
        return anonymousUser;
    }

    public void setCustomValues(BrandingBackend parentConfig, String baseUrl, String anonymousUserName, String anonymousUserPassword) {
        // Appending elapsed nanoseconds gives each custom backend its own name, e.g. "CUSTOM" +
        // 123456789, and the prefix is what isCustom tests.
        this.name = CUSTOM_PREFIX + SystemClock.elapsedRealtimeNanos();
        this.baseUrl = baseUrl;
        // Everything except the base URL and anonymous credentials is copied from parentConfig,
        // which must be non-null.
        this.apiVersion = parentConfig.getApiVersion();
        this.brandingString = parentConfig.getBrandingString();
        this.registerUrl = parentConfig.getRegisterUrl();
        this.forgotPasswordUrl = parentConfig.getForgotPasswordUrl();
        this.anonymousUser = new BrandingBackendUser(anonymousUserName, anonymousUserPassword);
    }

    /**
     * Any name starting with CUSTOM counts, including one read from configuration; name must be
     * non-null.
     */
    public boolean isCustom() {
        return name.startsWith(CUSTOM_PREFIX);
    }

    @Override
    public String toString() {
        return name;
    }

}
