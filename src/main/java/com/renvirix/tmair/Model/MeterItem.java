/*
 * Represents a paired glucose meter as stored in the meter table and converts it between database
 * rows, Bluetooth discovery and ContentValues. fromCursor rebuilds an item from the current cursor
 * row, looking up columns by name. The static getContentValues builds the first row for a newly
 * found device from its Bluetooth address and name. The instance getContentValues builds a later
 * update from the meter's details and marks the meter active. Items are equal and hash by address
 * only, so hash-based collections treat two records for the same device as one.
 */
package com.renvirix.tmair.Model;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renvirix.tmair.R;

public class MeterItem implements Comparable {
    private int dbid; // database record _id
    private String address;
    private String name;
    private int status;
    private String type;
    private long lastSync;
    private int sequenceNumber;
    private String mManufacturer;
    private String mModel;
    private String mFirmwareVersion;
    private String mSerialNumber;
    /**
     * The name the device advertised, kept separately from name, which may be replaced by a
     * display string when the row is first created.
     */
    private String mOriginalName;

    /**
     * Raw int read from and written to the meter_uom column.
     */
    private int mUnitOfMeasure;

    private int mLastBatteryLevel;
    /**
     * New items start as PENDING. fromCursor overwrites this with the stored state, and the
     * instance getContentValues always writes ACTIVE regardless of this field.
     */
    private int state = MeterItem.State.PENDING;

    /**
     * Int values stored in the meter_state column.
     */
    public static class State {
        public static final int PENDING = 0;
        public static final int ACTIVE = 1;
    }

    public void setOriginalName(String name) {
        this.mOriginalName = name;
    }

    public String getOriginalName() {
        return mOriginalName;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public void setSerialNumber(String serialNumber) {
        // The value is trimmed before storing; a null argument throws NullPointerException.
        mSerialNumber = serialNumber.trim();
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.mFirmwareVersion = firmwareVersion;
    }

    public void setManufacturer(String manufacturer) {
        this.mManufacturer = manufacturer;
    }

    public void setUnitOfMeasure(int uom) {
        this.mUnitOfMeasure = uom;
    }

    public void setLastBatteryLevel(int batteryLevel) {
        this.mLastBatteryLevel = batteryLevel;
    }

    public void setTotalResultsInMeter(int resultCount) {
        this.mTotalResultsInMeter = resultCount;
    }

    public String getModel() {
        return mModel;
    }

    public String getSerialNumber() {
        // Trims again on read. If no serial was ever set, this throws NullPointerException, and so
        // does the instance getContentValues, which calls it.
        return mSerialNumber.trim();
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public int getUnitOfMeasure() {
        return mUnitOfMeasure;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public int getLastBatteryLevel() {
        return mLastBatteryLevel;
    }

    public int getTotalResultsInMeter() {
        return mTotalResultsInMeter;
    }

    private int mTotalResultsInMeter;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLastSync(long time) {
        lastSync = time;
    }

    public long getLastSync() {
        return lastSync;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public int getDbid() {
        return dbid;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public MeterItem() {
    }

    /**
     * Reads whichever row the cursor is on, so the caller must move it first. A null cursor, or
     * one with no rows or columns, yields a blank item with dbid 0 and state PENDING instead of
     * null.
     */
    public static MeterItem fromCursor(Cursor cursor) {
        MeterItem meterItem = new MeterItem();
        if(cursor!=null && cursor.getCount() != 0 && cursor.getColumnCount() != 0) {
            meterItem.setDbid(cursor.getInt(cursor.getColumnIndex("_id")));
            meterItem.setAddress(cursor.getString(cursor.getColumnIndex("meter_address")));
            meterItem.setName(cursor.getString(cursor.getColumnIndex("meter_name")));
            meterItem.setLastSync(cursor.getLong(cursor.getColumnIndex("meter_last_synced_datetime")));
            meterItem.setSequenceNumber(cursor.getInt(cursor.getColumnIndex("meter_sequence_number")));
            meterItem.setManufacturer(cursor.getString(cursor.getColumnIndex("meter_manufacturer")));
            meterItem.setModel(cursor.getString(cursor.getColumnIndex("meter_model")));
            meterItem.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("meter_firmware")));
            meterItem.setUnitOfMeasure(cursor.getInt(cursor.getColumnIndex("meter_uom")));
            meterItem.setLastBatteryLevel(cursor.getInt(cursor.getColumnIndex("meter_last_battery_level")));
            meterItem.setTotalResultsInMeter(cursor.getInt(cursor.getColumnIndex("meter_total_records")));
            meterItem.setSerialNumber(cursor.getString(cursor.getColumnIndex("meter_serial")));
            meterItem.setState(cursor.getInt(cursor.getColumnIndex("meter_state")));
            meterItem.setOriginalName(cursor.getString(cursor.getColumnIndex("meter_original_name")));
        }
        return meterItem;
    }
    
    /**
     * Builds the row inserted for a newly discovered device. id, address and serial all hold the
     * Bluetooth address, the sync time and sequence number start at 0, and the advertised name is
     * kept as the original name.
     */
    public static ContentValues getContentValues(Context context, BluetoothDevice device) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("meter_id", device.getAddress());
        contentValues.put("meter_address", device.getAddress());
        //TODO - Placeholder for the real serial no
        contentValues.put("meter_serial", device.getAddress());
        contentValues.put("meter_last_synced_datetime", 0L);
        contentValues.put("meter_sequence_number", 0);
        contentValues.put("meter_original_name", device.getName());
        // The first two names match in any letter case and map to one display string. THIAIR must
        // match exactly, and any other name is stored as advertised.
        if(device.getName().equalsIgnoreCase("NIPROBGM") || device.getName().equalsIgnoreCase("TRUEAIR")) {
            contentValues.put("meter_name", context.getResources().getString(R.string.nipro_meter_name));
        }else if(device.getName().equals("THIAIR")){
            contentValues.put("meter_name", context.getResources().getString(R.string.sinocare_hpalc_meter_name));
        }else {
            contentValues.put("meter_name", device.getName());
        }
        return contentValues;
    }

    /**
     * Builds the update row after the meter's details are known. It does not include id, address,
     * original name or total record count, so applying it leaves those columns as they were.
     */
    public ContentValues getContentValues(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("meter_serial", getSerialNumber());
        contentValues.put("meter_last_synced_datetime", getLastSync());
        contentValues.put("meter_sequence_number", getSequenceNumber());

        contentValues.put("meter_name", getName());
        contentValues.put("meter_firmware", getFirmwareVersion());
        contentValues.put("meter_last_battery_level", getLastBatteryLevel());
        contentValues.put("meter_model", getModel());
        contentValues.put("meter_manufacturer", getManufacturer());
        contentValues.put("meter_uom", getUnitOfMeasure());
        contentValues.put("meter_state", State.ACTIVE);                 // Activate on add.

        return contentValues;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if ((obj != null) && (obj.getClass() == this.getClass())) {
            MeterItem other = (MeterItem) obj; // do a safe cast after type checking!
            // Equality compares only the address, which keeps it consistent with hashCode.
            result = this.getAddress().equals(other.getAddress());
        }
        return result;
    }

    @Override
    public int hashCode() {
        // A null address hashes to 0.
        return getAddress() != null ? getAddress().hashCode() : 0;
    }

    @Override
    public int compareTo(Object obj) {
        // Every pair compares as 0, so a stable sort using this ordering keeps items in their
        // input order.
        return 0;
    }
}
