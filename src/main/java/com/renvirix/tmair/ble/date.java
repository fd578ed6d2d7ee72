/*
 * Mutable date fields; TestResult treats Month as 1-based and Year as full.
 */
package com.renvirix.tmair.ble;

public class date {
	public int Year;
	public int Month;
	public int Day;
}
