package com.tortedor.emobility.model;

import java.util.List;

/**
 * Opening ranges of one weekday (java.util.Calendar numbering, Sunday = 1), each a pair of
 * zero-padded "HHmm" strings.
 */
public class OpeningHour {

    private int dayOfWeek;
    private List<List<String>> hours;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public List<List<String>> getHours() {
        return hours;
    }

    @Override
    public String toString() {
        return "OpeningHour{" +
                "dayOfWeek=" + dayOfWeek +
                ", hours=" + hours +
                '}';
    }
}
