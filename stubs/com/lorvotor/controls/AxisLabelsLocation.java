// Stand-in for the chart library: where axis labels go.
package com.lorvotor.controls;

public enum AxisLabelsLocation {
    OUTSIDE_RIGHT
}
