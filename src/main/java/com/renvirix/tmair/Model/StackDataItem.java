/*
 * Plain holder for one stacked bar's label and segment sizes. Values are set through the
 * constructor or setters and returned by the getters unchanged, without any checks.
 */
package com.renvirix.tmair.Model;

/**
 * One stacked bar entry: a label plus the hypo, low, normal and high segments.
 */
public class StackDataItem {

	private String _label;
	private double _high;
	private double _normal;
	private double _hypo;
	private double _low;

	/**
	 * Arguments run hypo, low, normal, high, which differs from the field order; StackData passes
	 * its segment heights in this order.
	 */
	public StackDataItem(String label, double hypo, double low, double normal, double high) {
		_label = label;
		_hypo = hypo;
		_low = low;
		_normal = normal;
		_high = high;
	}

	public void setLabel(String label) {
		_label = label;
	}

	public String getLabel() {
		return _label;
	}

	public void setHypo(double hypo) {
		_hypo = hypo;
	}

	public double getHypo() {
		return _hypo;
	}

	public void setLow(double low) {
		_low = low;
	}

	public double getLow() {
		return _low;
	}

	public void setNormal(double normal) {
		_normal = normal;
	}

	public double getNormal() {
		return _normal;
	}

	public void setHigh(double high) {
		_high = high;
	}

	public double getHigh() {
		return _high;
	}
}
