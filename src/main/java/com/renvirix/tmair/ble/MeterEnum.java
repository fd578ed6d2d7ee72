/*
 * Groups the fixed value sets for reading tags, sample type, unit, sample site, date and time
 * formats, and range.
 */
package com.renvirix.tmair.ble;

public class MeterEnum {
	public enum eventtag {NO_EVENT, PREMEAL, POSTMEAL, EXERCISE, SICK, MEDS, OTHERS, EVENTS_COUNT}
	public enum sampletype {BLOOD, CONTROL}
	public enum uom {MGDL, MMOL}
	public enum samplelocation {FINGER, ALTERNATE}
	public enum timeformat {H12, H24}
	public enum dateformat {MDY, DMY}
	public enum inrangeindicator {LOW, WITHIN, HIGH}
}
