/*
 * Callback contract run when the chart reports a double tap gesture.
 */
package com.fenrato.widget.chart.visualization.behaviors;

public interface ChartDoubleTapListener {
	public void onChartDoubleTap();
}
