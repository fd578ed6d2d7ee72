/*
 * Shows cell text in a TextView that fills the padded area, aligned left and vertically centered
 * in the default font. An optional PlaceholderView bar is drawn beneath it. Its gravity, height
 * and width live only in fields, so updatePlaceholderSize and updatePlaceholderGravity reach the
 * bar only through onMeasure. createPlaceholderVisual must run before the updatePlaceholder
 * methods, which use the bar without a null check.
 */
package com.lorvotor.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

class TextCell extends GridCellBase
{
	/** 
	 Default constructor.
	 */
	public TextCell(Context context)
	{
		super(context);
		this._textView = new TextView(context);
		this._textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		FontInfo fi = FontUtil.getDefaultFont();
		// The font's typeface is refreshed before it is read, and the style comes from
		// DVAPIConverters.getFontStyle for the same font.
		FontHelper.refreshTypeface(fi);
		this._textView.setTypeface((Typeface)fi.getTypeFace(), DVAPIConverters.getFontStyle(fi));
		
		this.addView(this._textView);
	}
	
	private TextView _textView;
	public final TextView getTextView()
	{
		return this._textView;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int maxWidth = (View.MeasureSpec.getSize(widthMeasureSpec)) - (this.getPaddingRight() + this.getPaddingLeft());
		int maxHeight = (View.MeasureSpec.getSize(heightMeasureSpec)) - (this.getPaddingTop() + this.getPaddingBottom());
		int paddingtop = this.getPaddingTop();
		int paddingleft = this.getPaddingLeft();
		measureView(this._textView, paddingleft, paddingtop, maxWidth, maxHeight);
		
		if (this._placeholder != null)
		{
			double width = _placeholderWidth;
			double height = _placeholderHeight;
			
			// Gravity is read from _placeholderGravity, which starts as left and center vertical
			// and is replaced by updatePlaceholderGravity.
			int textGravity = this._placeholderGravity;
			
			int phVertGravity = textGravity & Gravity.VERTICAL_GRAVITY_MASK;
			int phHorizGravity = textGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			
			int phposy = paddingtop;
			int phposx = paddingleft;
			
			// For center, padding 4, maxHeight 40 and height 12 give y = 4 + 20 - 6 = 18, and
			// bottom gives 32. Any other vertical value keeps y at 4.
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
	
	
	private PlaceholderView _placeholder;
	private double _placeholderWidth;
	private double _placeholderHeight;
	private int _placeholderGravity;
	
	public void createPlaceholderVisual()
	{
		super.createPlaceholderVisual();
		this._placeholder = new PlaceholderView(this.getContext());
		this._placeholderGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this._placeholder.setColor(Color.argb(120, 120, 120, 120));
		this._placeholder.setOpacity(0f);
		this.addView(this._placeholder, 0);
	}
	
	public void updatePlaceholderVisualOpacity(double value)
	{
		super.updatePlaceholderVisualOpacity(value);
		// Opacity is one fifth of the value, so 1 gives 0.2.
		this._placeholder.setOpacity((float)value * 0.2f);
	}
	
	public void updatePlaceholderSize(CellModel model)
	{
		super.updatePlaceholderSize(model);
		double fontSize = DeviceUtils.toFontPixelUnits(12);
		
		if (model.getFontInfo() != null && !Double.isNaN(model.getFontInfo().getFontSize()))
		{
			fontSize = model.getFontInfo().getFontSize();
		}
		
		if (this._placeholderHeight != fontSize)
		{
			this._placeholderHeight = (fontSize);
		}
		
		double min = model.getWidth() * 0.2;
		double max = model.getWidth() * 0.6;
		// A width already within 20 to 60 percent of the model width is kept, so the bar length
		// stays steady across updates. A model width of 150 gives a range of 30 to 90, and the
		// initial 0 triggers a random pick in [30, 90).
		if (this._placeholderWidth >= min && this._placeholderWidth <= max)
		{
			// we don't change the value, since it's within the bounds.
		}
		else
		{
			double newWidth = Math.random() * (max - min) + min;
			if (this._placeholderWidth != newWidth)
			{
				this._placeholderWidth = (newWidth);
			}
			
		}
	}
	
	public void updatePlaceholderGravity(int gravity)
	{
		super.updatePlaceholderGravity(gravity);
		this._placeholderGravity = gravity;
	}
	
	public void updatePlaceholderColor(Brush brush)
	{
		super.updatePlaceholderColor(brush);
	}
}
