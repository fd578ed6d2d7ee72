/*
 * Plain holder for one meter's identity strings and its list of test results, all exposed as
 * public mutable fields.
 */
package com.renroren.ble;

import java.util.ArrayList;

public class Meter {
	/**
	 * Starts as an empty list rather than null.
	 */
	public ArrayList<TestResult> TestResults = new ArrayList<TestResult>();
	public String MeterSerialNbr;
	public String Manufacturer;
	public String ModelCode;
	public String ModelName;
	public String SystemId;
	public String BatteryLevel;
	public String FirmwareVer;
	public String SoftwareVer;
	public String BTFirmwareVer;
}
