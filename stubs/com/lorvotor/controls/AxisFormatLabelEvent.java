// Stand-in for the chart library: the item of an axis label and the text a listener gives it.
package com.lorvotor.controls;

public class AxisFormatLabelEvent {
    private final Object mItem;
    private String mLabel;

    public AxisFormatLabelEvent(Object item) {
        mItem = item;
    }

    public Object getItem() {
        return mItem;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
