/*
 * Reads the href value of a JSON object into priceUrl, which is the only field.
 */
package com.tortedor.emobility.model;

import com.google.gson.annotations.SerializedName;

public class PriceHrefContainer {
    @SerializedName("href")
    private String priceUrl;

    public String getPriceUrl() {
        return priceUrl;
    }

    public void setPriceUrl(String priceUrl) {
        this.priceUrl = priceUrl;
    }
}
