package com.tortedor.emobility.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * The calendar weekday of the date in the default time zone (Sunday = 1 ... Saturday = 7), the
     * numbering of OpeningHour.dayOfWeek.
     */
    public static int getWeekDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
