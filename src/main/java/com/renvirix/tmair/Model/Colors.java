package com.renvirix.tmair.Model;

/**
 * ARGB colour values for chart brushes.
 */
public class Colors {
    public static int Transparent = 0x00000000;
}
