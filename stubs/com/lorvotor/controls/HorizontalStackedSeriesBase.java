// Stand-in for the chart library: a stacked series that keeps its fragment series, as a plain object.
package com.lorvotor.controls;

import java.util.ArrayList;
import java.util.List;

public abstract class HorizontalStackedSeriesBase extends Series {
    private final List<StackedFragmentSeries> mSeries = new ArrayList<StackedFragmentSeries>();

    public void addSeries(StackedFragmentSeries series) {
        mSeries.add(series);
    }

    public List<StackedFragmentSeries> getSeries() {
        return mSeries;
    }
}
