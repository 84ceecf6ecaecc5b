/*
 * Charging states, each read from JSON by its exact upper-case name.
 */
package com.tortedor.emobility.model;

import com.google.gson.annotations.SerializedName;

public enum ChargeStatus {

    @SerializedName("FINISHED") FINISHED,
    @SerializedName("RUNNING") RUNNING,    
    @SerializedName("ERROR") ERROR;
}
