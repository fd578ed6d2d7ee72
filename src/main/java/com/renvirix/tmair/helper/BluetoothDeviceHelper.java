/*
 * Returns a meter Uri for a Bluetooth device. If an active paired meter already has the same
 * address, compared case-insensitively, its Uri is rebuilt from its _id; otherwise null is
 * returned once the active count reaches Constants.MAX_PAIRED_METERS, and a new meter row is
 * inserted in all other cases.
 */
package com.renvirix.tmair.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renvirix.tmair.providers.AppContracts;
import com.renvirix.tmair.providers.MetersProviderContract;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;

public class BluetoothDeviceHelper {
    private static final String TAG = BluetoothDeviceHelper.class.getSimpleName();

    public static Uri addNewPairedDevice(Context context, BluetoothDevice newDevice) {
        Cursor cursor = MetersProviderContract.getActivePairedMeters(context);
        // When the query returns null, both the duplicate check and the limit check are skipped
        // and the device is inserted directly.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String macAddress = cursor.getString(cursor.getColumnIndex("meter_address"));
                if (macAddress != null && macAddress.equalsIgnoreCase(newDevice.getAddress())) {
                    LogUtils.logd(TAG, "already have this device locally, aborting");

                    // If the corresponding meter with the same mac address does already exist
                    // then the associated id will be returned.
                    int returnedId = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Closed here because the early return bypasses the close after the loop.
                    cursor.close();

                    // Prepares the existing meter id to be returned
                    return AppContracts.Meters.buildMetersUri("" + returnedId);
                }
            }

            // Counted only after the scan, so a device already stored is returned even when the
            // limit has been reached.
            int mMeterCount = cursor.getCount();
            cursor.close();
            LogUtils.logd(TAG, "mMeterCount=" + mMeterCount);
            if (mMeterCount >= Constants.MAX_PAIRED_METERS) {
                LogUtils.logd(TAG, "max paired meters reached");
                return null;
            }
        }

        return MetersProviderContract.insertNewMeter(context, newDevice);
    }
}
