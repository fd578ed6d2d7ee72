package com.renvirix.tmair.enums;

/**
 * Describes slider view targets
 */
public enum SliderViewTarget {
    /**
     * Defines upper target value
     */
    UPPER_TARGET,

    /**
     * Defines lower target value
     */
    LOWER_TARGET,

    /**
     * Defines hypo trigger target value
     */
    HYPO_TARGET
}
