/*
 * Mutable time fields; TestResult's formatters use Hours as 0-23 and ignore Seconds.
 */
package com.renvirix.tmair.ble;

public class time {
	public int Hours;
	public int Minutes;
	public int Seconds;
}
