/*
 * Holds one vehicle's technical data as a Resource of type VEHICLE: manufacturer, model, nominal
 * and usable capacity, AC and DC loading capacity, phases, consumption, tracks and connector type
 * codes. The object is filled through its setters or by Gson, which reads the two loading
 * capacities from the JSON keys loadingCapacityAC and loadingCapacityDC. getContentValues turns
 * the object into a database row by passing it to VehicleDb together with the application's shared
 * Gson instance.
 */
package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.VehicleDb;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleData extends Resource {

    private String manufacturer;
    private String model;

    private Double nominalCapacity;
    private Double usableCapacity;
    /**
     * Gson reads this field from the key loadingCapacityAC instead of the field name, and this
     * class offers a getter but no setter for it.
     */
    @SerializedName("loadingCapacityAC")
    private Double loadingCapacityAc;
    @SerializedName("loadingCapacityDC")
    private Double loadingCapacityDc;
    private Integer noPhases;
    private Double consumption;
    private Integer noTracks;
    /**
     * Connector types are integer codes, and the setter keeps the list reference it is given
     * rather than a copy.
     */
    private List<Integer> connectorTypes;

    private int colorIndex;
    private String type;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Double getNominalCapacity() {
        return nominalCapacity;
    }

    public void setNominalCapacity(Double nominalCapacity) {
        this.nominalCapacity = nominalCapacity;
    }

    public Double getUsableCapacity() {
        return usableCapacity;
    }

    public void setUsableCapacity(Double usableCapacity) {
        this.usableCapacity = usableCapacity;
    }

    public Double getLoadingCapacityAc() {
        return loadingCapacityAc;
    }

    public Double getLoadinCapacityDc() {
        return loadingCapacityDc;
    }

    public void setLoadinCapacityDc(Double loadingCapacityDc) {
        this.loadingCapacityDc = loadingCapacityDc;
    }

    public Integer getNoPhases() {
        return noPhases;
    }

    public void setNoPhases(Integer noPhases) {
        this.noPhases = noPhases;
    }

    public Double getConsumption() {
        return consumption;
    }

    public void setConsumption(Double consumption) {
        this.consumption = consumption;
    }

    public Integer getNoTracks() {
        return noTracks;
    }

    public void setNoTracks(Integer noTracks) {
        this.noTracks = noTracks;
    }

    public List<Integer> getConnectorTypes() {
        return connectorTypes;
    }

    public void setConnectorTypes(List<Integer> connectorTypes) {
        this.connectorTypes = connectorTypes;
    }

    /**
     * Returns VEHICLE in every case; the string stored by setType is not consulted here.
     */
    @Override
    public ResourceType getType() {
        return ResourceType.VEHICLE;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The application context must be an App, or the cast fails; the row contents themselves are
     * built by VehicleDb.contentValues using that shared Gson.
     */
    @Override
    public ContentValues getContentValues(Context context) {
        Gson gson = ((App) context.getApplicationContext()).getGson();
        return VehicleDb.contentValues(this, gson);
    }

}
