/*
 * Shows a TemplateCellContainer across the cell's padded area and, once createPlaceholderVisual
 * has run, a translucent gray placeholder bar beneath it. updatePlaceholderSize takes the bar's
 * height from the font size and picks a random width. onMeasure then positions the bar using the
 * gravity stored on the placeholder TextView. The updatePlaceholder methods use the bar without a
 * null check, so createPlaceholderVisual must come first. TemplateCellPresenter sets the
 * container's alpha and passes the container to the column to be filled.
 */
package com.lorvotor.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

class TemplateCell extends GridCellBase
{
	/** 
	 Default constructor.
	 */
	public TemplateCell(Context context)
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
		
		// Space inside the padding: a width of 120 with 10 padding on each side gives 100.
		int maxWidth = (View.MeasureSpec.getSize(widthMeasureSpec)) - (this.getPaddingRight() + this.getPaddingLeft());
		int maxHeight = (View.MeasureSpec.getSize(heightMeasureSpec)) - (this.getPaddingTop() + this.getPaddingBottom());
		int paddingtop = this.getPaddingTop();
		int paddingleft = this.getPaddingLeft();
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
			
			// Only center and bottom move the bar; any other vertical gravity keeps it at the top
			// padding. With padding 4, maxHeight 40 and height 12, center gives 4 + 20 - 6 = 18.
			if (phVertGravity == Gravity.CENTER_VERTICAL)
			{
				phposy = (int)(phposy + maxHeight / 2.0 - height / 2.0);
			}
			else if (phVertGravity == Gravity.BOTTOM)
			{
				phposy = (int)(phposy + maxHeight - height);
			}
			
			if (phHorizGravity == Gravity.CENTER_HORIZONTAL)
			{
				phposx = (int)(phposx + maxWidth / 2.0 - width / 2.0);
			}
			else if (phHorizGravity == Gravity.RIGHT)
			{
				phposx = (int)(phposx + maxWidth - width);
			}
			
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
		// Index 0 puts the bar below the container in drawing order, and alpha 0 hides it until
		// updatePlaceholderVisualOpacity runs.
		this.addView(this._placeholder, 0);
	}
	
	public void updatePlaceholderVisualOpacity(double value)
	{
		super.updatePlaceholderVisualOpacity(value);
		// A value of 1 gives alpha 0.2.
		this._placeholder.setAlpha((float)value * 0.2f);
	}
	
	public void updatePlaceholderSize(CellModel model)
	{
		super.updatePlaceholderSize(model);
		double fontSize = DeviceUtils.toFontPixelUnits(12);
		
		if (model.getFontInfo() != null && !Double.isNaN(model.getFontInfo().getFontSize()))
		{
			fontSize = model.getFontInfo().getFontSize();
		}
		
		this._placeholder.setHeight((int)fontSize);
		this._placeholderHeight = fontSize;
		
		double min = model.getWidth() * 0.2;
		double max = model.getWidth() * 0.6;
		// The width is kept while it lies within 20 to 60 percent of the model width. For a model
		// width of 200 the range is 40 to 120, so the initial 0 is outside it and a width in [40,
		// 120) is drawn.
		if (this._placeholderWidth >= min && this._placeholderWidth <= max)
		{
			// we don't change the value, since it's within the bounds.
		}
		else
		{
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
