/*
 * Price description sent by the server for display: four payment flags, a currency, a titled list
 * of info lines, a titled list of PriceOverviewItem entries and a free-form info text. There are
 * only getters and setters, so no combination of flags is checked here.
 */
package com.tortedor.emobility.model;

import java.util.List;

public class LocalizedPriceResponse {

    /**
     * Primitive flags read as false when the JSON leaves them out, so a missing value looks the
     * same as an explicit false.
     */
    private boolean free;
    private boolean postpaid;
    private boolean prepaid;
    private boolean creditUsable;
    private String currency;
    private String priceInfoTitle;
    /**
     * Nothing initialises the lists, so callers see null rather than an empty list when the key is
     * missing.
     */
    private List<String> priceInfo;
    private String priceOverviewTitle;
    /**
     * Entries are kept in the order they arrive and are not checked against priceOverviewTitle.
     */
    private List<PriceOverviewItem> priceOverview;
    /**
     * Single optional text block, null when absent.
     */
    private String infoText;

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isPostpaid() {
        return postpaid;
    }

    public void setPostpaid(boolean postpaid) {
        this.postpaid = postpaid;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    public boolean isCreditUsable() {
        return creditUsable;
    }

    public void setCreditUsable(boolean creditUsable) {
        this.creditUsable = creditUsable;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPriceInfoTitle() {
        return priceInfoTitle;
    }

    public void setPriceInfoTitle(String priceInfoTitle) {
        this.priceInfoTitle = priceInfoTitle;
    }

    public List<String> getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(List<String> priceInfo) {
        this.priceInfo = priceInfo;
    }

    public String getPriceOverviewTitle() {
        return priceOverviewTitle;
    }

    public void setPriceOverviewTitle(String priceOverviewTitle) {
        this.priceOverviewTitle = priceOverviewTitle;
    }

    public List<PriceOverviewItem> getPriceOverview() {
        return priceOverview;
    }

    public void setPriceOverview(List<PriceOverviewItem> priceOverview) {
        this.priceOverview = priceOverview;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }
}
