/*
 * Each sync attempt first passes a permission gate and then one pass of runMeterSync. With showUi,
 * requestSyncPermission opens one request at a time and sets mSyncPending. Each grant comes back
 * through permissionGranted, which calls startMeterSync again, so the checks run anew and the next
 * missing permission is asked for or the sync starts. runMeterSync builds fresh MeterSyncCallbacks
 * that hold the state of that run: found devices, the meter being synced, its readings and the
 * totals. The listeners are told on the UI thread after a quiet skip, after a denial and after a
 * finished run.
 */
package com.renvirix.tmair.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.Model.MeterItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.ble.BLEWrapper;
import com.renvirix.tmair.ble.BLEWrapperUiCallbacks;
import com.renvirix.tmair.ble.TestResult;
import com.renvirix.tmair.helper.BluetoothDeviceHelper;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.providers.MetersProviderContract;
import com.renvirix.tmair.utils.FileUtils;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PermissionUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.SyncCompleteListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the screens that sync meters. startMeterSync makes sure the location and, from Android
 * 12, the Bluetooth scan and connect permissions are granted, pairs the meters the BLEWrapper
 * finds (three at most), downloads from each the readings past its stored sequence number, stores
 * them, and then tells every SyncCompleteListener. The BLEWrapper drives its callbacks before each
 * of its calls returns, so a sync runs start to end on the calling thread.
 */
public abstract class MeterEnabledActivity extends PermissionEnabledActivity {

    private static final String TAG = MeterEnabledActivity.class.getSimpleName();

    /**
     * A LinkedHashSet keeps one entry per listener and calls the listeners in the order they were
     * added. Adding the same listener twice still gets it one call per sync.
     */
    private final Set<SyncCompleteListener> mSyncCompleteListeners = new LinkedHashSet<>();

    // A sync waiting for a permission answer (only the sync action asks); permissionGranted resumes it.
    private boolean mSyncPending = false;

    public void addSyncCompleteListener(SyncCompleteListener listener) {
        mSyncCompleteListeners.add(listener);
    }

    public void removeSyncCompleteListener(SyncCompleteListener listener) {
        mSyncCompleteListeners.remove(listener);
    }

    /**
     * With showUi the missing permissions are asked for and the outcome is shown in a toast.
     * Without it nothing is shown: a missing permission ends the sync at once.
     */
    public void startMeterSync(Activity activity, boolean showUi) {
        LogUtils.logd(TAG, "startMeterSync(); showUi=" + showUi);
        // This drops any sync still waiting from an earlier call, so a late permission answer
        // cannot resume it. The flag is set again only if this call opens a request.
        mSyncPending = false;
        // A quiet sync never opens a permission dialog. It still notifies the listeners, as a
        // finished sync would.
        if (!showUi) {
            if (!hasSyncPermissions()) {
                LogUtils.logd(TAG, "permissions missing, quiet sync skipped");
                notifySyncComplete();
                return;
            }
        } else if (requestSyncPermission()) {
            // The sync stops here and resumes from permissionGranted, or ends in permissionDenied.
            mSyncPending = true;
            return;
        }
        // Reached without showUi only when every permission is granted, and with showUi when
        // requestSyncPermission opened no request.
        runMeterSync(activity, showUi);
    }

