/*
 * Site detail settings: a header kind given as a string and mapped to HeaderType, plus switches
 * for the call button, the usable-via-API label and the scroll indicator.
 */
package com.tortedor.emobility.model.branding;

import timber.log.Timber;

public class BrandingFeatureSiteDetail {

    public enum HeaderType {
        IMAGE,
        MAP_STANDARD,
        MAP_SATELLITE,
        MAP_HYBRID
    }

    private String header;
    private boolean showCallButton;
    private boolean showUsableViaAPILabel;
    /**
     * Stays false unless the branding data sets it.
     */
    private boolean showScrollIndicator = false;

    /**
     * These are instance fields, so Gson also treats their names as JSON keys.
     */
    private String HEADER_TYPE_IMAGE = "image";
    private String HEADER_TYPE_MAP_STANDARD = "mapStandard";
    private String HEADER_TYPE_MAP_SATELLITE = "mapSatellite";
    private String HEADER_TYPE_MAP_HYBRID = "mapHybrid";

    /**
     * Matching is exact and case-sensitive; an unknown value such as "map" is logged and falls
     * back to MAP_SATELLITE. header must be non-null, since equals is called on it.
     */
    public HeaderType getDetailViewHeaderType() {
        if (header.equals(HEADER_TYPE_IMAGE)) {
            return HeaderType.IMAGE;
        } else if (header.equals(HEADER_TYPE_MAP_STANDARD)) {
            return HeaderType.MAP_STANDARD;
        } else if (header.equals(HEADER_TYPE_MAP_SATELLITE)) {
            return HeaderType.MAP_SATELLITE;
        } else if (header.equals(HEADER_TYPE_MAP_HYBRID)) {
            return HeaderType.MAP_HYBRID;
        } else {
            Timber.e("Unknown header type");
            return HeaderType.MAP_SATELLITE;
        }
    }

    public boolean showUsableViaAPILabel() {
        return showUsableViaAPILabel;
    }

    public boolean showCallButton() {
        return showCallButton;
    }

    public boolean shouldShowScrollIndicator() {
        return showScrollIndicator;
    }

}
