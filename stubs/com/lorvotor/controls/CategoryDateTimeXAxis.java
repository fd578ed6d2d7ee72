// Stand-in for the chart library: a date-time category X axis as a plain object.
package com.lorvotor.controls;

import java.util.Calendar;

/**
 * Interval, minimum and maximum are stored unchecked and cannot be read back.
 */
public class CategoryDateTimeXAxis extends Axis {
    private String mDateTimeMemberPath;
    private double mInterval;
    private Calendar mMinimumValue;
    private Calendar mMaximumValue;

    public CategoryDateTimeXAxis() {
    }

    public void setDateTimeMemberPath(String path) {
        mDateTimeMemberPath = path;
    }

    public String getDateTimeMemberPath() {
        return mDateTimeMemberPath;
    }

    public void setInterval(double interval) {
        mInterval = interval;
    }

    public void setMinimumValue(Calendar value) {
        mMinimumValue = value;
    }

    public void setMaximumValue(Calendar value) {
        mMaximumValue = value;
    }
}
