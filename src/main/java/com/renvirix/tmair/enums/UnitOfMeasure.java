package com.renvirix.tmair.enums;

/**
 * Unit of measure (uom) enum. Values and Labels.
 */
public enum UnitOfMeasure {
    /**
     * Milligrams per deciliter value & label.
     */
    MGDL("mg/dL", 0),

    /**
     * Millimoles per liter value & label.
     */
    MMOL("mmol/L", 1);

    private String mLabel;
    private int mValue;

    /**
     * -----------------------------------Constructor-------------------------------------------
     */
    private UnitOfMeasure(final String label, final int value) {
        mLabel = label;
        mValue = value;
    }

    /**
     * -----------------------------------Getters-----------------------------------------------
     */
    public int getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Given a value this method will return the corresponding Enum
     *
     * @param anValue An integer value
     * @return UnitOfMeasure instance, or null if none matches.
     */
    public static UnitOfMeasure getByValue(final int anValue) {
        // Matches on mValue, not on ordinal, so reordering the constants keeps the lookups
        // working. An unknown value returns null, which callers must handle.
        for (UnitOfMeasure currentUOM : UnitOfMeasure.values()) {
            if (anValue == currentUOM.getValue()) {
                return currentUOM;
            }
        }

        return null;
    }

    /**
     * Given a label as string, this method will return the corresponding value of the enum
     *
     * @param anLabel A String label.
     * @return int value, or -1 if none matches.
     */
    public static int getValueForLabel(final String anLabel) {
        for (UnitOfMeasure currentUOM : UnitOfMeasure.values()) {
            // anLabel.equals is called on the argument, so a null label throws. Matching is
            // case-sensitive, so "mg/dl" returns -1.
            if (anLabel.equals(currentUOM.getLabel())) {
                return currentUOM.getValue();
            }
        }
        return -1;
    }
}
