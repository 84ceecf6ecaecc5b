package com.tortedor.emobility.model;

/**
 * One entry of the horizontal price overview: a top and a bottom line.
 */
public class PriceOverviewItem {

    private String top;
    private String bottom;

    public String getTop() {
        return top;
    }

    public String getBottom() {
        return bottom;
    }
}
