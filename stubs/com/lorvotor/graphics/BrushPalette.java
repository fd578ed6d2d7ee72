// Stand-in for the chart library: a palette that keeps a mutable list of brushes.
package com.lorvotor.graphics;

import java.util.ArrayList;
import java.util.List;

public class BrushPalette {
    private final List<Brush> mBrushes = new ArrayList<Brush>();

    public BrushPalette() {
    }

    public List<Brush> getBrushes() {
        return mBrushes;
    }
}
