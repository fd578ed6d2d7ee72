// Stand-in for the chart library: pie sweep direction.
package com.lorvotor.controls;

public enum SweepDirection {
    CLOCKWISE
}
