package com.renvirix.tmair.providers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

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

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        TestSupport.closeProviderDatabase();
        context = RuntimeEnvironment.getApplication();
        PrefsUtils.setDefaultTargetRanges(context);
    }

    private void store(int mgdl, long when) {
        DataEntryItem item = new DataEntryItem(mgdl, UnitOfMeasure.MGDL.getValue(), when, "", "", "note", 0);
        DataEntryItemProviderContract.insertNewReading(context, item);
    }

    @Test
    public void readingsComeBackFromTheProviderWithTheirStats() {
        store(100, now - 3600000L);
        store(200, now - 7200000L);

        Cursor readings = DataEntryItemProviderContract.getReadings(context, null, 0, now, false);
        assertEquals(2, readings.getCount());
        readings.moveToFirst();
        assertEquals(100, DataEntryItem.fromCursor(readings).getGlucoseValue(), 0.0);

        Cursor stats = DataEntryItemProviderContract.getStats(context, PrefsUtils.getGlucoseTargetRanges(context, false));
        stats.moveToFirst();
        assertEquals(1, stats.getInt(0));   // above target (>= 131)
        assertEquals(1, stats.getInt(3));   // within target (80..130)
        assertEquals(2, stats.getInt(12));
        assertEquals(300, stats.getInt(13));
    }

    @Test
    public void targetRangesAreStoredAndReadBackInTheChosenUnit() {
        TargetRangeItem[] ranges = PrefsUtils.getGlucoseTargetRanges(context, false);
        ranges[1].setValue("144");
        PrefsUtils.setGlucoseTargetRanges(context, new Gson().toJson(ranges));

        assertEquals("144", PrefsUtils.getGlucoseTargetRanges(context)[1].getValue());
        PrefsUtils.setUOM(context, UnitOfMeasure.MMOL.getValue());
        assertEquals(8.0, Double.parseDouble(PrefsUtils.getGlucoseTargetRanges(context)[1].getValue()), 0.01);
        assertEquals("144", PrefsUtils.getGlucoseTargetRanges(context, false)[1].getValue());
    }

    @Test
    public void readingsFallIntoTheirRangeAtTheBoundaries() {
        assertEquals("3", rangeOf(79));
        assertEquals("1", rangeOf(80));
        assertEquals("1", rangeOf(130));
        assertEquals("0", rangeOf(131));
        assertEquals("0", rangeOf(600));
    }

    private String rangeOf(int mgdl) {
        return CalcUtils.ReturnTargetRange(new DataEntryItem(mgdl, UnitOfMeasure.MGDL.getValue(), now, "", "", "", 0), context).getId();
    }
}
