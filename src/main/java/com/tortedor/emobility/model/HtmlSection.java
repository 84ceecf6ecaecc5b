package com.tortedor.emobility.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A support section: a title and the href of its HTML page. A non-null list of contact reasons
 * makes it a contact form instead of a page.
 */
public class HtmlSection implements Parcelable {

    private String title;
    private String href;
    private List<ContactReason> contactReasons;

    public HtmlSection() {
    }

    protected HtmlSection(Parcel in) {
        title = in.readString();
        href = in.readString();
        contactReasons = in.createTypedArrayList(ContactReason.CREATOR);
    }

    public static final Creator<HtmlSection> CREATOR = new Creator<HtmlSection>() {
        @Override
        public HtmlSection createFromParcel(Parcel in) {
            return new HtmlSection(in);
        }

        @Override
        public HtmlSection[] newArray(int size) {
            return new HtmlSection[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }

    public List<ContactReason> getContactReasons() {
        return contactReasons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(href);
        dest.writeTypedList(contactReasons);
    }
}
