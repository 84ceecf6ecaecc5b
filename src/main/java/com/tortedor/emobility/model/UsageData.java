/*
 * Holds two optional numbers, consumption and power, and can pass through an Android Parcel while
 * keeping null distinct from zero.
 */
package com.tortedor.emobility.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UsageData  implements Parcelable {

    private Double consumption;
    private Double power;

    public UsageData() {
    }

    public Double getConsumption() {
        return consumption;
    }

    public void setConsumption(Double consumption) {
        this.consumption = consumption;
    }

    public Double getPower() {
        return power;
    }

    public void setPower(Double power) {
        this.power = power;
    }


    /**
     * Each field is written as a presence byte, followed by the double only when the field is
     * present. Example: consumption null and power 11.0 give byte 0, byte 1, then 11.0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (consumption == null) {
            dest.writeByte((byte) 0);
        }else {
            dest.writeByte((byte) 1);
            dest.writeDouble(consumption);
        }
        if (power == null) {
            dest.writeByte((byte)0);
        }else {
            dest.writeByte((byte) 1);
            dest.writeDouble(power);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in exactly the write order. A presence byte of 0 means no double was written, so
     * none is read.
     */
    protected UsageData(Parcel in) {
        this.consumption = in.readByte() == 0 ? null : in.readDouble();
        this.power = in.readByte() == 0 ? null : in.readDouble();
    }

    public static final Parcelable.Creator<UsageData> CREATOR = new Parcelable.Creator<UsageData>() {
        @Override
        public UsageData createFromParcel(Parcel source) {
            return new UsageData(source);
        }

        @Override
        public UsageData[] newArray(int size) {
            return new UsageData[size];
        }
    };

}
