// Stand-in for the chart library: a plain brush, draws nothing.
package com.lorvotor.graphics;

public abstract class Brush {
}
