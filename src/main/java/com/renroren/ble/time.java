/*
 * Mutable hours, minutes and seconds holder; TestResult's formatters never read Seconds.
 */
package com.renroren.ble;

public class time {
	public int Hours;
	public int Minutes;
	public int Seconds;
}
