/*
 * Models a user's car with a color number, connector type ids, a vehicle model id and a
 * loggedOutUuid, and turns it into database values. getContentValues adds the user name from the
 * dao and whether this car is the stored active car.
 */
package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.UserVehicleDb;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class UserVehicle extends Resource {
    /**
     * Gson reads and writes this field under the key colorNumber.
     */
    @SerializedName("colorNumber")
    private int colorCode;
    private List<Integer> connectorTypes;
    private int vehicleModel;
    private String loggedOutUuid;

    public List<Integer> getConnectorTypes() {
        return connectorTypes;
    }

    public void setConnectorTypes(List<Integer> connectorTypes) {
        this.connectorTypes = connectorTypes;
    }

    @Override
    public ResourceType getType() {
        return ResourceType.USER_VEHICLE;
    }

    @Override
    public ContentValues getContentValues(Context context) {
        App app = (App)(context.getApplicationContext());
        String userName = app.getDao().getUserName();
        // Inserts replace the whole row, so the stored active flag is written again.
        UserVehicle activeCar = app.getDao().getActiveCar();
        // Objects.equals lets two nulls match, so a car with an unset id and a null loggedOutUuid
        // counts as active when the active car has both null too. Example: id 5 with uuid null,
        // against an active car with id 5 and uuid null, gives true.
        boolean active = activeCar != null && Objects.equals(getId(), activeCar.getId())
                && Objects.equals(loggedOutUuid, activeCar.loggedOutUuid);
        return UserVehicleDb.contentValues(this, userName, app.getGson(), active);
    }

    public int getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(int vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getLoggedOutUuid() {
        return loggedOutUuid;
    }

    public void setLoggedOutUuid(String loggedOutUuid) {
        this.loggedOutUuid = loggedOutUuid;
    }

    @Override
    public String toString() {
        return "UserVehicle{" +
                "colorCode=" + colorCode +
                ", connectorTypes=" + connectorTypes +
                ", vehicleModel=" + vehicleModel +
                ", loggedOutUuid='" + loggedOutUuid + '\'' +
                '}';
    }
}
