/*
 * Forwards a double tap on the chart to an optional listener and does not call the superclass
 * double-tap handler.
 */
package com.fenrato.widget.chart.visualization.behaviors;

import android.view.MotionEvent;

public class ChartPanAndZoomNiproBehavior extends ChartPanAndZoomBehavior {

	private ChartDoubleTapListener chartDoubleTapListener;	
	
	public void setChartDoubleTapListener(ChartDoubleTapListener listener) {
		this.chartDoubleTapListener = listener;
	}
		
    @Override
    public boolean onDoubleTap(MotionEvent e) {
    	if (chartDoubleTapListener != null) {
    		this.chartDoubleTapListener.onChartDoubleTap();
    	}
    	// Returns true even when no listener is set, so the double tap is always reported as
    	// consumed.
    	return true;
    }
	
}
