// Stand-in for the chart library: an axis as a plain object that keeps what it is given.
package com.lorvotor.controls;

import com.lorvotor.graphics.Brush;

import java.util.List;

/**
 * Every setter only stores its argument, with no check on ranges or null, and nothing is drawn or
 * recomputed; only the data source, label and format listener can be read back.
 */
public abstract class Axis {
    private List<?> mDataSource;
    private String mLabel;
    private double mLabelAngle;
    private boolean mLabelsVisible;
    private String mTitle;
    private boolean mTitleVisible;
    private double mTitleAngle;
    private Brush mTitleTextColor;
    private Brush mLabelTextColor;
    private AxisLabelsLocation mLabelLocation;
    private Brush mStroke;
    private Brush mMajorStroke;
    private double mMajorStrokeThickness;
    private OnAxisFormatLabelListener mOnFormatLabelListener;

    public void setDataSource(List<?> dataSource) {
        mDataSource = dataSource;
    }

    public List<?> getDataSource() {
        return mDataSource;
    }

    /**
     * The label member path, e.g. "category" or "date:D".
     */
    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabelAngle(double angle) {
        mLabelAngle = angle;
    }

    public void setLabelsVisible(boolean visible) {
        mLabelsVisible = visible;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleVisible(boolean visible) {
        mTitleVisible = visible;
    }

    public void setTitleAngle(double angle) {
        mTitleAngle = angle;
    }

    public void setTitleTextColor(Brush brush) {
        mTitleTextColor = brush;
    }

    public void setLabelTextColor(Brush brush) {
        mLabelTextColor = brush;
    }

    public void setLabelLocation(AxisLabelsLocation location) {
        mLabelLocation = location;
    }

    public void setStroke(Brush brush) {
        mStroke = brush;
    }

    public void setMajorStroke(Brush brush) {
        mMajorStroke = brush;
    }

    public void setMajorStrokeThickness(double thickness) {
        mMajorStrokeThickness = thickness;
    }

    public void setOnFormatLabelListener(OnAxisFormatLabelListener listener) {
        mOnFormatLabelListener = listener;
    }

    public OnAxisFormatLabelListener getOnFormatLabelListener() {
        return mOnFormatLabelListener;
    }
}
