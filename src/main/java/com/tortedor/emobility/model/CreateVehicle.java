/*
 * Holds a vehicle model number, read and written through getId and setId, along with a color
 * number.
 */
package com.tortedor.emobility.model;

public class CreateVehicle {
    public int getId() {
        return vehicleModel;
    }

    private int vehicleModel;

    public void setId(int id) {
        this.vehicleModel = id;
    }

    private int colorNumber;
}
