// Stand-in for the chart library: a category X axis as a plain object.
package com.lorvotor.controls;

public class CategoryXAxis extends Axis {
    public CategoryXAxis() {
    }
}
