/*
 * Pairs a ResourceType, read from the JSON key "resource", with the href it should be reloaded
 * from, kept as a string in updateUri.
 */
package com.tortedor.emobility.model;

import com.google.gson.annotations.SerializedName;

/**
 * Master data update information: the resource type and the URI to load its update from.
 */
public class MasterDataUpdate {
    @SerializedName("resource")
    private ResourceType resourceType;

    @SerializedName("href")
    private String updateUri;

    /**
     * The public no-argument constructor lets Gson create instances directly before filling the
     * fields.
     */
    public MasterDataUpdate()
    {
    }

    public ResourceType getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(ResourceType resourceType)
    {
        this.resourceType = resourceType;
    }

    public String getUpdateUri()
    {
        return updateUri;
    }

    public void setUpdateUri(String updateUri)
    {
        this.updateUri = updateUri;
    }

    /**
     * Also used when MasterDataUpdates is printed, since the list's toString prints each entry
     * through this method.
     */
    @Override
    public String toString() {
        return "MasterDataUpdate{" +
                "resourceType=" + resourceType +
                ", updateUri='" + updateUri + '\'' +
                '}';
    }
}
