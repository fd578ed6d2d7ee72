/*
 * Drives the utilities screen's meter manager and backup and restore pages with Robolectric, then
 * checks the provider tables and preferences. setUp grants Bluetooth and storage permissions, runs
 * AsyncTasks inline, and stores default target ranges. pairMeter inserts a meter through the
 * contract and reads back the _id the provider gave it, and storeReading links readings to those
 * ids. tapUtility opens utilities and returns the intent a list entry starts, which each test then
 * builds into that activity. query reaches the provider by table name through a content URI, so
 * checks see rows as the app does.
 */
package com.renvirix.tmair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.TestSupport;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.providers.AppProvider;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.providers.MetersProviderContract;
import com.renvirix.tmair.ui.activities.HomeActivity;
import com.renvirix.tmair.ui.activities.MeterManagerActivity;
import com.renvirix.tmair.ui.activities.UtilitiesActivity;
import com.renvirix.tmair.utils.FileUtils;
import com.renvirix.tmair.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private Application app;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        TestSupport.closeProviderDatabase();
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so no permission request starts; the last test
        // denies read access again to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app's AsyncTasks (meter list, backup, restore) run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PrefsUtils.setDefaultTargetRanges(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int pairMeter(String address, String name) {
        // The shadow adapter hands back a device for any address; setting its name gives
        // insertNewMeter a name to read.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        MetersProviderContract.insertNewMeter(app, device);
        // Looks the row up by address to learn the _id the provider assigned; storeReading uses
        // that id to link readings to this meter.
        Cursor c = query("data_meters", "meter_address = ?", address);
        c.moveToFirst();
        return c.getInt(c.getColumnIndex("_id"));
    }

    private void storeReading(int mgdl, int type, int meter, int sequence) {
        // The time is mgdl minutes before now, so 100 is stored 100 minutes back, and distinct
        // values get distinct times.
        DataEntryItem item = new DataEntryItem(mgdl, UnitOfMeasure.MGDL.getValue(), now - mgdl * 60000L, "", "", "", type);
        item.setMeter(meter);
        item.setSequenceNumber(sequence);
        DataEntryItemProviderContract.insertNewReading(app, item);
    }

    /** Opens the utilities screen, taps the given entry and returns the intent it starts. */
    private Intent tapUtility(int position) {
        Activity utilities = Robolectric.buildActivity(UtilitiesActivity.class).setup().get();
        idle();
        ListView list = utilities.findViewById(android.R.id.list);
        // Clicks by position alone and passes no row view.
        list.performItemClick(null, position, position);
        return shadowOf(utilities).getNextStartedActivity();
    }

    private Cursor query(String table, String selection, String... args) {
        return app.getContentResolver().query(Uri.parse("content://com.renvirix.tmair.providers/" + table),
                null, selection, args, null);
    }

    private static String rowText(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.meter_name)).getText().toString();
    }

    /** Long-presses a meter row and picks an item of the context menu that opens. */
    private static void chooseFromContextMenu(RecyclerView list, int row, int item) {
        // A long press opens the context menu as an AlertDialog; in the tests, item 0 renames the
        // meter and item 1 deletes it.
        list.getChildAt(row).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private String meterName(int dbid) {
        Cursor c = query("data_meters", "_id = ?", "" + dbid);
        // Null when no meter has that id, as after a delete.
        return c.moveToFirst() ? c.getString(c.getColumnIndex("meter_name")) : null;
    }

    @Test
    public void meterManagerRenamesAMeterAndDeletesItWithItsReadings() {
        int first = pairMeter("AA:BB:CC:DD:EE:01", "TRUEAIR");
        int second = pairMeter("AA:BB:CC:DD:EE:02", "Other");
        storeReading(100, 1, first, 1);
        storeReading(110, 1, second, 1);
        // A manual reading: type 0, meter 0, sequence 0.
        storeReading(120, 0, 0, 0);

        Intent intent = tapUtility(0);
        assertEquals(MeterManagerActivity.class.getName(), intent.getComponent().getClassName());
        Activity manager = Robolectric.buildActivity(MeterManagerActivity.class, intent).setup().get();
        idle();
        RecyclerView list = manager.findViewById(R.id.meterRecycList);
        // The row shows "Glucose Meter", not the Bluetooth name set in pairMeter, followed by the
        // address in parentheses.
        assertEquals("Glucose Meter (AA:BB:CC:DD:EE:01)", rowText(list, 0));

        chooseFromContextMenu(list, 0, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("  Kitchen  ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Kitchen (AA:BB:CC:DD:EE:01)", rowText(list, 0));
        assertEquals("Kitchen", meterName(first));

        chooseFromContextMenu(list, 0, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the meter by its new name.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Kitchen"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both the list and the table drop to the second meter.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, query("data_meters", null).getCount());
        assertNull(meterName(first));
        // The meter's own readings go with it; the other meter's and the manual one stay.
        Cursor readings = query("data_entries", null);
        assertEquals(2, readings.getCount());
        while (readings.moveToNext()) {
            // None of the two readings left is the deleted meter's 100.
            assertTrue(readings.getInt(readings.getColumnIndex("de_glucose_value")) != 100);
        }
    }

    @Test
    public void backupThenRestoreBringsBackReadingsMetersAndSettings() throws Exception {
        int meter = pairMeter("AA:BB:CC:DD:EE:01", "TRUEAIR");
        storeReading(100, 1, meter, 1);
        PrefsUtils.setUserProfileName(app, "Ann");

        // Entry 1 opens HomeActivity on its backup and restore pages rather than a page of its
        // own.
        Intent intent = tapUtility(1);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        home.findViewById(R.id.backup_button).performClick();
        idle();
        // One backup press writes exactly one .tmx file into the folder FileUtils names.
        File[] backups = new File(FileUtils.getNiproPath()).listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().endsWith(".tmx"));

        // Changes after the backup: another reading, the meter gone, another name.
        storeReading(200, 0, 0, 0);
        MetersProviderContract.removeMeter(app, meter);
        PrefsUtils.setUserProfileName(app, "Bob");

        // The restore page lists the files there are when it is built.
        home = Robolectric.buildActivity(HomeActivity.class, tapUtility(1)).setup().get();
        idle();
        ((ViewPager) home.findViewById(R.id.backup_restore_pager)).setCurrentItem(1);
        idle();
        ListView files = home.findViewById(R.id.restore_file_list);
        assertEquals(1, files.getCount());
        files.performItemClick(files.getChildAt(0), 0, 0);
        // Confirms the restore in the dialog that the file tap opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        // Restoring finishes home and starts a new one with restore_prefs; building that intent
        // applies the restored preferences.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertTrue(restart.hasExtra("restore_prefs"));
        Robolectric.buildActivity(HomeActivity.class, restart).setup();
        idle();

        assertEquals("Ann", PrefsUtils.getUserProfileName(app));
        // The meter returns under its default name, and the reading added after the backup is
        // gone.
        assertEquals("Glucose Meter", meterName(meter));
        Cursor readings = query("data_entries", null);
        assertEquals(1, readings.getCount());
        readings.moveToFirst();
        assertEquals(100, readings.getInt(readings.getColumnIndex("de_glucose_value")));
    }

    @Test
    public void settingsChangedAfterARestoreAndABackupStayWhenTheRestoredHomeResumes() {
        // A home built with restore_prefs, as after a restore, kept open through the later steps.
        ActivityController<HomeActivity> restored = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("restore_prefs", true)).setup();
        idle();
        PrefsUtils.setUserProfileName(app, "Ann");
        HomeActivity backup = Robolectric.buildActivity(HomeActivity.class, tapUtility(1)).setup().get();
        idle();
        backup.findViewById(R.id.backup_button).performClick();
        idle();

        PrefsUtils.setUserProfileName(app, "Bob");
        // Resuming the restored home must not write back older settings over the name set after
        // the new backup.
        restored.pause().resume();
        idle();
        assertEquals("Bob", PrefsUtils.getUserProfileName(app));
    }

    /** The app's provider, keeping each cursor it hands out. */
    public static class CursorKeepingProvider extends AppProvider {
        /**
         * Static, so the test can read the cursors after the activity has used the provider.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor c = super.query(uri, projection, selection, args, order);
            cursors.add(c);
            return c;
        }
    }

    @Test
    public void meterManagerClosesTheCursorOfItsMeterList() {
        pairMeter("AA:BB:CC:DD:EE:01", "TRUEAIR");
        Intent intent = tapUtility(0);
        // Registered after pairMeter and tapUtility, so the list holds only the cursors opened
        // from the meter manager onward.
        Robolectric.setupContentProvider(CursorKeepingProvider.class, "com.renvirix.tmair.providers");
        Robolectric.buildActivity(MeterManagerActivity.class, intent).setup();
        idle();
        assertFalse(CursorKeepingProvider.cursors.isEmpty());
        // Every cursor the manager's meter list opened must be closed once setup and idle finish.
        for (Cursor c : CursorKeepingProvider.cursors) assertTrue(c.isClosed());
    }

    @Test
    public void theRestorePageListsTheBackupsOnceTheReadPermissionIsGranted() throws Exception {
        // With read access denied, home starts a permission request; the shadow records it as a
        // started intent carrying the names asked for.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tapUtility(1)).setup().get();
        idle();
        Intent request = shadowOf(home).getNextStartedActivity();
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // Until the grant the folder cannot be read; a backup in it shows once it is granted.
        new File(FileUtils.getNiproPath(), "backup.tmx").createNewFile();
        shadowOf(app).grantPermissions(asked);
        // Sends back a granted result for the asked names, the same way the platform reports a
        // permission answer.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
        ((ViewPager) home.findViewById(R.id.backup_restore_pager)).setCurrentItem(1);
        idle();
        assertEquals(1, ((ListView) home.findViewById(R.id.restore_file_list)).getCount());
    }
}
