/*
 * Represents the user profile as a Resource of type USER_DATA. getContentValues hands it, with the
 * App's Gson, to UserDataDb.contentValues for storage, and getters expose the name fields and the
 * battery capacity.
 */
package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.UserDataDb;

/**
 * Profile of the logged-in user; the server sends it as a single object. userName is the login
 * e-mail.
 */
public class UserData extends Resource {

    private String userName;
    private String name;
    private String surname;
    /**
     * Boxed, so null means no capacity is known; unboxing it without a check throws.
     */
    private Double batteryCapacity;

    @Override
    public ResourceType getType() {
        return ResourceType.USER_DATA;
    }

    @Override
    public ContentValues getContentValues(Context context) {
        // Needs a context whose application is App, or the cast throws.
        return UserDataDb.contentValues(this, ((App) context.getApplicationContext()).getGson());
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public Double getBatteryCapacity() {
        return batteryCapacity;
    }

    @Override
    public String toString() {
        // The printout leaves out the id and the battery capacity.
        return "UserData{" +
                "userName='" + userName + '\'' +
                ", name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                '}';
    }
}
