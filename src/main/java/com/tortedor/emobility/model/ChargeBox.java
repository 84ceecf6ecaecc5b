/*
 * Charge box master-data resource that reports CHARGE_BOX as its type. It converts itself to
 * database ContentValues through ChargeBoxDb, passing along the application's Gson instance.
 */
package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.ChargeBoxDb;

public class ChargeBox extends Resource {

    private String name;
    private int parentSite;

    @Override
    public ResourceType getType() {
        return ResourceType.CHARGE_BOX;
    }

    /**
     * The context's application context has to be the App class, or the cast throws
     * ClassCastException.
     */
    @Override
    public ContentValues getContentValues(Context context) {
        return ChargeBoxDb.contentValues(this, ((App) context.getApplicationContext()).getGson());
    }


    public void setName(String name) {
        this.name = name;
    }

    public int getParentSite() {
        return parentSite;
    }

    public void setParentSite(int parentSite) {
        this.parentSite = parentSite;
    }

    @Override
    public String toString() {
        return "ChargeBox{" +
                "name='" + name + '\'' +
                ", parentSite=" + parentSite +
                '}';
    }
}
