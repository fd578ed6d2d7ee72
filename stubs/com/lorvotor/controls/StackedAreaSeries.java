// Stand-in for the chart library: a plain stacked area series object, draws nothing.
package com.lorvotor.controls;

public class StackedAreaSeries extends HorizontalStackedSeriesBase {
    public StackedAreaSeries() {
    }
}
