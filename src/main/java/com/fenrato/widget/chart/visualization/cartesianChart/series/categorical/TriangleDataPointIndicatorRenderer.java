/*
 * Draws each data point indicator as a triangle centred on the point, first filled and then
 * outlined. drawDataPointIndicator truncates the centre and radius to ints, builds a closed Path
 * through getEquilateralTriangle, and paints that path with the fill paint and then the stroke
 * paint from DataPointIndicatorRenderer. The orientation flag and radius are read at each draw, so
 * setter changes take effect on the next draw.
 */
package com.fenrato.widget.chart.visualization.cartesianChart.series.categorical;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.util.TypedValue;

import com.fenrato.android.common.Util;
import com.fenrato.widget.chart.visualization.common.ChartSeries;

public class TriangleDataPointIndicatorRenderer extends DataPointIndicatorRenderer {

	/**
	 * Default is 4 in dip units, converted by Util.getDimen; it is used as the half-width of the
	 * triangle.
	 */
	protected float pointerIndicatorRadius = Util.getDimen(TypedValue.COMPLEX_UNIT_DIP, 4);
	protected boolean isTriangleCornerUp = true;
	
	public TriangleDataPointIndicatorRenderer(ChartSeries series) {
		super(series);
	}
	
    public float getPointerIndicatorRadius() {
        return this.pointerIndicatorRadius;
    }

    public void setPointerIndicatorRadius(float value) {
        // Zero is accepted; it collapses all three corners onto the centre point.
        if (value < 0) {
            throw new IllegalArgumentException("radius cannot be negative");
        }

        if (this.pointerIndicatorRadius == value) {
            return;
        }

        this.pointerIndicatorRadius = value;
    }
    
    public boolean isTriangleCornerUp() {
    	return this.isTriangleCornerUp;
    }
    
    public void setTriangleCornerUp(boolean value ) {
    	this.isTriangleCornerUp = value;
    }
    
    /**
     * With the corner up, centre (10, 20) and half side 4, the corners are apex (10, 16), right
     * (14, 22) and left (6, 22). With the corner down, the y offsets flip: apex (10, 24) and base
     * corners at y 18. halfSideLength / 2 is integer division, so an odd value such as 5 gives an
     * offset of 2.
     */
    public Path getEquilateralTriangle(final int isoscelesCentralXPoint, final int isoscelesCentralYPoint, final int halfSideLength) {
    	// Apex:
    	Point apex = !isTriangleCornerUp ? new Point(isoscelesCentralXPoint, isoscelesCentralYPoint + halfSideLength) : new Point(isoscelesCentralXPoint, isoscelesCentralYPoint - halfSideLength);
    	// Right base corner:
    	Point rightCorner = !isTriangleCornerUp ? new Point(isoscelesCentralXPoint + halfSideLength, isoscelesCentralYPoint - halfSideLength / 2) : new Point(isoscelesCentralXPoint + halfSideLength, isoscelesCentralYPoint + halfSideLength / 2);
    	// Left base corner:
    	Point leftCorner = !isTriangleCornerUp ? new Point(isoscelesCentralXPoint - halfSideLength, isoscelesCentralYPoint - halfSideLength / 2) : new Point(isoscelesCentralXPoint - halfSideLength, isoscelesCentralYPoint + halfSideLength / 2);
    	// Generate the triangle:
	    Path triPath = new Path();
	    triPath.moveTo(apex.x, apex.y);
	    triPath.lineTo(rightCorner.x, rightCorner.y);
	    triPath.lineTo(leftCorner.x, leftCorner.y);
	    triPath.close();
	    return triPath;
    }	
	
	@Override
	protected void drawDataPointIndicator(Canvas canvas, float xCenter, float yCenter) {
		// Fractional pixel positions and radius are dropped by the int casts before the path is
		// built.
		Path trianglePath = getEquilateralTriangle((int)xCenter, (int)yCenter, (int)pointerIndicatorRadius);
        // The fill is drawn before the stroke so the outline stays visible on top of it.
        canvas.drawPath(trianglePath, this.pointIndicatorPaint);
        canvas.drawPath(trianglePath, this.pointIndicatorStrokePaint);
	}

}
