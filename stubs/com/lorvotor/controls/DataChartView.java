// Stand-in for the chart library: a plain View that keeps its axes, series and legend, draws nothing.
package com.lorvotor.controls;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Axis and series lists are returned live; zoom flags and legend are write-only.
 */
public class DataChartView extends View {
    private boolean mHorizontalZoomable;
    private boolean mVerticalZoomable;
    private final List<Axis> mAxes = new ArrayList<Axis>();
    private final List<Series> mSeries = new ArrayList<Series>();
    private LegendViewBase mLegend;

    public DataChartView(Context context) {
        super(context);
    }

    public void setHorizontalZoomable(boolean zoomable) {
        mHorizontalZoomable = zoomable;
    }

    public void setVerticalZoomable(boolean zoomable) {
        mVerticalZoomable = zoomable;
    }

    public void addAxis(Axis axis) {
        mAxes.add(axis);
    }

    public List<Axis> getAxes() {
        return mAxes;
    }

    public void addSeries(Series series) {
        mSeries.add(series);
    }

    public List<Series> getSeries() {
        return mSeries;
    }

    public void setLegend(LegendViewBase legend) {
        mLegend = legend;
    }
}
