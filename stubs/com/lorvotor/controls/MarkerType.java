// Stand-in for the chart library: series marker shapes.
package com.lorvotor.controls;

public enum MarkerType {
    CIRCLE,
    DIAMOND,
    PYRAMID,
    TRIANGLE
}
