/*
 * STAND-IN. This is not the meter maker's BLE library, which cannot be had. It is a plain
 * replacement with only the members the app calls, and it plays the library and the meter
 * together: no Bluetooth traffic takes place.
 *
 * - The meters are the devices the phone's BluetoothAdapter has bonded whose name is one of the
 *   meter names MeterItem knows (the three meter-name constants of Constants, matched as
 *   MeterItem.getContentValues matches them). Under Robolectric a test sets them with
 *   ShadowBluetoothAdapter.setBondedDevices.
 * - A meter's memory is the text file <address>.txt (the address as BluetoothDevice.getAddress
 *   gives it) in the folder named by the system property "meter.memory.dir". No property, no
 *   folder or no file means an empty meter. One reading a line:
 *       sequence,yyyy-MM-dd HH:mm,mg/dL value,tag,control|blood
 *   where tag is a MeterEnum.eventtag name (NO_EVENT, PREMEAL, POSTMEAL, ...). The optional line
 *   "unit,MMOL" makes the meter report mmol/L in its user settings (mg/dL otherwise); the values
 *   stay mg/dL. Lines that do not parse are skipped.
 * - Every call drives its callbacks synchronously, on the caller's thread, before it returns. The
 *   BluetoothGatt passed to the callbacks is always null.
 */
package com.renvirix.tmair.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.util.Log;

import com.renvirix.tmair.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BLEWrapper {
    private static final String TAG = BLEWrapper.class.getSimpleName();

    /** System property naming the folder that holds the meters' memory files. */
    public static final String MEMORY_DIR_PROPERTY = "meter.memory.dir";

    private static final String LIBRARY_VERSION = "stand-in 1.0";

    private final Activity mParent;
    private final BLEWrapperUiCallbacks mUiCallback;
    private BluetoothDevice mDevice = null;
    private MeterMemory mMemory = null;

    /**
     * callback may be null (the about dialog only asks for the version); nothing is started here.
     */
    public BLEWrapper(Activity parent, BLEWrapperUiCallbacks callback) {
        mParent = parent;
        mUiCallback = callback;
    }

    public String NDIBLELibraryVersion() {
        return LIBRARY_VERSION;
    }

    /**
     * Reports every bonded meter through uiDeviceFound. The scan is over when this returns.
     */
    public void startScanning() {
        BluetoothAdapter adapter = mParent.getSystemService(BluetoothManager.class).getAdapter();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (isMeterName(device.getName())) {
                mUiCallback.uiDeviceFound(device, 0);
            }
        }
    }

    /**
     * Connects to a meter and reads its device information: uiDeviceConnected, then serial number,
     * model, manufacturer, firmware, battery level and the user settings with the unit.
     */
    public void connect(BluetoothDevice device) {
        mDevice = device;
        mMemory = readMemory(device);
        mUiCallback.uiDeviceConnected(null, device);
        mUiCallback.uiDeviceSerialNumber(device.getAddress().replace(":", ""));
        mUiCallback.uiDeviceModel(device.getName());
        mUiCallback.uiDeviceManufacturer("stand-in");
        mUiCallback.uiDeviceFirmwareRevision(LIBRARY_VERSION);
        mUiCallback.uiDeviceBatteryLevel("100");
        mUiCallback.uiDeviceUserSettings("70", "180", MeterEnum.eventtag.NO_EVENT.name(),
                mMemory.unit.ordinal(), MeterEnum.samplelocation.FINGER.ordinal(),
                MeterEnum.dateformat.MDY.ordinal(), MeterEnum.timeformat.H12.ordinal());
    }

    /**
     * Downloads the records of the connected meter whose sequence number is past
     * afterSequenceNumber: uiTotalGlucoseRecords (all records in memory), handleNewReading for
     * each new record, then uiGlucoseDownloadComplete.
     */
    public void downloadRecords(int afterSequenceNumber) {
        mUiCallback.uiTotalGlucoseRecords(mMemory.records.size());
        for (TestResult result : mMemory.records) {
            if (result.SequenceNumber > afterSequenceNumber) {
                mUiCallback.handleNewReading(result);
            }
        }
        mUiCallback.uiGlucoseDownloadComplete();
    }

    public void disconnect() {
        mUiCallback.uiDeviceDisconnected(null, mDevice, 0, 0);
        mDevice = null;
        mMemory = null;
    }

    private static boolean isMeterName(String name) {
        return name != null && (name.equalsIgnoreCase(Constants.NIPRO_METER_NAME)
                || name.equalsIgnoreCase(Constants.TRIVIDIA_METER_NAME)
                || name.equals(Constants.SINCOARE_HPALC));
    }

    private static class MeterMemory {
        MeterEnum.uom unit = MeterEnum.uom.MGDL;
        List<TestResult> records = new ArrayList<>();
    }

    private static MeterMemory readMemory(BluetoothDevice device) {
        MeterMemory memory = new MeterMemory();
        String dir = System.getProperty(MEMORY_DIR_PROPERTY);
        if (dir == null) return memory;
        File file = new File(dir, device.getAddress() + ".txt");
        if (!file.isFile()) return memory;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split(",");
                try {
                    if (f.length == 2 && f[0].trim().equalsIgnoreCase("unit")) {
                        memory.unit = MeterEnum.uom.valueOf(f[1].trim().toUpperCase(Locale.US));
                        continue;
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(fmt.parse(f[1].trim()));
                    date d = new date();
                    d.Year = cal.get(Calendar.YEAR);
                    d.Month = cal.get(Calendar.MONTH) + 1;
                    d.Day = cal.get(Calendar.DAY_OF_MONTH);
                    time t = new time();
                    t.Hours = cal.get(Calendar.HOUR_OF_DAY);
                    t.Minutes = cal.get(Calendar.MINUTE);

                    TestResult result = new TestResult();
                    result.SequenceNumber = Integer.parseInt(f[0].trim());
                    result.setDateTime(t, d);
                    result.GlucoseValue = Integer.parseInt(f[2].trim());
                    result.EventTag = MeterEnum.eventtag.valueOf(f[3].trim().toUpperCase(Locale.US));
                    result.SampleType = f[4].trim().equalsIgnoreCase("control")
                            ? MeterEnum.sampletype.CONTROL : MeterEnum.sampletype.BLOOD;
                    result.SampleLocation = MeterEnum.samplelocation.FINGER;
                    memory.records.add(result);
                } catch (Exception e) {
                    Log.w(TAG, "skipping line '" + line + "' of " + file + ": " + e);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file + ": " + e.getMessage());
        }
        return memory;
    }
}
