/*
 * Holds the live and development backends; either may be absent, and Branding.getUsableBackends
 * leaves out the missing one.
 */
package com.tortedor.emobility.model.branding;

public class BrandingBackendType {

    private BrandingBackend live;
    private BrandingBackend development;

    public BrandingBackend getLive() {
        return live;
    }

    public BrandingBackend getDevelopment() {
        return development;
    }
}
