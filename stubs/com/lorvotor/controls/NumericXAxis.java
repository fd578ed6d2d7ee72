// Stand-in for the chart library: a numeric X axis as a plain object.
package com.lorvotor.controls;

public class NumericXAxis extends Axis {
    private double mInterval;
    private double mMinimumValue;
    private double mMaximumValue;

    public NumericXAxis() {
    }

    public void setInterval(double interval) {
        mInterval = interval;
    }

    public void setMinimumValue(double value) {
        mMinimumValue = value;
    }

    public void setMaximumValue(double value) {
        mMaximumValue = value;
    }
}
