/*
 * Country master-data resource whose name is kept in the countryname field and exposed as getName
 * and setName. It is stored through CountryDb.
 */
package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.db.CountryDb;

public class Country extends Resource {
    private String countryname;

    @Override
    public ResourceType getType() {
        return ResourceType.COUNTRY;
    }

    @Override
    public ContentValues getContentValues(Context context) {
        return CountryDb.contentValues(this);
    }

    public String getName() {
        return countryname;
    }

    public void setName(String countryname) {
        this.countryname = countryname;
    }

    /**
     * Prints the inherited id together with the name, for example Country{id=3, name='X'}.
     */
    @Override
    public String toString() {
        return "Country{" +
                "id=" + id +
                ", name='" + countryname + '\'' +
                '}';
    }
}
