/*
 * Holds one chart point keyed by a Calendar date or by a category name, with up to three values.
 * Constructors funnel into setValue1/setValue2/setValue3, and each setter stores both a
 * one-decimal double and a rounded int so the two forms stay in step. The Unbound setters keep the
 * double unrounded instead. compareTo orders points by the rounded first value.
 */
package com.renvirix.tmair.Model;

import com.renvirix.tmair.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class DataClass implements Comparable {
	public Calendar date;
	public Calendar originalDate;
	public String category;
	public double value1Double; // rounded to 1 decimal place
	public int value1Int; // rounded
	public double value2Double; // rounded to 1 decimal place
	public int value2Int; // rounded
	public int value3Int; // rounded
	public double value3Double; // rounded to 1 decimal place
	public String pieLabel; // holds percent value for pie chart
	public int valuesCount;
	public Date reportDate;
	public String metertype;

	public int value1IntUnbound;
	public double value1DoubleUnbound;
	public int value2IntUnbound;
	public double value2DoubleUnbound;
	public int value3IntUnbound;
	public double value3DoubleUnbound;

	public DataClass()
	{
	}

	public DataClass(Calendar date, double value) {
		// The literal 0 widens to double, so this goes through the (Calendar, double, double)
		// constructor and sets value2 to 0.
		this(date, value, 0);
	}

	/**
	 * Unlike the double overloads, this leaves category null rather than "" and never calls
	 * setValue2.
	 */
	public DataClass(Calendar date, int value) {
		this.date = date;
		this.reportDate = date.getTime();
		this.setValue1(value);
	}

	public DataClass(String category, double value)
	{
		this(category, value, 0);
	}

	public DataClass(String category, int value)
	{
		this.category = category;
		this.setValue1(value);
	}

	public DataClass(String category, double value1, double value2) {
		this.category = category;
		this.setValue1(value1);
		this.setValue2(value2);
	}

	public DataClass(Calendar date, double value1, double value2) {
		// Runs the category constructor first with an empty category, so date-based points built
		// this way have category "" rather than null.
		this("", value1, value2);
		this.date = date;
		this.reportDate = date.getTime();
	}

	@Override
	public int compareTo(Object compareObject) {
		// Uses the rounded value, so 2.04 and 1.96 both compare as 2.0 and sort as equal; a
		// non-DataClass argument throws ClassCastException.
		double comparevalue = ((DataClass) compareObject).value1Double;
		return Double.compare(this.value1Double, comparevalue);
	}

	public void setValue1(double value1Double) {
        this.value1Double = Utils.getRoundedNumber(value1Double, 1);
        this.value1Int = (int)Utils.getRoundedNumber(value1Double);
		// pieLabel is rebuilt on every setValue1 call, but the Unbound setters never touch it.
		this.pieLabel = Utils.getRoundedNumber(value1Double) + "%";
	}

    public void setValue2(double value) {
        this.value2Double = Utils.getRoundedNumber(value, 1);
        this.value2Int = (int) Utils.getRoundedNumber(value);
	}

    public void setValue3(double value) {
        this.value3Double = Utils.getRoundedNumber(value, 1);
        this.value3Int = (int) Utils.getRoundedNumber(value);
	}

	public void setValueUnbound1(double value1Double) {
		// Stores the double exactly as given, while the int beside it is still rounded.
		this.value1DoubleUnbound = value1Double;
        this.value1IntUnbound = (int) Utils.getRoundedNumber(value1Double);
	}

	public void setValueUnbound2(double value) {
		this.value2DoubleUnbound = value;
        this.value2IntUnbound = (int) Utils.getRoundedNumber(value);
	}

	public void setValueUnbound3(double value) {
		this.value3DoubleUnbound = value;
        this.value3IntUnbound = (int) Utils.getRoundedNumber(value);
	}

	public String getName()
	{
		return this.category;
	}
}
