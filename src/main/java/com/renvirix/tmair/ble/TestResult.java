/*
 * Holds one glucose reading together with its date and time, which are kept in private date and
 * time objects. setDateTime must be called before getDateTime or any Get* formatter, because each
 * of them reads lDate and lTime and would fail on null. The formatters build their output from
 * year, month, day, hour and minute only, so seconds never appear.
 */
package com.renvirix.tmair.ble;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TestResult {
		private date lDate;
		private time lTime;
		public void setMeterName(String msg){MeterName = msg;}
		public String getMeterName(){return MeterName;}
		public void setDateTime(time t, date d){lDate = d; lTime =  t;}	
		/**
		 * Copies field by field into the caller's objects rather than handing out the stored ones;
		 * both arguments must be non-null.
		 */
		public void getDateTime(time t, date d){d.Year = lDate.Year; d.Month = lDate.Month; d.Day = lDate.Day; t.Hours = lTime.Hours; t.Minutes = lTime.Minutes; t.Seconds = lTime.Seconds;}
		public int SequenceNumber;
		public String MeterName;
		public String ResultTimeStamp;
		public int GlucoseValue;
		public MeterEnum.eventtag EventTag;
		public MeterEnum.uom UOM;
		public MeterEnum.samplelocation SampleLocation;
		public MeterEnum.sampletype SampleType;
		
		public float tommol()
		{
			  // Divides the mg/dL value by 18 and rounds to one decimal, e.g. 100 gives 5.555,
			  // times 10 is 55.55, rounds to 56, giving 5.6.
			  return Math.round((GlucoseValue/18f) * 10)/10f;
		}
		
		public String GetDate()
		{
			// The Date constructor expects the year minus 1900 and a 0-based month, so stored
			// Month is 1-based here; seconds are forced to 0.
			Date mdate = new Date(lDate.Year - 1900, lDate.Month - 1 , lDate.Day, lTime.Hours, lTime.Minutes, 0);
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
			return sdf.format(mdate);
 	 	}
		public String GetDateWithDay()
		{
			Date mdate = new Date(lDate.Year - 1900, lDate.Month - 1 , lDate.Day, lTime.Hours, lTime.Minutes, 0);
			SimpleDateFormat sdf = new SimpleDateFormat("cccc, MMMM d, yyyy");
			return sdf.format(mdate);
 	 	}

		public String GetTime()
		{
			Date mdate = new Date(lDate.Year - 1900, lDate.Month - 1 , lDate.Day, lTime.Hours, lTime.Minutes, 0);
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
			return sdf.format(mdate);
 	 	}
		
		/**
		 * Produces "yyyy-MM-dd HH:mm:00.000" by zero-padding each part, e.g. minutes 5 become
		 * "05"; padding never shortens longer values.
		 */
		public String GetTimeStamp()
		{
			return 	NiproCommon.PadLeftWithZeros(String.valueOf(lDate.Year),4) + "-" +
					NiproCommon.PadLeftWithZeros(String.valueOf(lDate.Month),2) + "-" +
					NiproCommon.PadLeftWithZeros(String.valueOf(lDate.Day),2) + " "  +
					NiproCommon.PadLeftWithZeros(String.valueOf(lTime.Hours),2) + ":" +
					NiproCommon.PadLeftWithZeros(String.valueOf(lTime.Minutes),2) + ":00.000";
 	 	}
}
