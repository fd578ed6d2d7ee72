// Stand-in for the chart library: pie label position.
package com.lorvotor.controls;

public enum LabelsPosition {
    NONE
}
