/*
 * Models a charging site as a Resource. getType reports SITE, and getContentValues turns the site
 * into database columns through SiteDb.contentValues, handing it the application's Gson. The
 * fields are only read through getters. Address and Location are nested value classes read the
 * same way, and toString shows just the id, name and status.
 */
package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.SiteDb;

/**
 * A charging site stored as a resource. Address and location are nested objects of the site
 * JSON; "OPERATIVE" as status means the site can charge.
 */
public class Site extends Resource {

    private String name;
    private String status;
    /**
     * Boxed, so it may be null; unboxing it without a check throws.
     */
    private Integer vendor;
    /**
     * The id of the site's TimeProfile.
     */
    private int timeProfile;
    private Address address;
    private Location location;
    private String description;
    private String imageURL;
    private String contactPhone;
    private Advert advert;

    @Override
    public ResourceType getType() {
        return ResourceType.SITE;
    }

    @Override
    public ContentValues getContentValues(Context context) {
        // Casting the application context to App fails with ClassCastException under any other
        // Application class.
        return SiteDb.contentValues(this, ((App) context.getApplicationContext()).getGson());
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public Integer getVendor() {
        return vendor;
    }

    public int getTimeProfile() {
        // Returns 0 when the field was never set, since it is a primitive int.
        return timeProfile;
    }

    public Address getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public Advert getAdvert() {
        return advert;
    }

    @Override
    public String toString() {
        return "Site{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * Postal address of a site.
     */
    public static class Address {
        private String street;
        private String houseNumber;
        private String zipCode;
        private String city;

        public String getStreet() {
            return street;
        }

        public String getHouseNumber() {
            return houseNumber;
        }

        public String getZipCode() {
            return zipCode;
        }

        public String getCity() {
            return city;
        }
    }

    /**
     * Geographic position of a site; either value may be missing.
     */
    public static class Location {
        /**
         * Boxed doubles, so callers must check each one for null before using it as a number.
         */
        private Double latitude;
        private Double longitude;

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }
    }
}
