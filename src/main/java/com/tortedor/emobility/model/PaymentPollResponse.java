/*
 * Carries a payment's state as Gson reads it from JSON: its status, start and stop times, the
 * payment type, a proceed URL, the user name and the user's vehicle. Gson fills the fields from
 * JSON keys with the same names. UserCharge keeps one of these as its payment. The getters and
 * setters only pass values through, so nothing is checked or derived.
 */
package com.tortedor.emobility.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PaymentPollResponse {
    /**
     * Gson reads each status by its SerializedName, so the JSON value "FAILED" becomes FAILURE.
     * Any other unknown text leaves status null.
     */
    public enum PaymentStatus {
        @SerializedName("CANCELLED") CANCELLED,
        @SerializedName("SUCCEEDED") SUCCEEDED,
        @SerializedName("PROCEEDING") PROCEEDING,
        @SerializedName("FAILED") FAILURE,
        @SerializedName("AWAITINGPSP") AWAITINGPSP,
        @SerializedName("EXPIRED") EXPIRED,

    }
    private String href;
    private PaymentType paymentType;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    private Date startProcessing;
    private Date stopProcessing;
    private PaymentStatus status;
    private String proceedURL;
    private String username;
    private UserVehicle userCar;

    public Date getStartProcessing() {
        return startProcessing;
    }

    public void setStartProcessing(Date startProcessing) {
        this.startProcessing = startProcessing;
    }

    public Date getStopProcessing() {
        return stopProcessing;
    }

    public void setStopProcessing(Date stopProcessing) {
        this.stopProcessing = stopProcessing;
    }

    public PaymentStatus getStatus() {
        return status;
    }

    public void setStatus(PaymentStatus status) {
        this.status = status;
    }

    public String getProceedURL() {
        return proceedURL;
    }

    public void setProceedURL(String proceedURL) {
        this.proceedURL = proceedURL;
    }

    /**
     * Prints only proceedURL, status, the stop and start times and href, in that order. The
     * payment type, username and userCar are left out of the text.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PaymentPollResponse{");
        sb.append("proceedURL='").append(proceedURL).append('\'');
        sb.append(", status=").append(status);
        sb.append(", stopProcessing=").append(stopProcessing);
        sb.append(", startProcessing=").append(startProcessing);
        sb.append(", href='").append(href).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public UserVehicle getUserCar() {
        return userCar;
    }

    public void setUserCar(UserVehicle userCar) {
        this.userCar = userCar;
    }
}
