/*
 * Request body holding a payment type, a desired departure time string and desiredKwh, all set
 * once through the constructor.
 */
package com.tortedor.emobility.model;

import com.google.gson.annotations.SerializedName;

public class PaymentTypeContainer {
    private PaymentType paymentType;
    private String desiredDepartureTime;

    public PaymentTypeContainer(PaymentType paymentType, String desiredDepartureTime, Integer desiredKwh) {
        this.paymentType = paymentType;
        this.desiredDepartureTime = desiredDepartureTime;
        this.desiredKwh = desiredKwh;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Gson writes this field under the key desiredkWh, not under the field name.
     */
    @SerializedName("desiredkWh")
    private Integer desiredKwh;
}
