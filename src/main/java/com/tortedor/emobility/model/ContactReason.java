/*
 * Holds a contact reason's id and text and lets Android pass it between components as a Parcel:
 * writeToParcel writes the id and then the text, and CREATOR hands the Parcel to the protected
 * constructor, which reads them back in that same order.
 */
package com.tortedor.emobility.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One selectable reason of a contact form; its id is sent with the message.
 */
public class ContactReason implements Parcelable {

    private int id;
    private String reason;

    public ContactReason() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one side without the other
     * mixes up the values.
     */
    protected ContactReason(Parcel in) {
        id = in.readInt();
        reason = in.readString();
    }

    public static final Creator<ContactReason> CREATOR = new Creator<ContactReason>() {
        @Override
        public ContactReason createFromParcel(Parcel in) {
            return new ContactReason(in);
        }

        @Override
        public ContactReason[] newArray(int size) {
            return new ContactReason[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(reason);
    }
}
