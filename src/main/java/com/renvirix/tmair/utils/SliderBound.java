package com.renvirix.tmair.utils;

public class SliderBound {

    public double lower;

    public double upper;

    /**
     * @return true if value is above the lower bound and not above the upper bound;
     */
    public boolean withinBounds(double value) {
        // Lower is exclusive and upper inclusive: with 80 and 130, 80 is out and 130 is in.
        return ( (value > this.lower) && (value <= this.upper) );
    }
}
