// Stand-in for the chart library: a plain View that keeps its data and settings, draws nothing.
package com.lorvotor.controls;

import android.content.Context;
import android.view.View;

import com.lorvotor.graphics.BrushPalette;

import java.util.List;

/**
 * Only the data source and the label and value member paths can be read back; radius, inner
 * extent, threshold and palettes are stored as given, with no range checks.
 */
public class PieChartView extends View {
    private List<?> mDataSource;
    private String mLabelMemberPath;
    private String mValueMemberPath;
    private double mRadiusFactor;
    private double mInnerExtent;
    private SweepDirection mSweepDirection;
    private LabelsPosition mLabelsPosition;
    private double mOthersCategoryThreshold;
    private BrushPalette mBrushes;
    private BrushPalette mOutlines;

    public PieChartView(Context context) {
        super(context);
    }

    public void setDataSource(List<?> dataSource) {
        mDataSource = dataSource;
    }

    public List<?> getDataSource() {
        return mDataSource;
    }

    public void setLabelMemberPath(String path) {
        mLabelMemberPath = path;
    }

    public String getLabelMemberPath() {
        return mLabelMemberPath;
    }

    public void setValueMemberPath(String path) {
        mValueMemberPath = path;
    }

    public String getValueMemberPath() {
        return mValueMemberPath;
    }

    public void setRadiusFactor(double factor) {
        mRadiusFactor = factor;
    }

    public void setInnerExtent(double extent) {
        mInnerExtent = extent;
    }

    public void setSweepDirection(SweepDirection direction) {
        mSweepDirection = direction;
    }

    public void setLabelsPosition(LabelsPosition position) {
        mLabelsPosition = position;
    }

    public void setOthersCategoryThreshold(double threshold) {
        mOthersCategoryThreshold = threshold;
    }

    public void setBrushes(BrushPalette brushes) {
        mBrushes = brushes;
    }

    public void setOutlines(BrushPalette outlines) {
        mOutlines = outlines;
    }
}
