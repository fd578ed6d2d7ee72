// Stand-in for the chart library: a plain series object, draws nothing.
package com.lorvotor.controls;

public class ColumnSeries extends HorizontalAnchoredCategorySeries {
    public ColumnSeries() {
    }
}
