/*
 * Charge point resource parsed from server JSON and stored through ChargePointDb, which receives
 * both the point and the App's Gson. It holds connector data, a demand configuration, optional
 * socket power, a status string, an API usability flag, a price link container and a parent id.
 */
package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.ChargePointDb;
import com.google.gson.annotations.SerializedName;

import timber.log.Timber;

public class ChargePoint extends Resource {
    private String name;

    private int connector;
    private DemandConfig demandConfig;
    /**
     * Boxed Double, so it stays null when the JSON omits it. The int fields read as 0 instead.
     */
    private Double maxSocketPower;
    private int connectorType;
    private String status;
    /**
     * Fixes the JSON key as usableViaAPI, whatever field naming policy the Gson instance in use
     * has.
     */
    @SerializedName("usableViaAPI")
    private boolean usableViaAPI;
    private PriceHrefContainer price;

    public int getConnector() {
        return connector;
    }

    public void setConnector(int connector) {
        this.connector = connector;
    }

    public DemandConfig getDemandConfig() {
        return demandConfig;
    }


    public Double getMaxSocketPower() {
        return maxSocketPower;
    }

    public void setMaxSocketPower(Double maxSocketPower) {
        this.maxSocketPower = maxSocketPower;
    }

    @Override
    public ResourceType getType() {
        return ResourceType.CHARGE_POINT;
    }

    /**
     * The context's application has to be App, because the cast supplies the Gson passed to
     * ChargePointDb.
     */
    @Override
    public ContentValues getContentValues(Context context) {
        return ChargePointDb.contentValues(this, ((App) context.getApplicationContext()).getGson());
    }

    private int parentId;

    public int getParentId() {
        return parentId;
    }

    /**
     * Every assignment is logged at info level before it is stored.
     */
    public void setParentId(int parentId) {
        Timber.i("set parent id! %d", parentId);
        this.parentId = parentId;
    }

    public int getConnectorType() {
        return connectorType;
    }

    public void setConnectorType(int connectorType) {
        this.connectorType = connectorType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isUsableViaAPI() {
        return usableViaAPI;
    }

    public void setUsableViaAPI(boolean usableViaAPI) {
        this.usableViaAPI = usableViaAPI;
    }

    public PriceHrefContainer getPrice() {
        return price;
    }

    public void setPrice(PriceHrefContainer price) {
        this.price = price;
    }
}
