package com.renvirix.tmair.Model;

import com.renvirix.tmair.enums.UnitOfMeasure;

/**
 * One glucose target range, kept with its five siblings as Gson JSON in the preferences.
 * value is the upper bound and lowerValue the lower bound, both decimal Strings in mg/dL.
 */
public class TargetRangeItem {
    private String id;
    private String name;
    private String value;
    private UnitOfMeasure uom;
    private String description;
    private String lowerValue;

    public TargetRangeItem(String id, String name, String value, UnitOfMeasure uom, String description, String lowerValue) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.uom = uom;
        this.description = description;
        this.lowerValue = lowerValue;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLowerValue() {
        return lowerValue;
    }

    public void setLowerValue(String lowerValue) {
        this.lowerValue = lowerValue;
    }
}
