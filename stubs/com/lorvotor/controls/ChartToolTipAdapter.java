// Stand-in for the chart library: builds the tooltip View for a touched data point.
package com.lorvotor.controls;

import android.content.Context;
import android.view.View;

public abstract class ChartToolTipAdapter {
    private final Context mContext;

    public ChartToolTipAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract View getView(ChartDataContext dataContext, View view, CustomContentUpdateInfo info);
}
