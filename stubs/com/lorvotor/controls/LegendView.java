// Stand-in for the chart library: a plain legend View, draws nothing.
package com.lorvotor.controls;

import android.content.Context;

public class LegendView extends LegendViewBase {
    public LegendView(Context context) {
        super(context);
    }
}