    private String[] getSyncPermissions() {
        // Android 12 (S) and later also need the Bluetooth scan and connect permissions, so this
        // returns three permissions there and one below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    private boolean hasSyncPermissions() {
        // The first permission that is not granted ends the check with false.
        for (String permission : getSyncPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the first missing permission; true while a request is open.
     */
    private boolean requestSyncPermission() {
        // The order is location, then scan, then connect. Because || short-circuits, at most one
        // request opens per call. For example, with location granted and scan missing, scan is
        // requested; after it is granted, the next call asks for connect.
        if (checkPermissionsRequired(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_FINE_LOCATION,
                R.string.permission_location_dialog_title, R.string.permission_location_dialog_message)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return checkPermissionsRequired(Manifest.permission.BLUETOOTH_SCAN, PERMISSION_BLE_SCAN,
                    R.string.permission_ble_dialog_title, R.string.permission_ble_dialog_message)
                    || checkPermissionsRequired(Manifest.permission.BLUETOOTH_CONNECT, PERMISSION_BLE_CONNECT,
                    R.string.permission_ble_dialog_title, R.string.permission_ble_dialog_message);
        }
        return false;
    }

    private static boolean isSyncPermissionRequest(int requestCode) {
        // Only answers carrying these request codes resume or end a waiting sync; answers to the
        // activity's other requests leave it alone.
        return requestCode == PERMISSION_REQUEST_FINE_LOCATION || requestCode == PERMISSION_BLE_SCAN
                || requestCode == PERMISSION_BLE_CONNECT;
    }

    private void runMeterSync(Activity activity, boolean showUi) {
        // New callbacks on every run, so the counts start at 0 and no device or reading carries
        // over from an earlier sync.
        MeterSyncCallbacks callbacks = new MeterSyncCallbacks(activity);
        BLEWrapper bleWrapper = new BLEWrapper(activity, callbacks);
        bleWrapper.startScanning();

        // mMeterDevices holds only the devices that uiDeviceFound accepted during the scan, in the
        // order they were found.
        for (BluetoothDevice device : callbacks.mMeterDevices) {
            MeterItem meter = findMeter(activity, device.getAddress());
            // A device without an active (non-PENDING) stored row is skipped, and nothing is
            // connected for it.
            if (meter == null) continue;
            // This must be set before connect. The device-information and reading callbacks fired
            // during connect and download write into mMeter, so without it they would hit the
            // previous meter, or null for the first one.
            callbacks.mMeter = meter;
            bleWrapper.connect(device);
            // Only records past the stored sequence number are asked for. handleNewReading raises
            // that number, and the meter row keeps it for the next sync.
            bleWrapper.downloadRecords(meter.getSequenceNumber());
            bleWrapper.disconnect();
        }
        LogUtils.logd(TAG, "sync done; meters=" + callbacks.mMetersSynced + "; readings=" + callbacks.mReadingsAdded);

        if (showUi) {
            // mMetersSynced counts completed downloads, not found devices. For two meters that
            // deliver 3 and 0 new readings, the toast reports 3 readings added. If no download
            // completed, the toast reports that no meter was found.
            String message = callbacks.mMetersSynced > 0
                    ? getString(R.string.sync_readings_added, callbacks.mReadingsAdded)
                    : getString(R.string.sync_no_meter_found);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        notifySyncComplete();
    }

    /**
     * The stored meter with this address, read from its row, or null.
     */
    private static MeterItem findMeter(Context context, String address) {
        // Returns the first active row whose address matches, or null when the cursor is null, is
        // empty or has no match.
        MeterItem meter = null;
        Cursor cursor = MetersProviderContract.getActivePairedMeters(context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The case of the address is ignored, so "aa:bb:cc:dd:ee:ff" matches
                // "AA:BB:CC:DD:EE:FF".
                if (address.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("meter_address")))) {
                    // The MeterItem is built from the current row. The break keeps the first match
                    // and leaves the cursor on it.
                    meter = MeterItem.fromCursor(cursor);
                    break;
                }
            }
            // The cursor is closed whether or not a meter was found.
            cursor.close();
        }
        return meter;
    }

