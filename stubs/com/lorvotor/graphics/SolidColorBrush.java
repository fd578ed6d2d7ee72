// Stand-in for the chart library: a brush that keeps one colour.
package com.lorvotor.graphics;

public class SolidColorBrush extends Brush {
    private int mColor;

    public SolidColorBrush(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
