/*
 * Declares the events a Bluetooth LE wrapper reports to its user interface. These cover scan
 * results, connection and disconnection, GATT service and characteristic discovery, write outcomes
 * and RSSI updates. They also cover meter identity and settings values, clock-setting results and
 * new test readings. Meter details such as model, serial number, battery level and revisions
 * arrive as Strings rather than as raw characteristic bytes. The nested Null class gives every
 * method an empty body, so an implementer can override only the events it handles.
 */
package com.renroren.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface BLEWrapperUiCallbacks {

	/**
	 * Passes the scan's raw record bytes together with the device and its signal strength.
	 */
	public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord);	
	/**
	 * Receives only a count as an int, with no record data.
	 */
	public void uiTotalGlucoseRecords(int recordsCount);
	public void uiGotNotification(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic characteristic);
	/**
	 * Success and failure take the same arguments, including a description string; only the method
	 * called tells them apart.
	 */
	public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description);
	public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description);	
	public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);	
	public void uiDeviceConnected(final BluetoothGatt gatt, final BluetoothDevice device);	
	/**
	 * Passes two separate int status values along with the gatt handle and device.
	 */
	public void uiDeviceDisconnected(final BluetoothGatt gatt, final BluetoothDevice device, final int state, final int stateChanged);		
	/**
	 * Delivers the whole service list for one device in a single call.
	 */
	public void uiAvailableServices(final BluetoothGatt gatt, final BluetoothDevice device, final List<BluetoothGattService> services);
	public void uiCharacteristicsDetails(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic characteristic);	
	/**
	 * Takes only the service, with no gatt, device or characteristic, unlike the
	 * per-characteristic details callback.
	 */
	public void uiCharacteristicsComplete(final BluetoothGattService service);
	public void uiGlucoseDownloadComplete();
	public void uiDeviceModel(String model);
	public void uiDeviceRTC(String rtc);
	public void uiDeviceManufacturer(String manufacturer);
	public void uiDeviceSerialNumber(String serial);
	/**
	 * Takes no arguments, so any date and time to apply has to be chosen on the handler side.
	 */
	public void uiDeviceRequestSetDateTime();	
	public void uiDeviceBatteryLevel(String batteryLevel);
	public void uiDeviceSystemId(String systemId);
	public void uiDeviceFirmwareRevision(String firmwareRevision);
	public void uiDeviceSoftwareRevision(String softwareRevision);
	/**
	 * Mixes types: date, time and unit arrive as text, while the two formats, the beep flag and
	 * closingCap arrive as ints.
	 */
	public void uiDeviceUserSettings(String strDate, String strTime, String strUOM,
										int dateFormat, int timeFormat, int beepFlag,
										int closingCap);
	public void uiSetTimeDateSuccess();
	/**
	 * A failure carries an int error code, whereas the success callback takes no arguments.
	 */
	public void uiSetTimeDateFail(int error);

	/**
	 * A reading is passed as a whole TestResult object instead of formatted strings.
	 */
	public void handleNewReading(TestResult latestResult);

	// An empty implementation is convenient for derived classes.
	public class Null implements BLEWrapperUiCallbacks {

		/**
		 * Each override below is a no-op, so an instance can be passed where no UI is attached and
		 * all events are dropped.
		 */
		@Override
		public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		}

		@Override
		public void uiTotalGlucoseRecords(int recordsCount) {
		}

		@Override
		public void uiGotNotification(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic characteristic) {
		}

		@Override
		public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {
		}

		@Override
		public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {
		}

		@Override
		public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {
		}

		@Override
		public void uiDeviceConnected(final BluetoothGatt gatt, final BluetoothDevice device) {
		}

		@Override
		public void uiDeviceDisconnected(final BluetoothGatt gatt, final BluetoothDevice device, final int state, final int stateChanged) {
		}			

		@Override
		public void uiAvailableServices(final BluetoothGatt gatt, final BluetoothDevice device, final List<BluetoothGattService> services) {
		}

		@Override
		public void uiCharacteristicsDetails(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic characteristic) {
		}

		@Override
		public void uiCharacteristicsComplete(final BluetoothGattService service) {
		}

		@Override
		public void uiGlucoseDownloadComplete() {
		}

		@Override
		public void handleNewReading(TestResult latestResult) {
		}

		@Override
		public void uiDeviceModel(String model) {
		}

		@Override
		public void uiDeviceRTC(String rtc) {
		}

		@Override
		public void uiDeviceManufacturer(String manufacturer) {
		}

		@Override
		public void uiDeviceSerialNumber(String serial) {
		}

		@Override
		public void uiDeviceRequestSetDateTime() {
		}
		
		@Override
		public void uiDeviceBatteryLevel(String batteryLevel) {
		}
	
		@Override
		public void uiDeviceSystemId(String systemId) {
		}
	
		@Override
		public void uiDeviceFirmwareRevision(String firmwareRevision) {
		}
	
		@Override
		public void uiDeviceSoftwareRevision(String softwareRevision) {
		}
	
		@Override
		public void uiDeviceUserSettings(String strDate, String strTime, String strUOM,
											int dateFormat, int timeFormat, int beepFlag,
											int closingCap) {
		}

		@Override
		public void uiSetTimeDateSuccess() {
		}

		@Override
		public void uiSetTimeDateFail(int error) {
		}

	}
}
