/*
 * Holds one glucose reading with its sample details and date and time, and formats that date and
 * time for display or as a timestamp string. setDateTime must be called before getDateTime or any
 * Get method, because each of them dereferences the stored date and time objects.
 */
package com.renroren.ble;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TestResult {
	public int GlucoseValue;
	public int SequenceNumber;
	public MeterEnum.samplelocation SampleLocation;
	public MeterEnum.uom UOM;
	public MeterEnum.sampletype SampleType;
	public MeterEnum.eventtag EventTag;
	public String ResultTimeStamp;

	private date lDate;
	private time lTime;

	public void getDateTime(time retTime, date retDate) {
		// Copies field by field into objects the caller supplies, so both arguments must be
		// non-null.
		retDate.Year = lDate.Year; retDate.Month = lDate.Month; retDate.Day = lDate.Day;
		retTime.Hours = lTime.Hours; retTime.Minutes = lTime.Minutes; retTime.Seconds = lTime.Seconds;
	}

	public void setDateTime(time sTime, date sDate) {
		// Keeps references to the passed objects rather than copies, so later changes to them show
		// up here.
		lDate = sDate;
		lTime = sTime;
	}

	public float tommol()
	{
		// Converts by dividing by 18 and rounding to one decimal: 100 / 18 = 5.555, times 10 is
		// 55.56, which rounds to 56, giving 5.6.
		return Math.round(GlucoseValue / 18.0f * 10) / 10.0f;
	}

	public String GetDate()
	{
		// Date's deprecated constructor takes years since 1900 and a zero-based month; seconds are
		// always set to zero.
		Date d = new Date(lDate.Year - 1900, lDate.Month - 1, lDate.Day, lTime.Hours, lTime.Minutes, 0);
		return new SimpleDateFormat("MMMM dd, yyyy").format(d);
	}

	public String GetDateWithDay()
	{
		Date d = new Date(lDate.Year - 1900, lDate.Month - 1, lDate.Day, lTime.Hours, lTime.Minutes, 0);
		return new SimpleDateFormat("cccc, MMMM d, yyyy").format(d);
	}

	public String GetTime()
	{
		Date d = new Date(lDate.Year - 1900, lDate.Month - 1, lDate.Day, lTime.Hours, lTime.Minutes, 0);
		// Uses a 12-hour clock with an AM/PM marker in the default locale.
		return new SimpleDateFormat("h:mm a").format(d);
	}

	public String GetTimeStamp()
	{
		String y = NiproCommon.PadLeftWithZeros(String.valueOf(lDate.Year), 4);
		String mo = NiproCommon.PadLeftWithZeros(String.valueOf(lDate.Month), 2);
		String d = NiproCommon.PadLeftWithZeros(String.valueOf(lDate.Day), 2);
		String h = NiproCommon.PadLeftWithZeros(String.valueOf(lTime.Hours), 2);
		String mi = NiproCommon.PadLeftWithZeros(String.valueOf(lTime.Minutes), 2);

		// For month 4, day 5, hour 9 and minute 7, the result ends "-04-05 09:07:00.000"; the
		// seconds and milliseconds are always written as zeros.
		return y + "-" + mo + "-" + d + " " + h + ":" + mi + ":00.000";
	}
}