    private void notifySyncComplete() {
        // Posting to the UI thread lets listeners touch views even when a sync ends on another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (SyncCompleteListener listener : mSyncCompleteListeners) {
                    listener.syncCompleteEvent();
                }
            }
        });
    }

    /**
     * Collects the found meters, fills the meter being synced from the device information, and
     * stores its readings when the download is complete.
     */
    private class MeterSyncCallbacks extends BLEWrapperUiCallbacks.Null {
        private final Context mContext;
        /**
         * These are the devices that addNewPairedDevice accepted.
         */
        private final List<BluetoothDevice> mMeterDevices = new ArrayList<>();
        /**
         * Readings of the meter now being synced, cleared after each completed download.
         */
        private final List<DataEntryItem> mReadings = new ArrayList<>();
        /**
         * Null until runMeterSync points it at the next meter. Every callback below writes through
         * it.
         */
        private MeterItem mMeter = null;
        private int mMetersSynced = 0;
        /**
         * Totals over the whole run, read by runMeterSync for its log line and toast.
         */
        private int mReadingsAdded = 0;

        MeterSyncCallbacks(Context context) {
            mContext = context;
        }

        @Override
        public void uiDeviceFound(BluetoothDevice device, int rssi) {
            LogUtils.logd(TAG, "uiDeviceFound(); " + device.getName() + " " + device.getAddress());
            // null when three meters are paired already
            if (BluetoothDeviceHelper.addNewPairedDevice(mContext, device) != null) {
                // A device is kept only when addNewPairedDevice accepted it.
                mMeterDevices.add(device);
            }
        }

        @Override
        public void uiDeviceSerialNumber(String serialNbr) {
            mMeter.setSerialNumber(serialNbr);
        }

        @Override
        public void uiDeviceModel(String modelName) {
            mMeter.setModel(modelName);
        }

        @Override
        public void uiDeviceManufacturer(String manufacturer) {
            mMeter.setManufacturer(manufacturer);
        }

        @Override
        public void uiDeviceFirmwareRevision(String firmwareRevision) {
            mMeter.setFirmwareVersion(firmwareRevision);
        }

        @Override
        public void uiDeviceBatteryLevel(String batteryLevel) {
            // batteryLevel must be decimal integer text; Integer.parseInt throws
            // NumberFormatException on anything else.
            mMeter.setLastBatteryLevel(Integer.parseInt(batteryLevel));
        }

        // MeterEnum.uom ordinals are the UnitOfMeasure values (MGDL 0, MMOL 1).
        @Override
        public void uiDeviceUserSettings(String lowGlucose, String highGlucose, String defaultMealType,
                                         int uomIndex, int sampleSiteIndex, int dateFormatIndex, int timeFormatIndex) {
            // Only the unit index is stored on the meter. The thresholds, meal type, sample site
            // and formats are not kept here.
            mMeter.setUnitOfMeasure(uomIndex);
        }

        @Override
        public void uiTotalGlucoseRecords(int totalRecords) {
            mMeter.setTotalResultsInMeter(totalRecords);
        }

        @Override
        public void handleNewReading(TestResult testResult) {
            mReadings.add(DataEntryItem.fromTargetReading(testResult, mMeter));
            // The sequence number only grows. For example, a stored 40 and readings 41 and 42
            // leave 42; a reading numbered 39 after them still leaves 42.
            mMeter.setSequenceNumber(Math.max(mMeter.getSequenceNumber(), testResult.SequenceNumber));
        }

        @Override
        public void uiGlucoseDownloadComplete() {
            // With no new readings nothing is inserted, but the meter row and the last-sync time
            // are still written below.
            if (!mReadings.isEmpty()) {
                DataEntryItemProviderContract.insertNewReadings(mContext, mReadings);
            }
            // One timestamp is used for both the meter row and the last-synced preference, so the
            // two agree.
            long now = System.currentTimeMillis();
            mMeter.setLastSync(now);
            // This saves the sequence number, device details and last sync, so the next sync
            // downloads only newer records.
            MetersProviderContract.updateExistingMeter(mContext, mMeter);
            PrefsUtils.setDateLastSynced(mContext, now);
            mMetersSynced++;
            // The count must be taken before the clear, or each meter would add 0. Clearing keeps
            // one meter's readings out of the next meter's insert.
            mReadingsAdded += mReadings.size();
            mReadings.clear();
        }
    }

    /**
     * Asks before restoring the backup at restoreUri. A restore restarts HomeActivity with
     * "restore_prefs", as RestoreFragment does.
     */
    protected void showRestoreDialog(final Uri restoreUri) {
        // With no URI, no dialog is shown.
        if (restoreUri == null) return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_confirm_title)
                .setMessage(R.string.restore_database_message)
                .setPositiveButton(R.string.action_restore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The home screen restarts only when restoreBackup returns true. A
                            // false result leaves this screen as it is, and an IOException is only
                            // logged.
                            if (FileUtils.restoreBackup(MeterEnabledActivity.this, restoreUri)) {
                                Intent intent = new Intent(MeterEnabledActivity.this, HomeActivity.class);
                                intent.putExtra("restore_prefs", true);
                                startActivity(intent);
                                // This activity is finished, so going back does not return to the
                                // screen from before the restore.
                                finish();
                            }
                        } catch (IOException e) {
                            LogUtils.loge(TAG, "restore failed", e);
                        }
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    @Override
    public void permissionGranted(int requestCode, String permission) {
        LogUtils.logd(TAG, "permissionGranted(); requestCode=" + requestCode + "; permission=" + permission);
        // A grant resumes a sync only if one is waiting and the code belongs to a sync permission.
        if (mSyncPending && isSyncPermissionRequest(requestCode)) {
            // Asks for the next missing permission, or runs the sync.
            startMeterSync(this, true);
        }
    }

    @Override
    public void permissionDenied(int requestCode, String permission) {
        LogUtils.logd(TAG, "permissionDenied(); requestCode=" + requestCode + "; permission=" + permission);
        if (mSyncPending && isSyncPermissionRequest(requestCode)) {
            // A denial ends the waiting sync, so later answers are ignored.
            mSyncPending = false;
            // Only a location denial shows an explaining dialog. A scan or connect denial ends the
            // sync with nothing shown beyond the listener call.
            if (requestCode == PERMISSION_REQUEST_FINE_LOCATION) {
                PermissionUtils.showLocationPermissionDeclinedDialog(this);
            }
            notifySyncComplete();
        }
    }
}
