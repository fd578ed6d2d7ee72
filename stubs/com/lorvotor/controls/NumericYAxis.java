// Stand-in for the chart library: a numeric Y axis as a plain object.
package com.lorvotor.controls;

public class NumericYAxis extends Axis {
    private double mMinimumValue;
    private double mMaximumValue;

    public NumericYAxis() {
    }

    public void setMinimumValue(double value) {
        mMinimumValue = value;
    }

    public void setMaximumValue(double value) {
        mMaximumValue = value;
    }
}
