/*
 * Holds an ETag and the list of per-resource updates read from the JSON keys "ETag" and "updates".
 * Each MasterDataUpdate names one resource type and its href.
 */
package com.tortedor.emobility.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Raw data asked from the server is parsed into a MasterDataUpdates object.
 */
public class MasterDataUpdates {

    @SerializedName("ETag")
    private String etag;

    @SerializedName("updates")
    private List<MasterDataUpdate> updates;

    public MasterDataUpdates()
    {
    }

    /**
     * Prints the ETag and the list, and the list prints each update through that update's own
     * toString.
     */
    @Override
    public String toString() {
        return "MasterDataUpdates{" +
                "etag='" + etag + '\'' +
                ", updates=" + updates +
                '}';
    }

    public String getEtag()
    {
        return etag;
    }

    public void setEtag(String etag)
    {
        this.etag = etag;
    }

    public List<MasterDataUpdate> getUpdates()
    {
        return updates;
    }

    public void setUpdates(List<MasterDataUpdate> updates)
    {
        this.updates = updates;
    }
}
