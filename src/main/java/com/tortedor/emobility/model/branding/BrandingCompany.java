/*
 * Holds company contact details from the branding: contact title, service phone number, e-mail
 * address and opening days and hours.
 */
package com.tortedor.emobility.model.branding;

import android.content.Context;

import timber.log.Timber;

public class BrandingCompany {

    private String contactTitle;
    private String globalServicePhoneNumber;
    /**
     * Gson matches the JSON key eMailAddress by this field name; getEmailAddress returns it.
     */
    private String eMailAddress;
    private String openingDays;
    private String openingHours;

    private String CONTACT_TITLE_DEFAULT = "default";

    private String OPENING_DAYS_MO_FR = "mo_fr";
    private String OPENING_DAYS_MO_SA = "mo_sa";
    private String OPENING_DAYS_MO_SU = "mo_su";
    private String OPENING_DAYS_24_7 = "24_7";

    private String OPENING_HOURS_9_18 = "9_18";
    private String OPENING_HOURS_0_24 = "0_24";

    /**
     * Returns an empty string on its only path and never reads context; it just logs when the
     * title is not default, and contactTitle must be non-null for the comparison.
     */
    public String getContactTitle(Context context) {
        if (!contactTitle.equals(CONTACT_TITLE_DEFAULT)) {
            Timber.i("Unknown contact title");
        }

        return "";
    }

    public String getGlobalServicePhoneNumber() {
        return globalServicePhoneNumber;
    }

    public String getEmailAddress() {
        return eMailAddress;
    }
}
