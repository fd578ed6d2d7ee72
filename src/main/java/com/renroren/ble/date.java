/*
 * Mutable year, month and day holder; TestResult treats Month as one-based.
 */
package com.renroren.ble;

public class date {
	public int Year;
	public int Month;
	public int Day;
}
