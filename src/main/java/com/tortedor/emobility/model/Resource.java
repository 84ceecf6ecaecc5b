package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every object the server syncs into the local content provider. Subclasses give the
 * resource type and the row values.
 */
public abstract class Resource {
    @SerializedName("id")
    protected Integer id;
    @SerializedName("action")
    protected String action;

    public Resource() {

    }

    /**
     * get the optional resource Id represented by this resource, null if unset or 0.
     */
    public Integer getId() {
        // An id of 0 is treated as unset, so callers never see 0 and must handle null instead.
        if (this.id == null || this.id == 0) {
            return null;
        }

        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * get the content uri of the resource according to enum type
     */
    public final Uri getContentUri() {
        // Parses the URI string held by the type enum on each call.
        return Uri.parse(getType().contentUri);
    }

    /**
     * returns {@link ContentValues} for this resource
     */
    public abstract ContentValues getContentValues(Context context);

    /**
     * get the resourcetype in form of an enum
     */
    public abstract ResourceType getType();

    /**
     * get the string for the sqlite selection predicate on the resource id
     */
    public String getIDSelection() {
        // Selection for the server id column; the caller binds the id as the single argument.
        return "sID =?";
    }
}
