/*
 * Connector type master-data resource that holds a single string from the JSON key "type". It
 * reports CONNECTOR_TYPES and is stored through ConnectorTypeDb, which does not need the context.
 */
package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.db.ConnectorTypeDb;
import com.google.gson.annotations.SerializedName;

public class ConnectorType extends Resource {

    @SerializedName("type")
    private String type;

    @Override
    public ResourceType getType() {
        return ResourceType.CONNECTOR_TYPES;
    }

    @Override
    public ContentValues getContentValues(Context context) {
        return ConnectorTypeDb.contentValues(this);
    }

    /**
     * setConnectorType and getRawName write and read the same type field.
     */
    public void setConnectorType(String type) {
        this.type = type;
    }

    public String getRawName() {
        return type;
    }

    @Override
    public String toString() {
        return "ConnectorType{" +
                "type='" + type + '\'' +
                '}';
    }
}
