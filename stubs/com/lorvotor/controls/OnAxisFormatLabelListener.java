// Stand-in for the chart library: the axis label formatting callback.
package com.lorvotor.controls;

public interface OnAxisFormatLabelListener {
    void onFormatLabel(Axis axis, AxisFormatLabelEvent args);
}
