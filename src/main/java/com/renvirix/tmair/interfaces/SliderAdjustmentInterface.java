/*
 * Callback reporting an integer value together with the SliderViewTarget it was adjusted for.
 */
package com.renvirix.tmair.interfaces;

import com.renvirix.tmair.enums.SliderViewTarget;

public interface SliderAdjustmentInterface {
    void sliderAdjusted(SliderViewTarget target, int value);
}
