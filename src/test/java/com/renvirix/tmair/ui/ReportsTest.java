/*
 * Opens each report of ReportsActivity as a user would: from a button, a type spinner, the home
 * drawer or a fragment extra. Readings are stored first through the provider's bulk insert, at
 * times relative to today. Assertions take the first child of each chart frame and pull the
 * plotted numbers by reflection from the public DataClass fields its series name, or they read pie
 * categories and tooltip texts. Type spinners finish the activity and start a new one, which
 * pickAndRestart follows. Further tests cover custom date ranges picked through dialogs, the
 * shared summary PDF and the provider's stats cursor.
 */
package com.renvirix.tmair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.lorvotor.controls.ChartDataContext;
import com.lorvotor.controls.CustomContentUpdateInfo;
import com.lorvotor.controls.DataChartView;
import com.lorvotor.controls.HorizontalAnchoredCategorySeries;
import com.lorvotor.controls.PieChartView;
import com.lorvotor.controls.ScatterSeries;
import com.lorvotor.controls.Series;
import com.renvirix.tmair.Model.DataClass;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.TestSupport;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.ui.activities.HomeActivity;
import com.renvirix.tmair.ui.activities.ReportsActivity;
import com.renvirix.tmair.utils.FileUtils;
import com.renvirix.tmair.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Each report opened as a user opens it, computed from readings stored here, read back from the
 * chart stand-in's data sources.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Unit codes passed with each stored reading and to setUOM.
     */
    private static final int MGDL = UnitOfMeasure.MGDL.getValue();
    private static final int MMOL = UnitOfMeasure.MMOL.getValue();
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.closeProviderDatabase();
        context = RuntimeEnvironment.getApplication();
        // Stores the default glucose targets that the above, within and hypo splits below are
        // checked against.
        PrefsUtils.setDefaultTargetRanges(context);
        // Loaders and the app's AsyncTasks run on the calling thread, so one idle settles a screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // ---- helpers ----

    private static Calendar at(int daysAgo, int hour, int minute) {
        // Today at hour:minute with zero seconds and milliseconds, then moved back daysAgo
        // calendar days. For example, at(0, 0, 0) is this morning's midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c;
    }

    /**
     * Stores one reading with its stored tags and user tags. It returns when, so a test can
     * compare its weekday or hour with what a chart plots.
     */
    private Calendar store(int mgdl, int uom, Calendar when, String tags, String userTags) {
        DataEntryItem item = new DataEntryItem(mgdl, uom, when.getTimeInMillis(), tags, "", "", 0);
        item.setUserTags(userTags);
        // The bulk insert of a meter sync, which stores the mg/dL value whatever the unit.
        DataEntryItemProviderContract.insertNewReadings(context, Collections.singletonList(item));
        return when;
    }

    private static void settle() {
        // Runs everything queued on the main looper. With the inline executor this also delivers
        // loader and task results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReportsActivity open(Intent intent) {
        ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private ReportsActivity openFromButton(int buttonId) {
        ReportsActivity activity = open(new Intent(context, ReportsActivity.class));
        activity.findViewById(buttonId).performClick();
        settle();
        return activity;
    }

    /** Picks a spinner entry; the modal and trend type spinners then restart ReportsActivity. */
    private ReportsActivity pickAndRestart(ReportsActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        settle();
        // The selection must finish this activity. The relaunch intent it started is then opened
        // and settled in its place.
        assertTrue(activity.isFinishing());
        return open(shadowOf(activity).getNextStartedActivity());
    }

    private static DataChartView chartIn(View root) {
        // The chart is expected as the first child of the chart frame under root; any other layout
        // makes the casts throw.
        return (DataChartView) ((ViewGroup) root.findViewById(R.id.chart_frame)).getChildAt(0);
    }

    /** What the chart plots for a series: each item's field named by the series' value path. */
    private static List<Double> plotted(Series series) throws Exception {
        // Scatter series name their y field and category series their value field. The path is
        // looked up as a public field of DataClass and read from each item in data source order.
        String path = series instanceof ScatterSeries ? ((ScatterSeries) series).getYMemberPath()
                : ((HorizontalAnchoredCategorySeries) series).getValueMemberPath();
        List<Double> values = new ArrayList<>();
        for (Object item : series.getDataSource()) {
            values.add(((Number) DataClass.class.getField(path).get(item)).doubleValue());
        }
        return values;
    }

    private static List<Double> list(double... values) {
        List<Double> l = new ArrayList<>();
        for (double v : values) l.add(v);
        return l;
    }

    private static String pie(View root, int frameId) {
        StringBuilder sb = new StringBuilder();
        // Joins each slice as category=value1Int in data source order. The assertions expect
        // categories with no readings to be absent.
        PieChartView pie = (PieChartView) ((ViewGroup) root.findViewById(frameId)).getChildAt(0);
        for (Object o : pie.getDataSource()) {
            sb.append(((DataClass) o).category).append('=').append(((DataClass) o).value1Int).append(' ');
        }
        return sb.toString().trim();
    }

    // ---- reports ----

    @Test
    public void modalReportPlacesReadingsByHourAndWeekdayWithMinAverageMax() throws Exception {
        // Hour 8 holds 100, 140 and 60 from different days: average 100, min 60, max 140. Hour 20
        // holds 250 alone. Series 1, 2 and 4 are average, min and max.
        Calendar a = store(100, MGDL, at(1, 8, 15), "", "");
        store(140, MGDL, at(2, 8, 40), "", "");
        Calendar c = store(250, MGDL, at(3, 20, 5), "", "");
        store(60, MGDL, at(8, 8, 10), "", "");

        // Day summary (the defaults): one point per hour with readings, min/average/max per hour.
        ReportsActivity activity = openFromButton(R.id.modal_btn);
        List<Series> series = chartIn(activity.findViewById(R.id.view_report)).getSeries();
        List<?> hours = series.get(1).getDataSource();
        assertEquals(8, ((DataClass) hours.get(0)).date.get(Calendar.HOUR_OF_DAY));
        assertEquals(20, ((DataClass) hours.get(1)).date.get(Calendar.HOUR_OF_DAY));
        assertEquals(list(100, 250), plotted(series.get(1)));   // average
        assertEquals(list(60, 250), plotted(series.get(2)));    // min
        assertEquals(list(140, 250), plotted(series.get(4)));   // max

        // Week summary: one point per weekday; a and the reading 8 days ago share a weekday.
        activity = pickAndRestart(activity, R.id.modalType, 1);
        series = chartIn(activity.findViewById(R.id.view_report)).getSeries();
        List<?> days = series.get(1).getDataSource();
        // Readings one, two and three days ago fall on three different weekdays, and eight days
        // ago repeats the weekday of one day ago, so there are three points. That shared weekday
        // holds 100 and 60: average 80, min 60, max 100.
        assertEquals(3, days.size());
        // Points may come in any weekday order, so the index of a's weekday is found first.
        int i = 0;
        while (((DataClass) days.get(i)).date.get(Calendar.DAY_OF_WEEK) != a.get(Calendar.DAY_OF_WEEK)) i++;
        assertEquals(80.0, plotted(series.get(1)).get(i), 0.0);
        assertEquals(60.0, plotted(series.get(2)).get(i), 0.0);
        assertEquals(100.0, plotted(series.get(4)).get(i), 0.0);

        // Week detail: every reading on its own, at its weekday and time of day.
        activity = pickAndRestart(activity, R.id.summaryType, 1);
        series = chartIn(activity.findViewById(R.id.view_report)).getSeries();
        // Detail plots all four readings. In newest-first order, index 2 is the one three days
        // ago: 250 at 20:05.
        assertEquals(4, series.get(1).getDataSource().size());
        DataClass point = (DataClass) series.get(1).getDataSource().get(2);   // newest first
        assertEquals(250.0, point.value1Double, 0.0);
        assertEquals(c.get(Calendar.DAY_OF_WEEK), point.date.get(Calendar.DAY_OF_WEEK));
        assertEquals(20, point.date.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void trendReportAveragesAndCountsEachDayThenShowsEachReadingInMmol() throws Exception {
        PrefsUtils.setUOM(context, MMOL);
        // Values are still given in mg/dL. With the unit preference at mmol/L, the chart shows
        // them converted as the inline comments note.
        store(180, MMOL, at(1, 7, 0), "", "");     // 10.0 mmol/L
        store(90, MMOL, at(1, 19, 0), "", "");     // 5.0
        store(126, MMOL, at(3, 12, 0), "", "");    // 7.0

        ReportsActivity activity = openFromButton(R.id.trend_btn);
        View root = activity.findViewById(R.id.view_report);
        assertEquals("mmol/L", ((TextView) activity.findViewById(R.id.chart_uom)).getText().toString());
        List<Series> series = chartIn(root).getSeries();
        // Oldest day first. Three days ago has one reading, 7.0. One day ago has two, 10.0 and
        // 5.0, which average 7.5.
        assertEquals(list(1, 2), plotted(series.get(0)));         // readings a day, oldest day first
        assertEquals(list(7.0, 7.5), plotted(series.get(1)));     // day averages in mmol/L

        activity = pickAndRestart(activity, R.id.trendType, 1);
        series = chartIn(activity.findViewById(R.id.view_report)).getSeries();
        // Detail lists readings newest first: 5.0 at 19:00, 10.0 at 07:00, then 7.0 from three
        // days back.
        assertEquals(list(5.0, 10.0, 7.0), plotted(series.get(0)));
    }

    @Test
    public void averageReportAveragesAllPreAndPostMealOverSevenTo120Days() throws Exception {
        // The stored tag PREMEAL and the user tag POSTMEAL both count, as the pre-meal and
        // post-meal series show.
        store(100, MGDL, at(1, 9, 0), "PREMEAL", "");
        store(200, MGDL, at(2, 9, 0), "", "SICK,POSTMEAL");
        store(60, MGDL, at(10, 9, 0), "", "");
        store(130, MGDL, at(45, 9, 0), "PREMEAL", "");

        ReportsActivity activity = openFromButton(R.id.average_btn);
        List<Series> series = chartIn(activity.findViewById(R.id.view_report)).getSeries();
        assertEquals("7 days", ((DataClass) series.get(1).getDataSource().get(0)).category);
        // The 7-day window holds 100 and 200, mean 150. Adding 60 from ten days ago gives 360/3 =
        // 120. Adding 130 from 45 days ago gives 490/4 = 122.5, shown as 123. Pre-meal goes from
        // 100 to (100+130)/2 = 115, and post-meal is 200 alone throughout.
        assertEquals(list(150, 120, 120, 123, 123, 123), plotted(series.get(1)));   // all
        assertEquals(list(100, 100, 100, 115, 115, 115), plotted(series.get(2)));   // pre-meal
        assertEquals(list(200, 200, 200, 200, 200, 200), plotted(series.get(3)));   // post-meal
    }

    @Test
    public void averageTooltipsShowAnMmolAverageNearTheLowLimitAsItIs() throws Exception {
        PrefsUtils.setUOM(context, MMOL);
        store(25, MMOL, at(1, 9, 0), "PREMEAL", "");   // 1.4 mmol/L, above the meter's Lo of 1.1

        ReportsActivity activity = openFromButton(R.id.average_btn);
        List<Series> series = chartIn(activity.findViewById(R.id.view_report)).getSeries();
        // The tooltip of the all series puts the window name first. The pre-meal tooltip shows
        // only the value.
        assertEquals("7 days 1.4 mmol/L", tooltip(series.get(1)));   // all
        assertEquals("1.4 mmol/L", tooltip(series.get(2)));          // pre-meal
    }

    /** The texts of the tooltip the series shows for its first point. */
    private static String tooltip(Series series) {
        // Builds the tooltip view for the first data point as the chart would, then gathers its
        // texts.
        View view = series.getToolTip().getView(
                new ChartDataContext(series.getDataSource().get(0), series), null, new CustomContentUpdateInfo());
        return texts(view).trim();
    }

    private static String texts(View view) {
        // Depth-first: each TextView's text followed by a space, and a ViewGroup's children in
        // order. Any other view adds nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void conformanceReportSplitsAllPreAndPostMealReadingsByTarget() throws Exception {
        // Across all four readings, 200 and 150 are above, 100 is in target and 50 is hypo: 50, 25
        // and 25 percent. Pre-meal has only 100. Post-meal counts 200 by its stored tag and 150 by
        // its user tag, and both are above.
        store(100, MGDL, at(1, 9, 0), "PREMEAL", "");
        store(200, MGDL, at(2, 9, 0), "POSTMEAL", "");
        store(150, MGDL, at(3, 9, 0), "", "POSTMEAL");
        store(50, MGDL, at(4, 9, 0), "", "");

        ReportsActivity activity = openFromButton(R.id.conformance_btn);
        View root = activity.findViewById(R.id.view_report);
        assertEquals("Above Target=50 In Target=25 Hypo=25", pie(root, R.id.conformance_chart_all));
        assertEquals("In Target=100", pie(root, R.id.conformance_chart_pre));
        assertEquals("Above Target=100", pie(root, R.id.conformance_chart_post));
        // No reading is below target, so the pie has no such slice, but the text still lists it at
        // 0%.
        assertTrue(((TextView) root.findViewById(R.id.conformance_values_all)).getText().toString()
                .contains("Below Target: 0%"));
    }

    @Test
    public void summaryReportFromTheHomeDrawerShowsEveryReportOnOnePage() throws Exception {
        // Both readings fall in hour 8, on different days.
        store(100, MGDL, at(1, 8, 0), "PREMEAL", "");
        store(200, MGDL, at(2, 8, 30), "POSTMEAL", "");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.drawer_summary, 0);
        // The drawer entry started ReportsActivity with the summary extra. Opening that intent
        // shows the summary fragment, which is then found by its tag.
        ReportsActivity activity = open(shadowOf(home).getNextStartedActivity());

        View root = activity.getFragmentManager().findFragmentByTag("SummaryFragment").getView();
        // Each average window holds both readings, mean 150. One is pre-meal in target and one is
        // post-meal above. The day summary has one point for hour 8, and the trend has one reading
        // per day, listed newest first in detail.
        assertEquals(list(150, 150, 150, 150, 150, 150),
                plotted(chartIn(root.findViewById(R.id.report_average)).getSeries().get(1)));
        assertEquals("Above Target=50 In Target=50", pie(root, R.id.conformance_chart_all));
        assertEquals(list(150),
                plotted(chartIn(root.findViewById(R.id.report_modal_day_summary)).getSeries().get(1)));
        assertEquals(list(1, 1),
                plotted(chartIn(root.findViewById(R.id.report_trend_summary)).getSeries().get(0)));
        assertEquals(list(100, 200),
                plotted(chartIn(root.findViewById(R.id.report_trend_detail)).getSeries().get(0)));
    }

    @Test
    public void customRangeChosenInTheSummaryReloadsTheSummary() throws Exception {
        store(100, MGDL, at(1, 9, 0), "", "");
        store(120, MGDL, at(4, 9, 0), "", "");
        store(140, MGDL, at(8, 9, 0), "", "");
        ReportsActivity activity = open(new Intent(context, ReportsActivity.class).putExtra("fragment", "SummaryFragment"));
        Spinner range = activity.findViewById(R.id.date_range);
        // The last spinner entry opens the custom range dialog fragment tagged CustomDateRange.
        range.setSelection(range.getCount() - 1);   // Custom
        settle();

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CustomDateRange");
        // From five days ago to two days ago, only the reading from four days back, 120, falls
        // inside.
        pickDate(activity, dialog.getDialog().findViewById(R.id.start_date), at(5, 0, 0));
        pickDate(activity, dialog.getDialog().findViewById(R.id.end_date), at(2, 0, 0));
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        View root = activity.getFragmentManager().findFragmentByTag("SummaryFragment").getView();
        assertEquals(list(120), plotted(chartIn(root.findViewById(R.id.report_trend_detail)).getSeries().get(0)));
    }

    @Test
    public void customRangeCountsTodaysReadingsWhenTheEndDateIsPickedFirst() throws Exception {
        store(100, MGDL, at(0, 0, 0), "", "");
        store(120, MGDL, at(3, 9, 0), "", "");
        ReportsActivity activity = open(new Intent(context, ReportsActivity.class).putExtra("fragment", "SummaryFragment"));
        Spinner range = activity.findViewById(R.id.date_range);
        range.setSelection(range.getCount() - 1);   // Custom
        settle();

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CustomDateRange");
        pickDate(activity, dialog.getDialog().findViewById(R.id.end_date), at(0, 0, 0));
        // With only the end date set to today, the reading at today's midnight is expected to
        // count and the one three days back is not, giving 1.
        assertEquals("1 readings found", ((TextView) dialog.getDialog().findViewById(R.id.found)).getText().toString());
    }

    private static void pickDate(ReportsActivity activity, View label, Calendar day) {
        // Clicking a date label opens the picker fragment. Calendar months and DatePicker months
        // are both zero-based, so the month passes through unchanged. The looper is idled after
        // confirming so the label and count update.
        label.performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("DatePickerFragment")).getDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void summaryPdfIsWrittenToTheReportFolderWithItsHeaderAndHandedToSend() throws Exception {
        store(100, MGDL, at(1, 8, 0), "", "");
        PrefsUtils.setUserProfileName(context, "Jane Roe");
        // Grants external storage writing and sets up one external storage before the activity
        // writes the PDF.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.useOneExternalStorage();
        ReportsActivity activity = open(new Intent(context, ReportsActivity.class).putExtra("fragment", "SummaryFragment"));

        // Share must be handled and must start a chooser that wraps the send intent.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A content URI, which the receiving app may open with the read grant; it names the PDF
        // in the report folder.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The PDF is found in the report folder by the URI's last segment. The size the provider
        // reports must equal that file's length.
        File pdf = new File(FileUtils.getNiproPath(), stream.getLastPathSegment());
        try (Cursor shared = context.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(pdf.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        // Text taken from the PDF must hold the header with the profile name set above, the
        // default range label, the title, the sources and print labels, and at least two pages.
        String text = TestSupport.pdfText(pdf);
        assertTrue(text, text.contains("Name:Jane Roe"));
        assertTrue(text, text.contains("Dates:30 Days"));
        assertTrue(text, text.contains("SUMMARY REPORT"));
        assertTrue(text, text.contains("Sources:"));
        assertTrue(text, text.contains("Printed: "));
        assertTrue(text, text.contains("Page 1") && text.contains("Page 2"));
    }

    @Test
    public void statsCountPreAndPostMealReadingsByTheirStoredTags() {
        store(100, MGDL, at(1, 9, 0), "PREMEAL", "");
        store(200, MGDL, at(2, 9, 0), "POSTMEAL", "");
        store(250, MGDL, at(3, 9, 0), "POSTMEAL", "");

        // Reads counts by column index from the first row of the stats cursor, with targets from
        // the stored defaults. Here 200 and 250 are post-meal and above, and 100 is pre-meal and
        // within.
        Cursor stats = DataEntryItemProviderContract.getStats(context, PrefsUtils.getGlucoseTargetRanges(context, false));
        stats.moveToFirst();
        assertEquals(2, stats.getInt(2));    // above target, post-meal
        assertEquals(1, stats.getInt(4));    // within target, pre-meal
        assertEquals(1, stats.getInt(14));   // pre-meal readings
        assertEquals(2, stats.getInt(15));   // post-meal readings
        stats.close();
    }
}
