/*
 * Plain data holder for one meter's identity, firmware, battery, glucose limits and collected test
 * results.
 */
package com.renvirix.tmair.ble;

import java.util.ArrayList;

public class Meter {
	public Meter() {
		// The list is created here, so TestResults is non-null right after construction.
		TestResults = new ArrayList<>();
	}

	public int LowGlucose;
	public int HighGlucose;
	public String Manufacturer;
	public String MeterSerialNbr;
	public String ModelCode;
	public String ModelName;
	public String BTFirmwareVer;
	public String FirmwareVer;
	public String BatteryLevel;
	public String SystemId;
	public String SoftwareVer;
	public ArrayList<TestResult> TestResults;
}
