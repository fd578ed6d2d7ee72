/*
 * Hosts a TemplateCellContainer as the header cell's content, sized to the area inside the
 * padding, with an optional translucent gray placeholder bar behind it. createPlaceholderVisual
 * adds the bar and must run before the updatePlaceholder methods, which use it without a null
 * check. updatePlaceholderSize stores the bar's height and width. updatePlaceholderGravity writes
 * the gravity onto the bar's TextView, and onMeasure reads that gravity back to place the bar.
 */
package com.lorvotor.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** 
 The cell that hosts a template in the grid.
 
 */
class TemplateHeaderCell extends GridCellBase
{
	/** 
	 Default constructor.
	 */
	public TemplateHeaderCell(Context context)
	{
		super(context);
		this._container = new TemplateCellContainer(context);
		this.addView(this._container);
	}
	
	private TemplateCellContainer _container;
	public final TemplateCellContainer getView()
	{
		return this._container;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int maxWidth = (View.MeasureSpec.getSize(widthMeasureSpec)) - (this.getPaddingRight() + this.getPaddingLeft());
		int maxHeight = (View.MeasureSpec.getSize(heightMeasureSpec)) - (this.getPaddingTop() + this.getPaddingBottom());
		int paddingtop = this.getPaddingTop();
		int paddingleft = this.getPaddingLeft();
		// The container always gets the full padded area, whether or not a placeholder exists.
		measureView(this._container, paddingleft, paddingtop, maxWidth, maxHeight);
		
		if (this._placeholder != null)
		{
			double width = _placeholderWidth;
			double height = _placeholderHeight;
			int textGravity = this._placeholder.getGravity();
			
			int phVertGravity = textGravity & Gravity.VERTICAL_GRAVITY_MASK;
			int phHorizGravity = textGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			
			int phposy = paddingtop;
			int phposx = paddingleft;
			
			if (phVertGravity == Gravity.CENTER_VERTICAL)
			{
				phposy = (int)(phposy + maxHeight / 2.0 - height / 2.0);
			}
			else if (phVertGravity == Gravity.BOTTOM)
			{
				phposy = (int)(phposy + maxHeight - height);
			}
			
			// Right gravity aligns the bar's end to the inner edge: with padding 5, maxWidth 100
			// and width 30 it starts at 5 + 100 - 30 = 75, while center gives 40.
			if (phHorizGravity == Gravity.CENTER_HORIZONTAL)
			{
				phposx = (int)(phposx + maxWidth / 2.0 - width / 2.0);
			}
			else if (phHorizGravity == Gravity.RIGHT)
			{
				phposx = (int)(phposx + maxWidth - width);
			}
			
			// Width and height stay 0 until updatePlaceholderSize has run, since the fields keep
			// their defaults until then.
			measureView(this._placeholder, phposx, phposy, (int)width, (int)height);
		}
	}
	
	
	private TextView _placeholder;
	private double _placeholderWidth;
	private double _placeholderHeight;
	
	public void createPlaceholderVisual()
	{
		super.createPlaceholderVisual();
		this._placeholder = new TextView(this.getContext());
		this._placeholder.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);;
		this._placeholder.setBackgroundColor(Color.argb(120, 120, 120, 120));
		this._placeholder.setAlpha(0f);
		this.addView(this._placeholder, 0);
	}
	
	public void updatePlaceholderVisualOpacity(double value)
	{
		super.updatePlaceholderVisualOpacity(value);
		this._placeholder.setAlpha((float)value * 0.2f);
	}
	
	public void updatePlaceholderSize(CellModel model)
	{
		super.updatePlaceholderSize(model);
		// This default is used when the model has no font info or its size is NaN, and the bar's
		// height equals the font size.
		double fontSize = DeviceUtils.toFontPixelUnits(12);
		
		if (model.getFontInfo() != null && !Double.isNaN(model.getFontInfo().getFontSize()))
		{
			fontSize = model.getFontInfo().getFontSize();
		}
		
		this._placeholder.setHeight((int)fontSize);
		this._placeholderHeight = fontSize;
		
		double min = model.getWidth() * 0.2;
		double max = model.getWidth() * 0.6;
		if (this._placeholderWidth >= min && this._placeholderWidth <= max)
		{
			// we don't change the value, since it's within the bounds.
		}
		else
		{
			// Math.random is in [0, 1), so the width lies in [min, max). A changed model width
			// moves the range and can trigger a new random width.
			this._placeholderWidth = Math.random() * (max - min) + min;
			this._placeholder.setWidth((int)this._placeholderWidth);
		}
	}
	
	public void updatePlaceholderGravity(int gravity)
	{
		super.updatePlaceholderGravity(gravity);
		_placeholder.setGravity(gravity);
	}
	
	public void updatePlaceholderColor(Brush brush)
	{
		super.updatePlaceholderColor(brush);
		int color = BrushHelper.getDroidColor(brush);
		this._placeholder.setBackgroundColor(color);
	}
}
