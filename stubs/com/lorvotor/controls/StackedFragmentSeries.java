// Stand-in for the chart library: one fragment of a stacked series as a plain object.
package com.lorvotor.controls;

import com.lorvotor.graphics.Brush;

/**
 * Only the value member path can be read back; other settings are write-only.
 */
public class StackedFragmentSeries {
    private String mValueMemberPath;
    private String mTitle;
    private Brush mBrush;
    private Brush mOutline;
    private double mThickness;

    public StackedFragmentSeries() {
    }

    public void setValueMemberPath(String path) {
        mValueMemberPath = path;
    }

    public String getValueMemberPath() {
        return mValueMemberPath;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setBrush(Brush brush) {
        mBrush = brush;
    }

    public void setOutline(Brush brush) {
        mOutline = brush;
    }

    public void setThickness(double thickness) {
        mThickness = thickness;
    }
}
