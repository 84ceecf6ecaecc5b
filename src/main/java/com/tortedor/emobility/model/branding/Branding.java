/*
 * Root of the branding configuration read by Gson, split into colors, company data, backend and
 * polling data, and feature sections under the JSON keys named on each field. Backend choice runs
 * through getUsableBackends, which collects the configured development and live backends, and then
 * getDefaultBackend, which picks the one whose name equals BuildConfig.DEFAULT_BACKEND.
 */
package com.tortedor.emobility.model.branding;

import com.tortedor.emobility.BuildConfig;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Branding {

    @SerializedName("defaultColorSetting")
    private BrandingColors colors;

    @SerializedName("companyData")
    private BrandingCompany company;

    @SerializedName("data")
    private BrandingData data;

    @SerializedName("features")
    private BrandingFeatures features;

    public BrandingColors getColors() {
        return colors;
    }

    public BrandingCompany getCompany() {
        return company;
    }

    public BrandingData getData() {
        return data;
    }

    public BrandingFeatures getFeatures() {
        return features;
    }

    /**
     * Returns development first, then live. The list is empty when data or backends are missing,
     * and an absent backend is left out.
     */
    public List<BrandingBackend> getUsableBackends() {
        // A new list is built on each call; removeAll with a singleton null removes every null
        // entry at once, leaving the remaining order intact.
        List<BrandingBackend> usableBackends = new ArrayList<>();

        if (data != null && data.getBackends() != null) {
            usableBackends.add(data.getBackends().getDevelopment());
            usableBackends.add(data.getBackends().getLive());
            usableBackends.removeAll(Collections.singleton(null));
        }

        return usableBackends;
    }

    /**
     * Searches in development-then-live order, so if both share the configured name the
     * development backend is returned; with no match, including an empty list, it throws rather
     * than returning null.
     */
    public BrandingBackend getDefaultBackend() {
        for (BrandingBackend backend : getUsableBackends()) {
            if (BuildConfig.DEFAULT_BACKEND.equals(backend.getName())) {
                return backend;
            }
        }

        throw new IllegalStateException("no default backend set!");
    }
}
