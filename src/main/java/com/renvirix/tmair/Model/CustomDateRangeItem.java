package com.renvirix.tmair.Model;

/**
 * A date range the user picked: start and end in milliseconds, and the name that is also kept as
 * the date range preference.
 */
public class CustomDateRangeItem {
    private long startdate;
    private long enddate;
    private String name;

    public CustomDateRangeItem(long startdate, long enddate, String name) {
        this.startdate = startdate;
        this.enddate = enddate;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getStartdate() {
        return startdate;
    }

    public long getEnddate() {
        return enddate;
    }
}
