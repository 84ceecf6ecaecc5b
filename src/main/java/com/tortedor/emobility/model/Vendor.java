/*
 * Represents a vendor as a Resource of type VENDOR with a logo URL and a boxed country value. It
 * is stored through VendorDb.contentValues with the App's Gson, and toString prints the id, logo
 * URL and country.
 */
package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.VendorDb;

/**
 * The operator of sites and contracts, with its logo.
 */
public class Vendor extends Resource {

    private String logoURL;
    /**
     * Boxed, so it may be null; check it before unboxing.
     */
    private Integer country;

    @Override
    public ResourceType getType() {
        return ResourceType.VENDOR;
    }

    @Override
    public ContentValues getContentValues(Context context) {
        return VendorDb.contentValues(this, ((App) context.getApplicationContext()).getGson());
    }

    public String getLogoURL() {
        return logoURL;
    }

    public Integer getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "Vendor{" +
                "id=" + id +
                ", logoURL='" + logoURL + '\'' +
                ", country=" + country +
                '}';
    }
}
