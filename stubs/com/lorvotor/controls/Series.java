// Stand-in for the chart library: a series as a plain object (not a View) that keeps what it is given.
package com.lorvotor.controls;

import com.lorvotor.graphics.Brush;

import java.util.List;

/**
 * Legend items start visible and every other field starts at its Java default; axes, markers,
 * thickness and opacity are stored unchecked and cannot be read back, and the tooltip adapter is
 * only stored, not called.
 */
public abstract class Series {
    private String mTitle;
    private String mName;
    private ChartToolTipAdapter mToolTip;
    private Brush mBrush;
    private boolean mIsLegendItemVisible = true;
    private boolean mIsTransitionInEnabled;
    private List<?> mDataSource;
    private Axis mXAxis;
    private Axis mYAxis;
    private MarkerType mMarkerType;
    private Brush mMarkerBrush;
    private Brush mMarkerOutline;
    private double mResolution;
    private int mThicknessUnit;
    private double mThickness;
    private double mAreaFillOpacity;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setToolTip(ChartToolTipAdapter toolTip) {
        mToolTip = toolTip;
    }

    public ChartToolTipAdapter getToolTip() {
        return mToolTip;
    }

    public void setBrush(Brush brush) {
        mBrush = brush;
    }

    /**
     * The brush given to setBrush, or null.
     */
    public Brush getActualBrush() {
        return mBrush;
    }

    public void setIsLegendItemVisible(boolean visible) {
        mIsLegendItemVisible = visible;
    }

    public void setIsTransitionInEnabled(boolean enabled) {
        mIsTransitionInEnabled = enabled;
    }

    public void setDataSource(List<?> dataSource) {
        mDataSource = dataSource;
    }

    public List<?> getDataSource() {
        return mDataSource;
    }

    public void setXAxis(Axis axis) {
        mXAxis = axis;
    }

    public void setYAxis(Axis axis) {
        mYAxis = axis;
    }

    public void setMarkerType(MarkerType type) {
        mMarkerType = type;
    }

    public void setMarkerBrush(Brush brush) {
        mMarkerBrush = brush;
    }

    public void setMarkerOutline(Brush brush) {
        mMarkerOutline = brush;
    }

    public void setResolution(double resolution) {
        mResolution = resolution;
    }

    public void setThickness(int unit, double thickness) {
        mThicknessUnit = unit;
        mThickness = thickness;
    }

    public void setAreaFillOpacity(double opacity) {
        mAreaFillOpacity = opacity;
    }
}
