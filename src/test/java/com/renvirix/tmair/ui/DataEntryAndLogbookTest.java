/*
 * Robolectric tests that drive ReportsActivity's data entry, logbook, purge and logbook-PDF share
 * flows through their real views, menus and dialogs, then check the readings the provider holds
 * and the texts the logbook list shows. Each test seeds readings straight through
 * DataEntryItemProviderContract with store, opens the activity with a "fragment" extra naming the
 * screen, and runs settle after each click so posted work and loader results land before the next
 * step. rows reads the stored readings back newest first, and logbook walks the visible view tree
 * of the card list. Tests that move the default time zone or locale put the old one back in a
 * finally block.
 */
package com.renvirix.tmair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.TestSupport;
import com.renvirix.tmair.adapters.LogbookAdapter;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.ui.activities.HomeActivity;
import com.renvirix.tmair.ui.activities.ReportsActivity;
import com.renvirix.tmair.ui.activities.UtilitiesActivity;
import com.renvirix.tmair.ui.fragments.DataEntryFragment;
import com.renvirix.tmair.ui.fragments.DatePickerFragment;
import com.renvirix.tmair.ui.fragments.LogBookFragment;
import com.renvirix.tmair.ui.fragments.TimePickerFragment;
import com.renvirix.tmair.utils.FileUtils;
import com.renvirix.tmair.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Manual entry, the logbook list and its filters, edit, delete, purge and the logbook PDF, driven
 * through ReportsActivity and its fragments as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class DataEntryAndLogbookTest {
    /**
     * Milliseconds in an hour; DAY is therefore 86,400,000 ms, used to place readings whole days
     * back from now.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;
    private Context context;
    /**
     * JUnit makes a new instance for each test, so now is one instant per test and every offset
     * such as now - HOUR is measured from the same point.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        TestSupport.closeProviderDatabase();
        context = RuntimeEnvironment.getApplication();
        // Home stores the default target ranges on its first start; the logbook colours by them.
        PrefsUtils.setDefaultTargetRanges(context);
        // The loaders' and the meter list's background work runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The app plays its R.raw sounds through MediaPlayer, which must know the media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Idles the main looper five times rather than once, so work that idle itself posts, such as a
     * loader delivering a cursor that then refreshes the list, also runs before the test goes on.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume; settling afterwards lets the
     * fragment's loaders finish before the first assertion.
     */
    private static ReportsActivity start(Intent intent) {
        ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * The "fragment" extra picks the screen by tag, as "logbookFragment" or "dataEntryFragment" in
     * these tests.
     */
    private ReportsActivity open(String fragment) {
        return start(new Intent(context, ReportsActivity.class).putExtra("fragment", fragment));
    }

    /**
     * The reading id goes in as a string under "dataEntryItem", the same form a logbook card sends
     * when it opens a reading.
     */
    private ReportsActivity openReading(long id) {
        return start(new Intent(context, ReportsActivity.class).putExtra("fragment", "dataEntryFragment")
                .putExtra("dataEntryItem", String.valueOf(id)));
    }

    /**
     * Stores a reading in mg/dL with an empty site and returns the id the provider gave it; notes
     * and type go in as given, and userTags is set separately from tags.
     */
    private long store(int mgdl, long when, String tags, String userTags, String notes, int type) {
        DataEntryItem item = new DataEntryItem(mgdl, UnitOfMeasure.MGDL.getValue(), when, tags, "", notes, type);
        item.setUserTags(userTags);
        DataEntryItemProviderContract.insertNewReading(context, item);
        // The id is found by matching the exact timestamp, so readings in one test need distinct
        // times; with a clash the newest match wins. No match throws AssertionError.
        for (DataEntryItem row : rows()) if (row.getDatetime() == when) return row.get_id();
        throw new AssertionError("not stored");
    }

    /** The stored readings, newest first. */
    private List<DataEntryItem> rows() {
        // The query's rows come back newest first, which every rows().get(0) in these tests relies
        // on.
        Cursor c = DataEntryItemProviderContract.getReadings(context, null, 0, 0, false);
        List<DataEntryItem> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(DataEntryItem.fromCursor(c));
        // The cursor is closed only after every row has been copied into DataEntryItem objects.
        c.close();
        return rows;
    }

    /**
     * performIdentifierAction runs the same handler as tapping that toolbar menu item, then settle
     * lets the save, delete or share work finish.
     */
    private static void menu(Activity activity, int toolbar, int item) {
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    private static void setValue(Activity activity, String value) {
        ((EditText) activity.findViewById(R.id.glucose_value)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog must be the DatePickerDialog that the preceding click opened; Calendar's
     * zero-based MONTH matches DatePicker's month numbering, so it passes through unchanged.
     */
    private static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Keeps the current time of day and moves only the date, so daysAgo(1) is this moment
     * yesterday in the default time zone.
     */
    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    /**
     * Clicks a button (for example BUTTON_POSITIVE) on whatever AlertDialog was shown last.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** The texts the logbook list shows, card by card in order. */
    private static List<String> logbook(Activity activity) {
        // Texts are gathered depth-first, so their order follows the cards top to bottom and each
        // card's views in layout order.
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.cardlist), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with its whole subtree, so collapsed detail panels
        // add nothing to the list.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views are left out, so a card gives only the strings it actually shows.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Builds the logbook's date header text: full weekday, month name, day and year in the default
     * locale and time zone, upper-cased to match the header.
     */
    private static String day(long when) {
        return new java.text.SimpleDateFormat("EEEE, MMMM d, yyyy").format(when).toUpperCase();
    }

    @Test
    public void aReadingAddedByHandIsStoredAndShowsInTheLogbook() {
        // Stored one second ago, this reading is newer than the hand entry dated yesterday, so it
        // sorts first.
        store(120, now - 1000, "", null, "", 0);
        ReportsActivity activity = open("logbookFragment");
        activity.findViewById(R.id.fab).performClick();
        settle();

        setValue(activity, "145");
        activity.findViewById(R.id.date_of_reading).performClick();
        settle();
        Calendar when = daysAgo(1);
        pickDate(when);
        activity.findViewById(R.id.time_of_reading).performClick();
        settle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(7, 45);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        activity.findViewById(R.id.tag_line).performClick();
        activity.findViewById(R.id.pre).performClick();
        activity.findViewById(R.id.medication_checkbox).performClick();
        activity.findViewById(R.id.site_line).performClick();
        activity.findViewById(R.id.alternate).performClick();
        activity.findViewById(R.id.notes_line).performClick();
        ((EditText) activity.findViewById(R.id.my_notes)).setText("after lunch");
        menu(activity, R.id.tool_dataentry_bar, R.id.menu_add);

        // Index 1, because the reading stored at the start is newer than the 7:45 entry from
        // yesterday.
        DataEntryItem saved = rows().get(1);
        assertEquals(145, saved.getRawGlucoseValue(), 0.0);
        when.set(Calendar.HOUR_OF_DAY, 7);
        when.set(Calendar.MINUTE, 45);
        when.set(Calendar.SECOND, 0);
        // Seconds are compared because the picked date keeps the milliseconds of the moment it was
        // taken; whole seconds still prove the picked day, 7:45 and a zero second.
        assertEquals(when.getTimeInMillis() / 1000, saved.getDatetime() / 1000);
        // The pre-meal choice and the medication box together give the two user tags in this
        // order.
        assertEquals("PREMEAL,MEDS", saved.getUserTags());
        assertEquals(context.getString(R.string.site_alternate), saved.getSite());
        assertEquals("after lunch", saved.getNotes());
        assertEquals(0, saved.getType());

        // Saving goes back to the logbook, newest first, with a date header where the day changes.
        List<String> shown = logbook(activity);
        // Newest first, so yesterday's header comes after the 120 card from today; the time, value
        // and unit then follow directly under it.
        int header = shown.indexOf(day(saved.getDatetime()));
        assertTrue(shown.toString(), shown.indexOf("120") >= 0 && header > shown.indexOf("120"));
        assertEquals(List.of("7:45 AM", "145", "mg/dL"), shown.subList(header + 1, header + 4));
        // The card's details open with its tags and note; the alternate site shows an icon.
        View card = ((RecyclerView) activity.findViewById(R.id.cardlist)).getChildAt(1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.alticon).getVisibility());
        card.findViewById(R.id.logbook_tag_view_toggle).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_subview).getVisibility());
        // One tag view for each of the two user tags, PREMEAL and MEDS.
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.logbook_tags)).getChildCount());
        assertTrue(logbook(activity).contains("after lunch"));
    }

    @Test
    public void dataEntryRejectsWrongAndFutureValuesAndTakesHiAndLo() {
        // Home's code 2 opens the same screen in the reports activity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        // Selecting drawer item 2 starts ReportsActivity rather than switching Home's own content;
        // the started intent is read back and launched here.
        home.onNavigationDrawerItemSelected(2);
        ReportsActivity activity = start(shadowOf(home).getNextStartedActivity());
        assertTrue(activity.getFragmentManager().findFragmentByTag("dataEntryFragment") instanceof DataEntryFragment);

        // 700 mg/dL is refused with the mg/dL warning; after OK nothing is stored and the entry
        // screen stays open.
        setValue(activity, "700");
        menu(activity, R.id.tool_dataentry_bar, R.id.menu_add);
        assertEquals(context.getString(R.string.data_entry_wrong_value_warning_mgdl),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows().isEmpty());
        assertFalse(activity.isFinishing());

        // HI fills the value field with the text "HI"; saving it closes the screen.
        activity.findViewById(R.id.tv_entry_hi).performClick();
        assertEquals("HI", text(activity, R.id.glucose_value));
        menu(activity, R.id.tool_dataentry_bar, R.id.menu_add);
        assertTrue(activity.isFinishing());
        activity = open("dataEntryFragment");
        activity.findViewById(R.id.tv_entry_low).performClick();
        menu(activity, R.id.tool_dataentry_bar, R.id.menu_add);
        List<DataEntryItem> rows = rows();
        // LO was saved after HI, so it is newest: LO is stored as 19 and HI as 601.
        assertEquals(19, rows.get(0).getRawGlucoseValue(), 0.0);
        assertEquals(601, rows.get(1).getRawGlucoseValue(), 0.0);
        // Reopening the stored 19 shows "LO" again rather than the number.
        assertEquals("LO", text(openReading(rows.get(0).get_id()), R.id.glucose_value));
        // With the range set to 7 Days, the logbook card for the stored 601 shows "HI".
        PrefsUtils.setDateRange(context, "7 Days");
        assertTrue(logbook(open("logbookFragment")).contains("HI"));

        // A reading whose time lies ahead (a clock set wrong) cannot be saved.
        long ahead = store(100, now + 2 * HOUR, null, null, "", 0);
        activity = openReading(ahead);
        setValue(activity, "110");
        menu(activity, R.id.tool_dataentry_bar, R.id.menu_add);
        assertEquals(context.getString(R.string.error_future_time_cannot_be_added), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(100, rows().get(0).getRawGlucoseValue(), 0.0);
    }

    @Test
    public void anMmolReadingIsStoredInMgdlAndShownAsTyped() {
        // With the unit set to mmol/L the entry screen labels its value field "mmol/L".
        PrefsUtils.setUOM(context, UnitOfMeasure.MMOL.getValue());
        ReportsActivity activity = open("dataEntryFragment");
        assertEquals("mmol/L", text(activity, R.id.tv_data_entry_uom));
        setValue(activity, "5.6");
        menu(activity, R.id.tool_dataentry_bar, R.id.menu_add);

        DataEntryItem saved = rows().get(0);
        // Every reader of de_glucose_value (stats SQL, summaries, getGlucoseValue) takes mg/dL.
        assertEquals(101, saved.getRawGlucoseValue(), 0.0);
        // Storing the unit the reading was typed in lets the editor and the logbook show "5.6"
        // rather than a value converted back from 101.
        assertEquals(UnitOfMeasure.MMOL.getValue(), saved.getUom());
        assertEquals("5.6", text(openReading(saved.get_id()), R.id.glucose_value));
        List<String> shown = logbook(open("logbookFragment"));
        assertTrue(shown.toString(), shown.containsAll(List.of("5.6", "mmol/L")));
    }

    @Test
    public void aLogbookCardOpensItsReadingWhichIsEditedAndDeleted() {
        // SICK goes in as a user tag, which the editor shows as its sick box ticked.
        long id = store(120, now - HOUR, null, "SICK", "note a", 0);
        // The controller is kept so the logbook can be paused and resumed later, which reloads its
        // list after the editor closes.
        ActivityController<ReportsActivity> logbook = Robolectric.buildActivity(ReportsActivity.class,
                new Intent(context, ReportsActivity.class).putExtra("fragment", "logbookFragment")).setup();
        settle();
        ((RecyclerView) logbook.get().findViewById(R.id.cardlist)).getChildAt(0).findViewById(R.id.logbook_ll1_ba).performClick();
        Intent opened = shadowOf(logbook.get()).getNextStartedActivity();
        assertEquals(String.valueOf(id), opened.getStringExtra("dataEntryItem"));

        ReportsActivity editor = start(opened);
        assertEquals("120", text(editor, R.id.glucose_value));
        assertEquals("note a", text(editor, R.id.my_notes));
        assertTrue(((android.widget.CheckBox) editor.findViewById(R.id.sick_checkbox)).isChecked());
        setValue(editor, "133");
        menu(editor, R.id.tool_dataentry_bar, R.id.menu_add);
        assertTrue(editor.isFinishing());
        assertEquals(133, rows().get(0).getRawGlucoseValue(), 0.0);
        // Saving an edit over an existing reading marks it updated with 1.
        assertEquals(1, rows().get(0).isUpdated());
        logbook.pause().resume();
        settle();
        assertTrue(logbook(logbook.get()).contains("133"));

        // The same intent opens the edited reading again, this time to delete it.
        editor = start(opened);
        menu(editor, R.id.tool_dataentry_bar, R.id.menu_delete);
        assertEquals(context.getString(R.string.data_entry_delete_warning),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Only the confirm deletes: the activity finishes and the table is empty.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertTrue(rows().isEmpty());
        logbook.pause().resume();
        settle();
        assertFalse(logbook(logbook.get()).contains("133"));
    }

    @Test
    public void theLogbookFollowsTheDateRangeTheCustomRangeAndTheSources() {
        store(120, now - HOUR, null, null, "", 0);
        store(200, now - 10 * DAY, null, null, "", 0);
        store(210, now - 12 * DAY, null, null, "", 0);
        ReportsActivity activity = open("logbookFragment");
        // The default range shows all three readings, along with the date header for the day ten
        // days back.
        assertTrue(logbook(activity).containsAll(List.of("120", "200", "210", day(now - 10 * DAY))));

        Spinner range = activity.findViewById(R.id.date_range);
        // Spinner position 0 is the "7 Days" range, stored as the date range preference; it drops
        // the readings 10 and 12 days back.
        range.setSelection(0);
        settle();
        assertEquals("7 Days", PrefsUtils.getDateRange(context));
        assertFalse(logbook(activity).contains("200"));
        assertTrue(logbook(activity).contains("120"));

        // Position 7 opens the custom range dialog in place of a fixed range.
        range.setSelection(7);
        settle();
        android.app.Dialog custom = ShadowDialog.getLatestDialog();
        custom.findViewById(R.id.start_date).performClick();
        settle();
        // From 11 days ago to 2 days ago covers only the reading 10 days back, so the dialog
        // reports 1 record found.
        pickDate(daysAgo(11));
        custom.findViewById(R.id.end_date).performClick();
        settle();
        pickDate(daysAgo(2));
        assertEquals(String.format(context.getString(R.string.custom_date_range_records_found), 1),
                ((TextView) custom.findViewById(R.id.found)).getText().toString());
        ((AlertDialog) custom).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // On OK the custom range's name becomes both the stored date range and the spinner's
        // selection, and the list shows only the 200 reading.
        String name = PrefsUtils.getCustomDateRange(context).getName();
        assertEquals(name, PrefsUtils.getDateRange(context));
        assertEquals(name, ((Spinner) activity.findViewById(R.id.date_range)).getSelectedItem());
        List<String> shown = logbook(activity);
        assertTrue(shown.toString(), shown.contains("200") && !shown.contains("120") && !shown.contains("210"));

        activity.findViewById(R.id.source_view).performClick();
        settle();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // The source dialog's first entry is "Manual".
        assertEquals("Manual", sources.getListView().getItemAtPosition(0).toString());
        // After clicking Manual and confirming, no source stays selected, the source view shows
        // its filter text and the list holds no items.
        shadowOf(sources).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.source_filter_text), text(activity, R.id.source_view));
        assertTrue(PrefsUtils.getSelectedSources(context).isEmpty());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.cardlist)).getAdapter().getItemCount());
    }

    @Test
    public void logbookRowsBuiltAgainKeepTheirDateHeadersAndNotes() {
        // Noon yesterday keeps the 11:00 reading on the same day while the third reading falls two
        // days earlier, so rows 0 and 1 share a header and row 2 starts a new one.
        Calendar noon = daysAgo(1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        store(120, noon.getTimeInMillis(), null, null, "", 0);
        store(130, noon.getTimeInMillis() - HOUR, null, null, "note b", 0);
        store(200, noon.getTimeInMillis() - 2 * DAY, null, null, "", 0);
        ReportsActivity activity = open("logbookFragment");
        RecyclerView list = activity.findViewById(R.id.cardlist);
        LogbookAdapter adapter = (LogbookAdapter) list.getAdapter();

        // Rows built again out of order, as after scrolling back up: the header follows the row
        // above, not the row built last.
        assertTrue(adapter.createViewHolder(list, 2).dt != null);
        assertTrue(adapter.createViewHolder(list, 1).dt == null);

        // One holder bound in turn to a row without notes and to one with notes shows the notes.
        LogbookAdapter.LogbookViewHolder holder = adapter.createViewHolder(list, 0);
        // Row 0 has no notes and row 1 has "note b"; binding the same holder in that order must
        // show the notes again after the first bind.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("note b", holder.notes.getText().toString());
        assertEquals(View.VISIBLE, holder.notes.getVisibility());
    }

    @Test
    public void purgeDeletesTheReadingsUpToTheChosenDayAfterItsConfirm() {
        store(120, now - HOUR, null, null, "", 0);
        store(130, now - 3 * DAY, null, null, "", 0);
        store(200, now - 10 * DAY, null, null, "", 0);
        store(210, now - 12 * DAY, null, null, "", 0);

        // The utilities list entry at position 2 opens the purge dialog inside a new
        // ReportsActivity.
        Activity utilities = Robolectric.buildActivity(UtilitiesActivity.class).setup().get();
        settle();
        ListView entries = utilities.findViewById(android.R.id.list);
        entries.performItemClick(null, 2, 2);
        ReportsActivity activity = start(shadowOf(utilities).getNextStartedActivity());

        android.app.Dialog purge = ShadowDialog.getLatestDialog();
        purge.findViewById(R.id.start_date).performClick();
        settle();
        // Five days back as the start date covers the readings 10 and 12 days old but not those 1
        // hour and 3 days old.
        pickDate(daysAgo(5));
        ((AlertDialog) purge).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(context.getString(R.string.data_entry_purge_warning),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Nothing is deleted while the purge warning is waiting for its confirm, so all four
        // readings remain.
        assertEquals(4, rows().size());
        press(DialogInterface.BUTTON_POSITIVE);
        // After the confirm, a message reports the two readings deleted; its OK closes the
        // activity.
        assertEquals(String.format(context.getString(R.string.data_entry_purge_complete), 2),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        List<String> shown = logbook(open("logbookFragment"));
        assertTrue(shown.toString(), shown.containsAll(List.of("120", "130")));
        assertFalse(shown.contains("200") || shown.contains("210"));
    }

    @Test
    public void theLogbookPdfHoldsTheFilteredReadingsAndIsSharedAfterTheStoragePermission() throws Exception {
        // The 120 reading is type 0 with user tags and a note, the 90 reading is type 1 with tags
        // and a user tag, and the 200 reading falls outside the 7 Days range.
        store(120, now - HOUR, null, "PREMEAL,MEDS", "note a", 0);
        store(90, now - 3 * HOUR, "PREMEAL", "SICK", "", 1);
        store(200, now - 10 * DAY, null, null, "", 0);
        PrefsUtils.setDateRange(context, "7 Days");
        TestSupport.useOneExternalStorage();
        ReportsActivity activity = open("logbookFragment");

        // Opening and closing a manual card's details leaves it without a meter tag.
        View card = ((RecyclerView) activity.findViewById(R.id.cardlist)).getChildAt(0);
        card.findViewById(R.id.logbook_tag_view_toggle).performClick();
        card.findViewById(R.id.logbook_tag_view_toggle).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.meter_tag).getVisibility());

        // Sharing first shows the storage permission explanation; its OK starts the system
        // permission request, which Robolectric records as a started intent.
        menu(activity, R.id.my_toolbar, R.id.menu_share);
        assertEquals(context.getString(R.string.permission_storage_dialog_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The permission is granted and the result is handed back to the activity; the PDF is
        // built and shared only after this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        settle();

        // The share goes out as a chooser wrapping an ACTION_SEND with subject, body text and a
        // stream Uri for the PDF.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(context.getString(R.string.email_true_manager_air), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(context.getString(R.string.email_body_text), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name from the stream Uri is looked up under FileUtils.getNiproPath, which must
        // lie in the public Documents directory.
        File pdf = new File(FileUtils.getNiproPath(), stream.getLastPathSegment());
        assertTrue(pdf.getPath(), pdf.getPath().startsWith(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath()));
        // The PDF text holds the range label, the day header, both readings in range, the note and
        // the unit; the 200 reading from ten days back stays out.
        List<String> lines = List.of(TestSupport.pdfText(pdf).split("\n"));
        assertTrue(lines.toString(), lines.containsAll(List.of("Dates:7 Days", day(now - HOUR), "120", "note a", "90", "mg/dL")));
        assertFalse(lines.toString(), lines.contains("200"));
    }

    /** Makes the default time zone one in which the local time is now hour:minute (and some seconds). */
    private static void clockAt(int hour, int minute) {
        // Wanted minute of day minus the current UTC minute of day. Example: for 10:20 at 23:50
        // UTC this is 620 - 1430 = -810 minutes.
        long offset = hour * 60 + minute - System.currentTimeMillis() % DAY / 60000;
        // Java's % keeps the sign, hence the added 1440; the result lies in -720..719. For -810:
        // -810 + 1440 = 630, + 720 = 1350, % 1440 = 1350, - 720 = 630, so GMT+10:30, and 23:50 +
        // 10:30 gives 10:20.
        offset = (offset % 1440 + 1440 + 720) % 1440 - 720;
        // A zone id such as "GMT+10:30" or "GMT-05:15" is a custom offset zone that
        // TimeZone.getTimeZone accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /**
     * Changes and returns the Calendar passed in; milliseconds are left as they were, so tests
     * compare these times in whole seconds.
     */
    private static Calendar at(Calendar day, int hour, int minute) {
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        return day;
    }

    @Test
    public void thePickersKeepTheirBoundsAndTakeTodayForAnEarlierTime() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Local time is now 10:20, and the stored reading is yesterday at 9:45.
            clockAt(10, 20);
            long id = store(120, at(daysAgo(1), 9, 45).getTimeInMillis(), null, null, "", 0);
            ReportsActivity editor = openReading(id);
            // A time picker made without dates opens at the current time and takes a past time.
            List<Bundle> sent = new ArrayList<>();
            // A time picker built with no date bounds sends one message through the handler when
            // 8:05 is picked; 8:05 lies before 10:20, so it is taken.
            TimePickerFragment.newInstance(0, new Handler(Looper.getMainLooper(), m -> sent.add(m.getData())), null, null)
                    .show(editor.getFragmentManager(), "time");
            settle();
            TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            timePicker.updateTime(8, 5);
            timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(1, sent.size());
            assertEquals(8, sent.get(0).getInt("set_hour"));

            // A purge-mode picker opened before leaves no purge bounds on the next picker.
            DatePickerFragment.newInstance(0, new Handler(Looper.getMainLooper()), new Date(), true)
                    .show(editor.getFragmentManager(), "purge");
            settle();
            press(DialogInterface.BUTTON_NEGATIVE);
            editor.findViewById(R.id.date_of_reading).performClick();
            settle();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            assertTrue(picker.getDatePicker().getMaxDate() > System.currentTimeMillis());
            // Today at 9:45 lies before 10:20, though 45 is past the current minute.
            pickDate(Calendar.getInstance());
            menu(editor, R.id.tool_dataentry_bar, R.id.menu_add);
            assertEquals(at(Calendar.getInstance(), 9, 45).getTimeInMillis() / 1000, rows().get(0).getDatetime() / 1000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anAfternoonReadingKeepsItsHourWhenItsDateChangesInAnotherLanguage() {
        // 19:45 two days back; after the date moves, the hour must stay 19 rather than become 7.
        long id = store(120, at(daysAgo(2), 19, 45).getTimeInMillis(), null, null, "", 0);
        Locale locale = Locale.getDefault();
        try {
            // Under a Spanish locale the screen formats its date and time differently; the old
            // locale is put back before the check.
            Locale.setDefault(new Locale("es", "ES"));
            ReportsActivity editor = openReading(id);
            editor.findViewById(R.id.date_of_reading).performClick();
            settle();
            pickDate(daysAgo(1));
            menu(editor, R.id.tool_dataentry_bar, R.id.menu_add);
        } finally {
            Locale.setDefault(locale);
        }
        // Only the date moved to yesterday; the time of day is still 19:45.
        assertEquals(at(daysAgo(1), 19, 45).getTimeInMillis() / 1000, rows().get(0).getDatetime() / 1000);
    }

    @Test
    public void purgeWaitsForAStartDateAndTakesTodayAfterTheHourTurns() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The purge dialog opens with local time at 10:50, and the stored reading is three
            // days old.
            clockAt(10, 50);
            store(120, now - 3 * DAY, null, null, "", 0);
            Activity utilities = Robolectric.buildActivity(UtilitiesActivity.class).setup().get();
            settle();
            ((ListView) utilities.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
            start(shadowOf(utilities).getNextStartedActivity());
            AlertDialog purge = (AlertDialog) ShadowDialog.getLatestDialog();

            // OK without a start date asks nothing and purges nothing.
            purge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertSame(purge, ShadowDialog.getLatestDialog());

            // The picker opens at 10:50; today is still taken when it is picked at 11:10.
            purge.findViewById(R.id.start_date).performClick();
            settle();
            // The clock moves to 11:10 after the picker opened at 10:50; picking today must still
            // be accepted without a toast.
            clockAt(11, 10);
            pickDate(Calendar.getInstance());
            assertNull(ShadowToast.getTextOfLatestToast());
            purge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(context.getString(R.string.data_entry_purge_warning),
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            // The warning waits for a confirm, so the reading three days back is still stored.
            assertEquals(1, rows().size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theLogbookKeepsItsReadingsWhenTheLoaderDeliversNoCursor() {
        store(120, now - HOUR, null, null, "", 0);
        ReportsActivity activity = open("logbookFragment");
        ((LogBookFragment) activity.getFragmentManager().findFragmentByTag("logbookFragment")).onLoadFinished(null, null);
        assertTrue(logbook(activity).contains("120"));
    }
}
