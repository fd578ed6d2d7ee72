/*
 * Text view that shows a glucose number in the user's chosen unit: each constructor reads the unit
 * preference once, and setViewText converts an mg/dL string to mmol/L rounded to one decimal when
 * that unit is MMOL.
 */
package com.renvirix.tmair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

public class UOMAdjustedTextView extends TextView {
	private final static String TAG = UOMAdjustedTextView.class.getSimpleName();
	
	private UnitOfMeasure mUnitOfMeasure = UnitOfMeasure.MGDL;
    
	public UOMAdjustedTextView(Context context) {
		super(context);
		mUnitOfMeasure = UnitOfMeasure.getByValue(PrefsUtils.getUOM(context));
	}

    public UOMAdjustedTextView(Context context, AttributeSet attributeSet) {
    	super(context, attributeSet);
    	mUnitOfMeasure = UnitOfMeasure.getByValue(PrefsUtils.getUOM(context));
    }
    
    public UOMAdjustedTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mUnitOfMeasure = UnitOfMeasure.getByValue(PrefsUtils.getUOM(context));
    }
    
    
    /**
     * When the unit is MMOL the text must parse with Double.parseDouble, or a
     * NumberFormatException is thrown; null text and text in any other unit go to setText
     * unchanged. A later change of the preference is seen only by views constructed afterwards.
     */
    public void setViewText(CharSequence text) {
        if (text != null) {
	    	if (mUnitOfMeasure == UnitOfMeasure.MMOL) {
	            double mgDlValue = Double.parseDouble(text.toString());
	            double mmolValue = Utils.convertMgdlToMmol(mgDlValue);
	
	            text = String.valueOf(Utils.getRoundedNumber(mmolValue, 1));
	    	}
    	}
        
        super.setText(text);
    }
}
