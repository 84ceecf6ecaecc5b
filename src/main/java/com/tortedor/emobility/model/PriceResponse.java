/*
 * Gson model of a price answer: which payment kinds apply, a currency string, and three BigDecimal
 * amounts: estPrice, estRelMin and estRelKwh. BigDecimal keeps decimal amounts exact, with no
 * binary rounding. The getters and setters only pass values through.
 */
package com.tortedor.emobility.model;

import java.math.BigDecimal;

public class PriceResponse {
    /**
     * These flags are primitives, so a key missing from the JSON leaves them false rather than
     * null. A caller cannot tell an absent key from an explicit false.
     */
    private boolean free;
    private boolean postpaid;
    private boolean prepaid;
    private boolean creditUsable;
    private String currency;
    private BigDecimal estPrice;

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

    public BigDecimal getEstPrice() {
        return estPrice;
    }

    public void setEstPrice(BigDecimal estPrice) {
        this.estPrice = estPrice;
    }

    public BigDecimal getEstRelMin() {
        return estRelMin;
    }

    public void setEstRelMin(BigDecimal estRelMin) {
        this.estRelMin = estRelMin;
    }

    public BigDecimal getEstRelKwh() {
        return estRelKwh;
    }

    public void setEstRelKwh(BigDecimal estRelKwh) {
        this.estRelKwh = estRelKwh;
    }

    /**
     * Null when the JSON lacks them, unlike the boolean flags above.
     */
    private BigDecimal estRelMin;
    private BigDecimal estRelKwh;
}
