/*
 * Carries the display values of one invoice row, filled in through setters: site name and address,
 * connector type, date, currency and cost text, energy in kWh and the vehicle. compareTo compares
 * the other item's date with this one's, so sorting a list puts the latest charge first.
 */
package com.tortedor.emobility.model;

import android.support.annotation.NonNull;

import java.util.Date;

/**
 * One row of the invoice list, assembled locally from a finished charge. The natural order is by
 * date, newest first.
 */
public class InvoiceItem implements Comparable<InvoiceItem> {

    private String name;
    private String connectorType;
    private Site.Address address;
    private Date date;
    private String currency;
    private String costs;
    private double energyKWh;
    private UserVehicle vehicle;
    private VehicleData vehicleData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConnectorType() {
        return connectorType;
    }

    public void setConnectorType(String connectorType) {
        this.connectorType = connectorType;
    }

    public Site.Address getAddress() {
        return address;
    }

    public void setAddress(Site.Address address) {
        this.address = address;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCosts() {
        return costs;
    }

    public void setCosts(String costs) {
        this.costs = costs;
    }

    public double getEnergyKWh() {
        return energyKWh;
    }

    public void setEnergyKWh(double energyKWh) {
        this.energyKWh = energyKWh;
    }

    public void setVehicle(UserVehicle vehicle) {
        this.vehicle = vehicle;
    }

    public void setVehicleData(VehicleData vehicleData) {
        this.vehicleData = vehicleData;
    }

    @Override
    public int compareTo(@NonNull InvoiceItem other) {
        // Swapping the operands reverses the date order: if this item is a day older than other,
        // other.date.compareTo(date) is positive and this item sorts after it. Both dates must be
        // set, or the call throws.
        return other.date.compareTo(date);
    }
}
