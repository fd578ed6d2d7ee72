package com.renvirix.tmair.providers;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renvirix.tmair.Model.MeterItem;

public class MetersProviderContract {

    /**
     * Every stored meter, in the order they were paired.
     */
    public static Cursor getPairedMeters(Context context) {
        return context.getContentResolver().query(AppContracts.Meters.CONTENT_URI, null, null, null, null);
    }

    /**
     * The meters that are not PENDING; a newly paired meter has no state yet and counts as active.
     */
    public static Cursor getActivePairedMeters(Context context) {
        return context.getContentResolver().query(AppContracts.Meters.CONTENT_URI, null,
                "meter_state IS NOT ?", new String[]{"" + MeterItem.State.PENDING}, null);
    }

    public static Uri insertNewMeter(Context context, BluetoothDevice device) {
        return context.getContentResolver().insert(AppContracts.Meters.CONTENT_URI, MeterItem.getContentValues(context, device));
    }

    /**
     * Deletes through the meters URI with a selection on _id.
     */
    public static void removeMeter(Context context, int dbid) {
        context.getContentResolver().delete(AppContracts.Meters.CONTENT_URI, "_id = ?", new String[]{"" + dbid});
    }

    /**
     * Writes the meter's sync state and device information, keeping the name the user gave it.
     */
    public static int updateExistingMeter(Context context, MeterItem meter) {
        ContentValues values = meter.getContentValues(context);
        values.put("meter_name", meter.getName());
        return context.getContentResolver().update(AppContracts.Meters.CONTENT_URI, values,
                "_id = ?", new String[]{"" + meter.getDbid()});
    }
}
