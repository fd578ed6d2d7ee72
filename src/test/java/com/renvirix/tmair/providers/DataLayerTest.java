/*
 * Exercises the data layer under Robolectric: readings and meters go in through
 * DataEntryItemProviderContract or the ContentResolver and are read back through cursors.
 * PrefsUtils stores target ranges and the unit, and CalcUtils assigns readings to ranges. setUp
 * closes the provider's static database and writes the default target ranges, so no test depends
 * on another's rows or range edits. The helpers store, meter and count wrap the inserts and
 * queries the tests repeat.
 */
package com.renvirix.tmair.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.renvirix.tmair.TestSupport;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.utils.CalcUtils;
import com.renvirix.tmair.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    /**
     * JUnit builds a new instance for each test, so now is fixed once per test and shared by all
     * its timestamps.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        // The provider's database is static and outlives the per-test application, so it is closed
        // before the new context is taken.
        TestSupport.closeProviderDatabase();
        context = RuntimeEnvironment.getApplication();
        // The range tests and the stats rely on the default ranges, 80..130 for within target.
        PrefsUtils.setDefaultTargetRanges(context);
    }

    /**
     * Stores one mg/dL reading with a note, going through the same insert path the app uses.
     */
    private void store(int mgdl, long when) {
        DataEntryItem item = new DataEntryItem(mgdl, UnitOfMeasure.MGDL.getValue(), when, "", "", "note", 0);
        DataEntryItemProviderContract.insertNewReading(context, item);
    }

    @Test
    public void readingsComeBackFromTheProviderWithTheirStats() {
        store(100, now - 3600000L);
        store(200, now - 7200000L);

        // The window 0..now takes in both readings, stored one and two hours back.
        Cursor readings = DataEntryItemProviderContract.getReadings(context, null, 0, now, false);
        assertEquals(2, readings.getCount());
        readings.moveToFirst();
        // The first row is the reading at now − 1 h, the newer one.
        assertEquals(100, DataEntryItem.fromCursor(readings).getGlucoseValue(), 0.0);

        // false asks for the ranges in their stored mg/dL, matching the mg/dL readings.
        Cursor stats = DataEntryItemProviderContract.getStats(context, PrefsUtils.getGlucoseTargetRanges(context, false));
        stats.moveToFirst();
        assertEquals(1, stats.getInt(0));   // above target (>= 131)
        assertEquals(1, stats.getInt(3));   // within target (80..130)
        // Column 12 counts both readings, and column 13 is 100 + 200 = 300.
        assertEquals(2, stats.getInt(12));
        assertEquals(300, stats.getInt(13));
    }

    @Test
    public void targetRangesAreStoredAndReadBackInTheChosenUnit() {
        // false gives the ranges as stored, in mg/dL; the edit is saved back as JSON.
        TargetRangeItem[] ranges = PrefsUtils.getGlucoseTargetRanges(context, false);
        ranges[1].setValue("144");
        PrefsUtils.setGlucoseTargetRanges(context, new Gson().toJson(ranges));

        assertEquals("144", PrefsUtils.getGlucoseTargetRanges(context)[1].getValue());
        PrefsUtils.setUOM(context, UnitOfMeasure.MMOL.getValue());
        // After switching the unit to mmol, the same stored 144 mg/dL reads back as about 8.0
        // mmol/L, within 0.01.
        assertEquals(8.0, Double.parseDouble(PrefsUtils.getGlucoseTargetRanges(context)[1].getValue()), 0.01);
        // Only the returned values are converted; the stored value stays 144.
        assertEquals("144", PrefsUtils.getGlucoseTargetRanges(context, false)[1].getValue());
    }

    @Test
    public void readingsFallIntoTheirRangeAtTheBoundaries() {
        // 79 falls just below the 80..130 band, 80 and 130 fall inside it, and 131 upward is
        // above.
        assertEquals("3", rangeOf(79));
        assertEquals("1", rangeOf(80));
        assertEquals("1", rangeOf(130));
        assertEquals("0", rangeOf(131));
        assertEquals("0", rangeOf(600));
    }

    private String rangeOf(int mgdl) {
        return CalcUtils.ReturnTargetRange(new DataEntryItem(mgdl, UnitOfMeasure.MGDL.getValue(), now, "", "", "", 0), context).getId();
    }

    /**
     * Inserts a meter whose id and address are both the given string, then finds its _id by
     * address. The address must be unique within a test for the lookup to hit the right row.
     */
    private int meter(String address) {
        ContentValues values = new ContentValues();
        values.put("meter_id", address);
        values.put("meter_address", address);
        values.put("meter_sequence_number", 0);
        values.put("meter_last_synced_datetime", 0L);
        context.getContentResolver().insert(AppContracts.Meters.CONTENT_URI, values);
        try (Cursor c = context.getContentResolver().query(AppContracts.Meters.CONTENT_URI, null,
                "meter_address = ?", new String[]{address}, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("_id"));
        }
    }

    private int count(Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void deletesRemoveOnlyTheRowsTheirUriNames() {
        store(100, 1000);
        store(110, 2000);
        store(120, 3000);
        ContentResolver resolver = context.getContentResolver();
        // Readings at 1000, 2000 and 3000 ms; the window 1500..2500 holds only 2000, so one row
        // goes and two remain.
        assertEquals(1, resolver.delete(AppContracts.DataEntries.buildDataEntriesBetweenUri(1500, 2500), null, null));
        assertEquals(2, count(AppContracts.DataEntries.CONTENT_URI));

        int first = meter("00:11:22:33:44:01");
        int second = meter("00:11:22:33:44:02");
        meter("00:11:22:33:44:03");
        assertEquals(1, resolver.delete(AppContracts.Meters.buildMetersUri("" + first), null, null));
        // A meters/data_entry/<id> URI also deletes exactly the meter with that id, leaving only
        // the third of the three meters.
        assertEquals(1, resolver.delete(AppContracts.Meters.CONTENT_URI.buildUpon()
                .appendPath("data_entry").appendPath("" + second).build(), null, null));
        assertEquals(1, count(AppContracts.Meters.CONTENT_URI));
    }

    @Test
    public void aFailedInsertGivesNoUriAndAnInsertLeavesOtherCursorsReadable() {
        store(100, now - 3600000L);
        // This cursor stays open across the next insert and must still be readable afterwards.
        Cursor open = context.getContentResolver().query(AppContracts.DataEntries.CONTENT_URI, null, null, null, null);
        store(110, now - 7200000L);
        assertTrue(open.moveToFirst());
        open.close();

        ContentValues values = new DataEntryItem(120, UnitOfMeasure.MGDL.getValue(), now, "", "", "", 0).getContentValues(context);
        // With de_type null the insert is rejected: no URI comes back, and the count stays at the
        // two earlier rows.
        values.putNull("de_type");
        assertNull(context.getContentResolver().insert(AppContracts.DataEntries.CONTENT_URI, values));
        assertEquals(2, count(AppContracts.DataEntries.CONTENT_URI));
    }

    @Test
    public void aReadingIsStoredWithTheHourOfItsTime() {
        // Only the hour is set; the minutes and date come from the current time, and de_hour must
        // still be 14.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 14);
        DataEntryItem item = new DataEntryItem();
        item.setDatetime(at.getTimeInMillis());
        item.setGlucoseValue(100);
        DataEntryItemProviderContract.insertNewReading(context, item);

        try (Cursor c = context.getContentResolver().query(AppContracts.DataEntries.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(14, c.getInt(c.getColumnIndex("de_hour")));
        }
    }

    @Test
    public void bulkInsertOfMeterReadingsStoresTheMetersHighestSequenceNumber() {
        int meterId = meter("00:11:22:33:44:55");
        DataEntryItem[] readings = new DataEntryItem[2];
        for (int i = 0; i < readings.length; i++) {
            readings[i] = new DataEntryItem();
            readings[i].setType(1);
            readings[i].setMeter(meterId);
            // Sequence numbers are 9 for i = 0 and 5 for i = 1, so the meter must keep 9, the
            // highest, although 5 is inserted last.
            readings[i].setSequenceNumber(9 - 4 * i);
            readings[i].setDatetime(now - i * 3600000L);
            readings[i].setGlucoseValue(100);
        }
        assertEquals(2, DataEntryItemProviderContract.insertNewReadings(context, Arrays.asList(readings)));

        try (Cursor c = context.getContentResolver().query(AppContracts.Meters.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(9, c.getInt(c.getColumnIndex("meter_sequence_number")));
        }
    }

    @Test
    public void theDefaultSortOrdersPutTheNewestFirst() {
        // The older reading, 100, is inserted first, so getting 110 first proves the order comes
        // from DEFAULT_SORT and not from insertion order.
        store(100, now - 7200000L);
        store(110, now - 3600000L);
        try (Cursor c = context.getContentResolver().query(AppContracts.DataEntries.CONTENT_URI, null, null, null,
                AppContracts.DataEntries.DEFAULT_SORT)) {
            c.moveToFirst();
            assertEquals(110, c.getInt(c.getColumnIndex("de_glucose_value")));
        }
        meter("00:11:22:33:44:55");
        // Meters.DEFAULT_SORT must be a valid sort clause for the meters table; the query returns
        // the one stored meter.
        try (Cursor c = context.getContentResolver().query(AppContracts.Meters.CONTENT_URI, null, null, null,
                AppContracts.Meters.DEFAULT_SORT)) {
            assertEquals(1, c.getCount());
        }
    }
}
