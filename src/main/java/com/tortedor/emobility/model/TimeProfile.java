package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.TimeProfileDb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Weekly opening hours of a site, stored as a resource.
 */
public class TimeProfile extends Resource {
    private List<OpeningHour> openingHours;

    public TimeProfile() {
        super();
    }

    @Override
    public ResourceType getType() {
        return ResourceType.TIME_PROFILES;
    }

    @Override
    public ContentValues getContentValues(Context context) {
        return TimeProfileDb.contentValues(this, ((App)context.getApplicationContext()).getGson());
    }

    /**
     * checks if the given time lies strictly inside one of the opening ranges of the given day.
     * @param time
     * @param day calendar day
     */
    public boolean isOpen(Date time, int day) {
        // The format is made fresh on every call because SimpleDateFormat is not thread safe. It
        // uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        //given the calendar day we search for the openinghour day.

        OpeningHour openingHour = null;
        // Only the first entry for the day is used; later entries for the same day are ignored. A
        // null list throws a NullPointerException.
        for (OpeningHour hour : this.openingHours) {
            if (hour.getDayOfWeek() == day) {
                openingHour = hour;
                break;
            }
        }

        if (openingHour == null) {
            return false;
        }

        String timeString = sdf.format(time);

        for (List<String> hourpair : openingHour.getHours()) {
            // One malformed pair makes the whole day count as closed, even if another pair would
            // match.
            if (hourpair.size() != 2) {
                Timber.e("invalid hourspair! " +
                openingHour);
                return false;
            }

            //since we are comparing strings with format HHmm that are zero padded
            //we get a correct alphabetic comparison.
            String opening = hourpair.get(0);
            String closing = hourpair.get(1);
            // Both bounds are exclusive. For example, with the pair "0800"-"1800", 08:00 and 18:00
            // count as closed while 08:01 counts as open. A range that crosses midnight, such as
            // "2200"-"0200", never matches.
            if (opening.compareTo(timeString) < 0 && closing.compareTo(timeString) > 0) {
                return true;
            }

        }
        //no opening range contains the given time.
        return false;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("TimeProfile{");
        sb.append("openingHours=").append(openingHours);
        sb.append('}');
        return sb.toString();
    }
}
