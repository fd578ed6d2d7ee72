/*
 * Declares the callbacks through which Bluetooth LE events and meter data are handed to a
 * listener: scan results, connection changes, service and characteristic discovery, write
 * outcomes, RSSI updates, notifications, device information, glucose readings and date/time
 * setting. Device details arrive as Strings, readings arrive one TestResult at a time through
 * handleNewReading, and the record total and download end have their own calls. The nested Null
 * class gives a ready listener whose every method does nothing, so a holder can keep a non-null
 * callbacks object and subclasses can override only the events they need.
 */
package com.renvirix.tmair.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface BLEWrapperUiCallbacks {
	public abstract void uiDeviceFound(final BluetoothDevice device, final int rssi);
	public abstract void uiDeviceConnected(final BluetoothGatt gatt, final BluetoothDevice device);
	/**
	 * Passes the link-loss counter and connection status through as plain ints; their meaning
	 * comes from whoever makes the call.
	 */
	public abstract void uiDeviceDisconnected(final BluetoothGatt gatt, final BluetoothDevice device, int linklossCounter, int connectionStatus);
	public abstract void uiAvailableServices(final BluetoothGatt gatt,final BluetoothDevice device, final List<BluetoothGattService> services);
	public abstract void uiCharacteristicsDetails(final BluetoothGatt gatt,final BluetoothDevice device,final BluetoothGattService service, final BluetoothGattCharacteristic characteristic);
	/**
	 * On success the written value is passed as a String; the matching failure callback below
	 * carries a message String instead.
	 */
	public abstract void uiSuccessfulWrite(final BluetoothGatt gatt, final BluetoothDevice device,final BluetoothGattService service, final BluetoothGattCharacteristic ch, final String strValue);
	public abstract void uiCharacteristicsComplete(final BluetoothGattService service);
	public abstract void uiFailedWrite(final BluetoothGatt gatt, final BluetoothDevice device,final BluetoothGattService service,final BluetoothGattCharacteristic ch, final String message);
	public abstract void uiNewRssiAvailable(final BluetoothGatt gatt, final BluetoothDevice device, final int rssi);
	public abstract void uiGotNotification(final BluetoothGatt gatt,final BluetoothDevice device,final BluetoothGattService service,final BluetoothGattCharacteristic characteristic);
	/**
	 * The device-information callbacks below each deliver a single already-formatted String rather
	 * than raw characteristic bytes.
	 */
	public abstract void uiDeviceSerialNumber(final String serialNbr);
	public abstract void uiDeviceModel(final String modelName);
	public abstract void uiDeviceManufacturer(final String manufacturer);
	public abstract void uiDeviceSoftwareRevision(final String softwareRevision);
	public abstract void uiDeviceFirmwareRevision(final String firmwareRevision);
	public abstract void uiDeviceBatteryLevel(final String batteryLevel);
	/**
	 * uiTotalGlucoseRecords gives the expected count, while uiGlucoseDownloadComplete takes no
	 * arguments, so a listener that wants to compare them must count the handleNewReading calls
	 * itself.
	 */
	public abstract void uiGlucoseDownloadComplete();
	public abstract void uiTotalGlucoseRecords(final int totalRecords);
	public abstract void handleNewReading(final TestResult result);
	public abstract void uiDeviceSystemId(final String systemIdString);
	/**
	 * Glucose limits and meal type arrive as Strings, while unit, sample site, date format and
	 * time format arrive as int indexes whose mapping is left to the listener.
	 */
	public abstract void uiDeviceUserSettings(String lowGlucose, String highGlucose, String defaultMealType, int defaultUOMIndex, int defaultSampleSiteIndex, int defaultDateFormatIndex, int defaultTimeFormatIndex);
	public abstract void uiDeviceRTC(String meterRTC);
	public abstract void uiDeviceRequestSetDateTime();
	public abstract void uiSetTimeDateSuccess();
	/**
	 * Reports a failed date/time set with an int state whose values are defined by the caller.
	 */
	public abstract void uiSetTimeDateFail(int state);

	/**
	 * A class nested in an interface is implicitly public and static, so it can be created as new
	 * BLEWrapperUiCallbacks.Null() or extended without an outer instance; every body here is
	 * empty.
	 */
	public class Null implements BLEWrapperUiCallbacks {
		@Override public void uiDeviceFound( BluetoothDevice device,  int rssi) {}
		@Override public void uiDeviceConnected( BluetoothGatt gatt,  BluetoothDevice device) {}
		@Override public void uiDeviceDisconnected( BluetoothGatt gatt,  BluetoothDevice device, int linklossCounter, int connectionStatus) {}
		@Override public void uiAvailableServices( BluetoothGatt gatt,  BluetoothDevice device,  List<BluetoothGattService> services) {}
		@Override public void uiCharacteristicsDetails( BluetoothGatt gatt,  BluetoothDevice device,  BluetoothGattService service,  BluetoothGattCharacteristic characteristic) {}
		@Override public void uiSuccessfulWrite( BluetoothGatt gatt,  BluetoothDevice device,  BluetoothGattService service,  BluetoothGattCharacteristic ch,  String strValue) {}
		@Override public void uiCharacteristicsComplete( BluetoothGattService service) {}
		@Override public void uiFailedWrite( BluetoothGatt gatt,  BluetoothDevice device,  BluetoothGattService service,  BluetoothGattCharacteristic ch,  String message) {}
		@Override public void uiNewRssiAvailable( BluetoothGatt gatt,  BluetoothDevice device,  int rssi) {} 
		@Override public void uiGotNotification( BluetoothGatt gatt,  BluetoothDevice device,  BluetoothGattService service,  BluetoothGattCharacteristic characteristic) {}
		@Override public void uiDeviceSerialNumber( String serialNbr){}
		@Override public void uiDeviceModel( String modelName){}
		@Override public void uiDeviceManufacturer( String manufacturer){}
		@Override public void uiDeviceSoftwareRevision( String softwareRevision){}
		@Override public void uiDeviceFirmwareRevision( String firmwareRevision){}
		@Override public void uiDeviceBatteryLevel( String BatteryLevel){}
		@Override public void uiGlucoseDownloadComplete(){}
		@Override public void uiTotalGlucoseRecords( int TotalGlucoseRecords){}
		@Override public void handleNewReading( TestResult testResult){}
		@Override public void uiDeviceSystemId(String systemIdString) {}
		@Override public void uiDeviceUserSettings(String lowGlucose, String highGlucose, String defaultMealType, int uomIndex, int sampleSiteIndex, int dateFormatIndex, int timeFormatIndex) {}
		@Override public void uiDeviceRTC(String meterRTC) {}
		@Override public void uiDeviceRequestSetDateTime() {}
		@Override public void uiSetTimeDateSuccess() {}
		@Override public void uiSetTimeDateFail(int state) {}
	}
}
