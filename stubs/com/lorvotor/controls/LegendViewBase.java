// Stand-in for the chart library: a plain View for a chart legend, draws nothing.
package com.lorvotor.controls;

import android.content.Context;
import android.view.View;

public abstract class LegendViewBase extends View {
    private boolean mIsHorizontal;

    public LegendViewBase(Context context) {
        super(context);
    }

    public void setIsHorizontal(boolean horizontal) {
        mIsHorizontal = horizontal;
    }
}
