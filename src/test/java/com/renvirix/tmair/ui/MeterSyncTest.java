/*
 * Exercises meter sync as the home screen runs it. Meters are bonded Bluetooth devices on the
 * shadow adapter, and each meter's memory is a text file under a temporary folder named by the
 * meter.memory.dir system property. Each test bonds devices, writes memory lines and builds
 * HomeActivity, then reads stored readings and meter rows back through the content resolver and
 * checks toasts, the last-sync text and the home legend. Background tasks run inline, so one
 * main-looper idle after each step delivers their results. The last test checks a record's date
 * and time round trip by itself.
 */
package com.renvirix.tmair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.TextView;

import com.renvirix.tmair.R;
import com.renvirix.tmair.TestSupport;
import com.renvirix.tmair.providers.AppContracts;
import com.renvirix.tmair.ui.activities.HomeActivity;
import com.renvirix.tmair.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Meter sync as home runs it: quietly at its start and on demand through the sync action. The
 * meters are the bonded devices and their memory is a file each (see the BLEWrapper stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class MeterSyncTest {
    /**
     * Bluetooth addresses. Each one also names its memory file: the address plus .txt.
     */
    private static final String METER = "00:11:22:33:44:55";
    private static final String MMOL_METER = "00:11:22:33:44:66";

    @Rule
    public TemporaryFolder memoryDir = new TemporaryFolder();

    private Application context;
    /**
     * Set once per test instance, and JUnit creates a new instance for each test, so the lines
     * written and the times asserted share one base.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        TestSupport.closeProviderDatabase();
        context = RuntimeEnvironment.getApplication();
        // Grants the three runtime permissions sync needs. The permission test denies them again
        // to walk through the request flow.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Points meter memory at this test's temporary folder. The property is cleared in tearDown
        // so it does not reach later tests.
        System.setProperty("meter.memory.dir", memoryDir.getRoot().getPath());
        // The loaders and the standard deviation run their background work at once, in line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        System.clearProperty("meter.memory.dir");
    }

    /**
     * Takes address and name pairs; an odd count makes addressesAndNames[i + 1] throw. The set
     * replaces the adapter's bonded devices, so bond() with no arguments leaves none, and
     * LinkedHashSet keeps the given order.
     */
    private void bond(String... addressesAndNames) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (int i = 0; i < addressesAndNames.length; i += 2) {
            BluetoothDevice device = adapter.getRemoteDevice(addressesAndNames[i]);
            shadowOf(device).setName(addressesAndNames[i + 1]);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** Appends lines to the meter's memory. */
    private void memory(String address, String lines) throws IOException {
        // Opens the file in append mode, so a second call adds lines after those already written.
        // This is how the later sync finds exactly one new reading.
        try (FileWriter out = new FileWriter(new File(memoryDir.getRoot(), address + ".txt"), true)) {
            out.write(lines);
        }
    }

    /**
     * Builds one memory line: sequence, local time to the minute with Locale.US digits, mg/dL
     * value, tag, then blood.
     */
    private String line(int seq, int hoursAgo, int mgdl, String tag) {
        return seq + "," + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(hoursAgoMinute(hoursAgo))
                + "," + mgdl + "," + tag + ",blood\n";
    }

    /** The reading time as the meter keeps it: to the minute. */
    private long hoursAgoMinute(int hoursAgo) {
        // Truncates to the whole minute. For example, t = 125,000 ms gives 125,000 - 5,000 =
        // 120,000. Stored times are compared against this value, not against now.
        long t = now - hoursAgo * 3600000L;
        return t - t % 60000L;
    }

    /** The stored readings as "value uom datetime tags metername meter seq", by sequence number. */
    private List<String> readings() {
        // Rows are sorted by de_id, which is also their last field. The assertions expect it to
        // equal the meter sequence, so the reading with seq 4, stored later, sorts ahead of seq 7.
        List<String> rows = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(AppContracts.DataEntries.CONTENT_URI,
                null, null, null, "de_id")) {
            while (c.moveToNext()) {
                rows.add(c.getInt(c.getColumnIndex("de_glucose_value")) + " " + c.getInt(c.getColumnIndex("de_uom"))
                        + " " + c.getLong(c.getColumnIndex("de_datetime")) + " " + c.getString(c.getColumnIndex("de_tags"))
                        + " " + c.getString(c.getColumnIndex("de_meter_name")) + " " + c.getInt(c.getColumnIndex("de_meter"))
                        + " " + c.getLong(c.getColumnIndex("de_id")));
            }
        }
        return rows;
    }

    private String meter(String address) {
        try (Cursor c = context.getContentResolver().query(AppContracts.Meters.CONTENT_URI, null,
                "meter_address = ?", new String[]{address}, null)) {
            // Fails the test when no meter row exists for the address. Otherwise it describes the
            // first match.
            assertTrue(c.moveToFirst());
            return c.getInt(c.getColumnIndex("_id")) + " " + c.getString(c.getColumnIndex("meter_name"))
                    + " seq " + c.getInt(c.getColumnIndex("meter_sequence_number"))
                    + " uom " + c.getInt(c.getColumnIndex("meter_uom"));
        }
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static void settle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homeStartStoresTheMetersReadingsAndTheSyncActionAddsOnlyNewOnes() throws Exception {
        // Two meters. The first holds three readings. The second declares mmol/L in a leading unit
        // line and holds one reading.
        bond(METER, "TRUEAIR", MMOL_METER, "THIAIR");
        memory(METER, line(1, 30, 200, "POSTMEAL") + line(2, 9, 65, "PREMEAL") + line(3, 5, 100, "NO_EVENT"));
        // A meter showing mmol/L still gives its readings in mg/dL.
        memory(MMOL_METER, "unit,MMOL\n" + line(7, 2, 120, "PREMEAL"));

        // Taken before the build so the stored last-sync time can be bounded on both sides.
        long before = System.currentTimeMillis();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();

        // The meter rows get ids 1 and 2, the highest sequence seen, and a unit of 0 or 1 taken
        // from the unit line. The stored meter names differ from the Bluetooth names.
        assertEquals("1 Glucose Meter seq 3 uom 0", meter(METER));
        assertEquals("2 A1c Meter seq 7 uom 1", meter(MMOL_METER));
        List<String> rows = readings();
        // Each reading keeps its mg/dL value. Only the unit field reflects the meter's mmol/L
        // setting, and the meter id links each row to its meter.
        assertEquals("200 0 " + hoursAgoMinute(30) + " POSTMEAL TRUEAIR 1 1", rows.get(0));
        assertEquals("65 0 " + hoursAgoMinute(9) + " PREMEAL TRUEAIR 1 2", rows.get(1));
        assertEquals("100 0 " + hoursAgoMinute(5) + " NO_EVENT TRUEAIR 1 3", rows.get(2));
        assertEquals("120 1 " + hoursAgoMinute(2) + " PREMEAL THIAIR 2 7", rows.get(3));
        assertEquals(4, rows.size());

        long synced = PrefsUtils.getDateLastSynced(context);
        assertTrue(synced >= before && synced <= System.currentTimeMillis());
        String lastSync = text(home, R.id.tv_last_upload_date_value);
        // The weekday name comes from the default locale and must match the day of the stored sync
        // time.
        assertTrue(lastSync, lastSync.startsWith(new SimpleDateFormat("EEEE").format(synced) + ", ")
                && lastSync.contains(" at "));
        // The legend covers 200, 65, 100 and 120: one above, two within and one hypo out of four.
        assertEquals("4", text(home, R.id.circle_legend_results_value));
        assertEquals("25%", text(home, R.id.circle_legend_above_value));
        assertEquals("50%", text(home, R.id.circle_legend_within_value));
        assertEquals("25%", text(home, R.id.circle_legend_hypo_value));

        memory(METER, line(4, 1, 150, "POSTMEAL"));
        // The sync action re-reads memory. Seq 1 to 3 are already stored, so only seq 4 is added,
        // the toast reports 1 and the meter's sequence moves to 4.
        shadowOf(home).clickMenuItem(R.id.action_sync);
        settle();

        assertEquals("1 readings added.", ShadowToast.getTextOfLatestToast());
        rows = readings();
        assertEquals(5, rows.size());
        assertEquals("150 0 " + hoursAgoMinute(1) + " POSTMEAL TRUEAIR 1 4", rows.get(3));
        assertEquals("1 Glucose Meter seq 4 uom 0", meter(METER));
        assertEquals("5", text(home, R.id.circle_legend_results_value));
    }

    @Test
    public void syncWithNoBondedMeterStoresNothingAndStillTellsTheListeners() throws Exception {
        // No bonded devices, although a memory file exists for METER, so sync has nothing to read.
        bond();
        memory(METER, line(1, 2, 100, "NO_EVENT"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        final int[] told = {0};
        // Registered after the start-up sync, so told counts only the sync run by the action.
        home.addSyncCompleteListener(() -> told[0]++);

        shadowOf(home).clickMenuItem(R.id.action_sync);
        settle();

        assertEquals(1, told[0]);
        assertEquals("No meter found.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, readings().size());
        assertEquals(0, context.getContentResolver().query(AppContracts.Meters.CONTENT_URI, null, null, null, null).getCount());
        // Nothing was synced, so no last-sync time is shown.
        assertEquals("Never", text(home, R.id.tv_last_upload_date_value));
    }

    @Test
    public void syncActionAsksForEachMissingPermissionInTurnAndThenSyncs() throws Exception {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        // With all three denied, the start-up sync skips silently: no dialog and no readings.
        shadowOf(context).denyPermissions(permissions);
        bond(METER, "NIPROBGM");
        memory(METER, line(1, 2, 100, "NO_EVENT"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        // The quiet sync at the start neither asks nor syncs.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, readings().size());

        shadowOf(home).clickMenuItem(R.id.action_sync);
        // Each pass expects a dialog for the next missing permission, in array order. Its positive
        // button requests just that permission, which the test grants and reports back through
        // onRequestPermissionsResult. Only after the third one does sync run and store the
        // reading.
        for (String permission : permissions) {
            assertEquals(0, readings().size());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            shadowOf(context).grantPermissions(permission);
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        settle();
        assertEquals("1 readings added.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, readings().size());
    }

    @Test
    public void recordHandsBackItsDateAndTime() {
        // Sets only hours and year, then reads them back into fresh objects passed in.
        com.renroren.ble.TestResult record = new com.renroren.ble.TestResult();
        com.renroren.ble.time time = new com.renroren.ble.time();
        com.renroren.ble.date date = new com.renroren.ble.date();
        time.Hours = 14;
        date.Year = 2026;
        record.setDateTime(time, date);
        com.renroren.ble.time returnedTime = new com.renroren.ble.time();
        com.renroren.ble.date returnedDate = new com.renroren.ble.date();
        record.getDateTime(returnedTime, returnedDate);
        assertEquals(14, returnedTime.Hours);
        assertEquals(2026, returnedDate.Year);
    }
}
