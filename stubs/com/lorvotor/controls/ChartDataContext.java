// Stand-in for the chart library: the data item and series a tooltip is asked about.
package com.lorvotor.controls;

public class ChartDataContext {
    private final Object mItem;
    private final Series mSeries;

    public ChartDataContext(Object item, Series series) {
        mItem = item;
        mSeries = series;
    }

    public Object getItem() {
        return mItem;
    }

    public Series getSeries() {
        return mSeries;
    }
}
