/*
 * Lists the resource kinds a JSON envelope can name, each paired with the content URI string of
 * its database class. ResourceDeserializer turns the envelope's resource text into a constant
 * through fromJsonName. Resource.getContentUri parses the stored string back into a Uri. The
 * SerializedName values and the fromJsonName cases are separate copies of the same names, so
 * adding or renaming a kind means changing both.
 */
package com.tortedor.emobility.model;

import com.tortedor.emobility.db.ChargeBoxDb;
import com.tortedor.emobility.db.ChargePointDb;
import com.tortedor.emobility.db.ConnectorTypeDb;
import com.tortedor.emobility.db.CountryDb;
import com.tortedor.emobility.db.SiteDb;
import com.tortedor.emobility.db.TimeProfileDb;
import com.tortedor.emobility.db.UserChargeDb;
import com.tortedor.emobility.db.UserContractDb;
import com.tortedor.emobility.db.UserDataDb;
import com.tortedor.emobility.db.UserVehicleDb;
import com.tortedor.emobility.db.VehicleDb;
import com.tortedor.emobility.db.VendorDb;
import com.google.gson.annotations.SerializedName;

public enum ResourceType {
    @SerializedName("country") COUNTRY(CountryDb.CONTENT_URI.toString()),
    @SerializedName("vendor") VENDOR( VendorDb.CONTENT_URI.toString()),
    @SerializedName("connectorTypes") CONNECTOR_TYPES(ConnectorTypeDb.CONTENT_URI.toString()),
    @SerializedName("timeProfiles") TIME_PROFILES(TimeProfileDb.CONTENT_URI.toString()),
    @SerializedName("site") SITE(SiteDb.CONTENT_URI.toString()),
    @SerializedName("chargeBox") CHARGE_BOX(ChargeBoxDb.CONTENT_URI.toString()),
    @SerializedName("chargePoint") CHARGE_POINT(ChargePointDb.CONTENT_URI.toString()),
    @SerializedName("userData") USER_DATA(UserDataDb.CONTENT_URI.toString()),
    @SerializedName("userContract") USER_CONTRACT(UserContractDb.CONTENT_URI.toString()),
    /**
     * The JSON name vehicleModel maps to VEHICLE, so here the constant name and the JSON text
     * differ.
     */
    @SerializedName("vehicleModel") VEHICLE(VehicleDb.CONTENT_URI.toString()),
    @SerializedName("userVehicle") USER_VEHICLE(UserVehicleDb.CONTENT_URI.toString()),
    @SerializedName("userCharge") USER_CHARGE(UserChargeDb.CONTENT_URI.toString());


    /**
     * Kept as a string and parsed again on each getContentUri call. It is built once per constant
     * when the enum loads, and that also loads every listed database class.
     */
    public final String contentUri;

    /**
     * map a string from json to the appropriate type, null if unknown
     */
    public static ResourceType fromJsonName(String type) {
        // Matching is case-sensitive, so "Site" returns null. A null argument throws a
        // NullPointerException from the string switch.
        switch (type) {
            case "country":
                return COUNTRY;
            case "vendor":
                return VENDOR;
            case "connectorTypes":
                return CONNECTOR_TYPES;
            case "timeProfiles":
                return TIME_PROFILES;
            case "site":
                return SITE;
            case "chargeBox":
                return CHARGE_BOX;
            case "chargePoint":
                return CHARGE_POINT;
            case "userData":
                return USER_DATA;
            case "userContract":
                return USER_CONTRACT;
            case "vehicleModel":
                return VEHICLE;
            case "userVehicle":
                return USER_VEHICLE;
            case "userCharge":
                return USER_CHARGE;
        }
        return null;
    }

    /**
     * initialize with the contentUri as a string
     */
    ResourceType(String contentUri) {
        this.contentUri = contentUri;
    }
}
