// Stand-in for the chart library: a plain series object, draws nothing.
package com.lorvotor.controls;

public class PointSeries extends HorizontalAnchoredCategorySeries {
    public PointSeries() {
    }
}
