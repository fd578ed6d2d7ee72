/*
 * Groups the enums that describe test results and meter settings.
 */
package com.renroren.ble;

public class MeterEnum {
	public static enum timeformat{H12, H24};
	public static enum dateformat{MDY, DMY};
	public static enum sampletype{BLOOD, CONTROL};
	public static enum samplelocation{FINGER, ALTERNATE};
	public static enum uom{MGDL, MMOL};
	public static enum inrangeindicator{LOW, WITHIN, HIGH};
	/**
	 * EVENTS_COUNT is declared last, so its ordinal, 7, equals the number of tags declared before
	 * it.
	 */
	public static enum eventtag{NO_EVENT,PREMEAL,POSTMEAL,EXERCISE,SICK,MEDS,OTHERS, EVENTS_COUNT};

}
