/*
 * Payment kinds, which Gson writes and reads as their upper-case names through SerializedName.
 */
package com.tortedor.emobility.model;

import com.google.gson.annotations.SerializedName;

public enum PaymentType {
    @SerializedName("PREPAID") PREPAID,
    @SerializedName("CREDIT")CREDIT,
    @SerializedName("POSTPAID")POSTPAID,
    @SerializedName("FREE")FREE

}
