/*
 * Builds three identical stacked-bar entries whose four segment heights come from the stored
 * glucose target range values.
 */
package com.renvirix.tmair.Model;

import android.content.Context;

import com.renvirix.tmair.providers.AppProvider;

import java.util.ArrayList;

/**
 * List of stacked bar entries built from the glucose target ranges.
 */
@SuppressWarnings("serial")
public class StackData extends ArrayList<StackDataItem> {

	public StackData(Context context) {
		TargetRangeItem[] targetRanges = AppProvider.getGlucoseTargetRanges(context);

		// Indexes 3 to 0 are read as the hypo, low, high and upper limits; each value must parse
		// as an integer, or Integer.valueOf throws NumberFormatException.
		int _hypo = Integer.valueOf(targetRanges[3].getValue()) + 15;
		int _lo = Integer.valueOf(targetRanges[2].getValue()) + 15;
		int _hi = Integer.valueOf(targetRanges[1].getValue()) + 15;
		int _upper = Integer.valueOf(targetRanges[0].getValue()) + 200;

		// For example, hypo 70, low 90, high 180 and upper 250 give boundaries 85, 115, 205 and
		// 450, and so segments of 85, 30, 90 and 245.
		if (_hypo >= 99) {
			_hypo = _hypo + 10;
		}
		if (_lo >= 100) {
			_lo = _lo + 10;
		}
		if (_hi >= 100) {
			_hi = _hi + 10;
		}
		add(new StackDataItem("2000", _hypo, _lo - _hypo, _hi - _lo, _upper - _hi));
		add(new StackDataItem("2001", _hypo, _lo - _hypo, _hi - _lo, _upper - _hi));
		add(new StackDataItem("2002", _hypo, _lo - _hypo, _hi - _lo, _upper - _hi));
	}
}
