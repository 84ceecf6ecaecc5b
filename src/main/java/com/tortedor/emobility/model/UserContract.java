package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.UserContractDb;

/**
 * The user's contract with a vendor: its credit balance and tariff. It is stored under the user
 * name of the preferences.
 */
public class UserContract extends Resource {

    private Integer vendor;
    private Balance balance;
    private Tariff tariff;

    @Override
    public ResourceType getType() {
        return ResourceType.USER_CONTRACT;
    }

    @Override
    public ContentValues getContentValues(Context context) {
        App app = (App) context.getApplicationContext();
        return UserContractDb.contentValues(this, app.getGson(), app.getPrefs().getUserName());
    }

    public Integer getVendor() {
        return vendor;
    }

    public Balance getBalance() {
        return balance;
    }

    public Tariff getTariff() {
        return tariff;
    }

    @Override
    public String toString() {
        return "UserContract{" +
                "id=" + id +
                ", vendor=" + vendor +
                '}';
    }

    /**
     * Name and description of the contract's tariff.
     */
    public static class Tariff {
        private String name;
        private String description;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
