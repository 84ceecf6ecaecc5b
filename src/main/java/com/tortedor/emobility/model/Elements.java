/*
 * Pairs a batch of master-data resources with the ETag returned for it. The JSON keys "ETag" and
 * "elements" fill the fields, and each element is a ResourceContainer of some Resource subtype.
 */
package com.tortedor.emobility.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Raw data asked from the server is parsed into an Elements object.
 */
public class Elements {
    /**
     * Content URI string under the com.tortedor.mobility authority, shared as a public constant.
     */
    public static final String MASTER_DATA_ETAG_URI = "content://com.tortedor.mobility/masterData";

    @SerializedName("ETag")
    private String etag;

    @SerializedName("elements")
    private List<ResourceContainer<? extends Resource>> elements;

    public List<ResourceContainer<? extends Resource>> getElements()
    {
        return elements;
    }

    public void setElements(List<ResourceContainer<? extends Resource>> elements)
    {
        this.elements = elements;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
