/*
 * Shared white and black chart brushes, plus GetBrush, which wraps any ARGB int in a new
 * solid-colour brush on each call.
 */
package com.renvirix.tmair.Model;

import com.lorvotor.graphics.Brush;
import com.lorvotor.graphics.SolidColorBrush;

/**
 * Chart brushes made from ARGB colours.
 */
public class Brushes {
    public static Brush White = new SolidColorBrush(0xFFFFFFFF);
    public static Brush Black = new SolidColorBrush(0xFF000000);

    public static Brush GetBrush(int color) {
        return new SolidColorBrush(color);
    }
}
