/*
 * Drives the home screen through Robolectric. Readings are inserted through the provider contract,
 * then the splash and home activities are built and the main looper is idled so posted work runs
 * before the assertions read legend text views, started intents, dialogs and fragments. The tests
 * cover the splash hand-over, each drawer entry, a return to the home fragment, a comma-decimal
 * locale, a custom range in a zone with a daylight-saving change, and an activity torn down while
 * background work is still pending. Tests that change the default locale or zone set it before
 * building the activity and put it back in finally.
 */
package com.renvirix.tmair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.renvirix.tmair.Model.CustomDateRangeItem;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.TestSupport;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.ui.activities.HomeActivity;
import com.renvirix.tmair.ui.activities.ReportsActivity;
import com.renvirix.tmair.ui.activities.SettingsActivity;
import com.renvirix.tmair.ui.activities.SplashActivity;
import com.renvirix.tmair.ui.activities.UtilitiesActivity;
import com.renvirix.tmair.ui.fragments.CircleFragment;
import com.renvirix.tmair.ui.fragments.ContactUsFragment;
import com.renvirix.tmair.ui.fragments.PrivacyPolicyFragment;
import com.renvirix.tmair.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.closeProviderDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Inserts one mg/dL reading timestamped hoursAgo hours before now. The L suffix keeps the
     * product in long arithmetic, so 30 hours subtracts 108,000,000 ms from the current time.
     */
    private void store(int mgdl, int hoursAgo) {
        DataEntryItemProviderContract.insertNewReading(context, new DataEntryItem(mgdl, UnitOfMeasure.MGDL.getValue(),
                System.currentTimeMillis() - hoursAgo * 3600000L, "", "", "", 0));
    }

    /**
     * Reads the current text of a TextView found by id in the activity's hierarchy. A missing id
     * gives a NullPointerException and a view of another type gives a ClassCastException, and
     * either fails the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for any TextView under view whose text contains wanted as a substring, so
     * "121" also matches "121.25". A TextView is tested on its own text. A ViewGroup is searched
     * through each child in order, and the search stops at the first hit.
     */
    private static boolean showsText(View view, String wanted) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(wanted)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), wanted)) return true;
            }
        }
        return false;
    }

    @Test
    public void launcherHandsOverToHomeWhichSplitsTheReadingsIntoRanges() {
        // The legend assertions below expect 65 counted as hypo, 100 and 120 as within and 200 as
        // above. Of four results that gives 25%, 50%, 0% below and 25%.
        store(65, 2);
        store(100, 5);
        store(120, 9);
        store(200, 30);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the paused main looper's clock by two seconds and runs whatever falls due, so a
        // delayed hand-over from the splash has happened before the started intent is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("fragment"));
        assertTrue(splash.isFinishing());

        // Home is built from the very intent the splash started, so it sees the same extras a real
        // launch would.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("4", text(home, R.id.circle_legend_results_value));
        assertEquals("25%", text(home, R.id.circle_legend_above_value));
        assertEquals("50%", text(home, R.id.circle_legend_within_value));
        assertEquals("0%", text(home, R.id.circle_legend_below_value));
        assertEquals("25%", text(home, R.id.circle_legend_hypo_value));
        // The readings sum to 485, a mean of 121.25. showsText only needs some text under
        // chart_frame to contain 121.
        assertTrue(showsText(home.findViewById(R.id.chart_frame), "121"));
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // Each row pairs a report entry with the fragment extra ReportsActivity is expected to
        // receive. getNextStartedActivity removes the intent it returns, so each pass of the loop
        // sees only the intent from the entry just performed.
        Object[][] reports = {
                {R.id.drawer_logbook, "logbookFragment"}, {R.id.drawer_modal, "ModalFragment"},
                {R.id.drawer_trend, "TrendFragment"}, {R.id.drawer_average, "AverageFragment"},
                {R.id.drawer_comformance, "ConformanceFragment"}, {R.id.drawer_summary, "SummaryFragment"}};
        for (Object[] report : reports) {
            drawer.getMenu().performIdentifierAction((Integer) report[0], 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(ReportsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(report[1], started.getStringExtra("fragment"));
        }
        drawer.getMenu().performIdentifierAction(R.id.drawer_utilities, 0);
        assertEquals(UtilitiesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // About and contact open dialogs instead of activities. Each dialog is dismissed so that,
        // if the next entry showed nothing, the latest dialog would be the dismissed one and the
        // isShowing check would fail.
        drawer.getMenu().performIdentifierAction(R.id.drawer_about, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        drawer.getMenu().performIdentifierAction(R.id.drawer_contactus, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Privacy policy swaps a fragment into container_frame. The transaction is posted, so the
        // looper is idled before the fragment manager is queried.
        drawer.getMenu().performIdentifierAction(R.id.drawer_privacy_policy, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container_frame) instanceof PrivacyPolicyFragment);
        assertNotNull(home.findViewById(R.id.container_frame));
    }

    @Test
    public void drawerHomeEntryShowsTheHomeScreenAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Contact from the options menu puts ContactUsFragment into R.id.container, which is not
        // the container the privacy policy uses. The home drawer entry must then put
        // CircleFragment back into it.
        shadowOf(home).clickMenuItem(R.id.action_contact);
        ShadowLooper.idleMainLooper();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof ContactUsFragment);

        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_home, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof CircleFragment);
    }

    @Test
    public void homeShowsItsFiguresWhereTheDecimalSeparatorIsAComma() {
        store(100, 2);
        store(120, 5);
        store(150, 30);
        // The default locale becomes Spanish, where the decimal separator is a comma, and is
        // restored in finally so later tests in the same JVM keep theirs. The average is still
        // expected with a dot.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("3", text(home, R.id.circle_legend_results_value));
            assertEquals("0.1", text(home, R.id.circle_legend_avg_value));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aCustomRangeEndingOnADaylightSavingDayEndsAtTheNextMidnight() {
        TimeZone zone = TimeZone.getDefault();
        // The zone is set before any reading time is computed, because Calendar.getInstance uses
        // the default zone. It is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // 10 March 2024 is 23 hours long there; 00:30 on the 11th lies after the range.
            Calendar when = Calendar.getInstance();
            for (int[] at : new int[][] {{10, 12, 0}, {11, 0, 30}}) {
                when.set(2024, Calendar.MARCH, at[0], at[1], at[2], 0);
                DataEntryItemProviderContract.insertNewReading(context, new DataEntryItem(100,
                        UnitOfMeasure.MGDL.getValue(), when.getTimeInMillis(), "", "", "", 0));
            }
            String name = "3/4/24 - 3/10/24";
            // The custom range is stored as JSON with both numeric fields 0, so only its name
            // carries the days. The same name is then selected as the current range, and of the
            // two readings only the noon one is expected inside it.
            PrefsUtils.setCustomDateRange(context, new Gson().toJson(new CustomDateRangeItem(0, 0, name)));
            PrefsUtils.setDateRange(context, name);

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("1", text(home, R.id.circle_legend_results_value));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void leavingHomeWhileTheDeviationIsComputedDoesNotCrash() {
        store(100, 2);
        store(140, 5);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the inline executor, setup's own background work has finished by the time the
        // controller is returned.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();

        // Background work is held back from here on, so the user can leave while it runs.
        List<Runnable> background = new ArrayList<>();
        // From here each submitted task goes into the list and runs only when the test calls it,
        // so the order of reload, deviation and teardown is fixed by hand.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ((Spinner) controller.get().findViewById(R.id.date_range)).setSelection(0);
        ShadowLooper.idleMainLooper();
        // Running the reload and then idling delivers its result on the main thread. Exactly one
        // new task, the deviation, must then be waiting.
        background.remove(0).run();   // the reload, whose summary starts the deviation task
        ShadowLooper.idleMainLooper();
        assertEquals(1, background.size());

        background.remove(0).run();   // the deviation is computed; its result waits for the main thread
        // The activity is paused, stopped and destroyed before the looper delivers the deviation
        // result. The final idle runs that delivery against a destroyed activity, and the test
        // passes if nothing throws.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
