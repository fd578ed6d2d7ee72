// Stand-in for the chart library: a category series with one value member path, as a plain object.
package com.lorvotor.controls;

public abstract class HorizontalAnchoredCategorySeries extends Series {
    private String mValueMemberPath;
    private int mTrendLineThicknessUnit;
    private double mTrendLineThickness;

    public void setValueMemberPath(String path) {
        mValueMemberPath = path;
    }

    public String getValueMemberPath() {
        return mValueMemberPath;
    }

    public void setTrendLineThickness(int unit, double thickness) {
        mTrendLineThicknessUnit = unit;
        mTrendLineThickness = thickness;
    }
}
