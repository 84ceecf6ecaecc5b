/*
 * Groups the backend set, read from the JSON key backend, and the polling intervals, read from the
 * key pollingInterval.
 */
package com.tortedor.emobility.model.branding;

import com.google.gson.annotations.SerializedName;

public class BrandingData {

    @SerializedName("backend")
    private BrandingBackendType backends;

    @SerializedName("pollingInterval")
    private BrandingPollingInterval mPollingInterval;

    public BrandingBackendType getBackends() {
        return backends;
    }

    public BrandingPollingInterval getPollingInterval() {
        return mPollingInterval;
    }

}
