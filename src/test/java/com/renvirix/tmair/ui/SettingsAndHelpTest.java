/*
 * Drives the settings, target-range slider, help, contact, privacy and about screens through
 * Robolectric-built activities, then reads back what they stored in preferences and the provider
 * and what home and reports show. Before each test, setUp makes AsyncTasks run on the calling
 * thread, so a call to idle() on the main looper lets loaders, dialogs and posted work finish. The
 * helpers chain: tapPreference clicks a settings row by position and returns the newest
 * AlertDialog, and chooseUnit picks a row of that dialog's list. openSlider follows settings, then
 * TargetRangeActivity, then SliderActivity, keeping the host and its request intent in fields so a
 * test can pass the slider's result back. helpUrl reports which help page a container holds, or
 * null when it holds none.
 */
package com.renvirix.tmair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.TestSupport;
import com.renvirix.tmair.ble.BLEWrapper;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.ui.activities.HomeActivity;
import com.renvirix.tmair.ui.activities.ReportsActivity;
import com.renvirix.tmair.ui.activities.SettingsActivity;
import com.renvirix.tmair.ui.activities.SliderActivity;
import com.renvirix.tmair.ui.activities.TargetRangeActivity;
import com.renvirix.tmair.ui.activities.UtilitiesActivity;
import com.renvirix.tmair.ui.fragments.ContactUsFragment;
import com.renvirix.tmair.ui.fragments.HelpFragment;
import com.renvirix.tmair.ui.fragments.ModalFragment;
import com.renvirix.tmair.ui.views.SliderView;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Settings (unit, profile name), target ranges through the slider, and the help, contact,
 * privacy and about screens, driven through the activities as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {
    /**
     * Positions of rows in the settings list, as used by tapPreference and summary; they follow
     * the order of the preference screen, so adding or moving a preference shifts them.
     */
    private static final int PROFILE_NAME = 1, UOM = 3, TARGET_RANGES = 4;
    private Application app;
    /**
     * Set by openSlider; the test hands this host the slider's result by hand, because the shadow
     * does not deliver it.
     */
    private TargetRangeActivity rangeHost;
    /**
     * The intent TargetRangeActivity started the slider with; its extras carry the lower and
     * hypoglycemic targets that the slider does not move.
     */
    private Intent sliderRequest;
    /**
     * Read once per test instance, so every reading that store writes is timed from the same
     * instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        TestSupport.closeProviderDatabase();
        app = RuntimeEnvironment.getApplication();
        // The loaders and CircleFragment's AsyncTask run inline, so idling the looper settles home.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Places each reading one hour plus its value in milliseconds before now; for example, 108
     * lands at now - 3600108.
     */
    private void store(int value, int uom) {
        // A manual reading's id is its time, so each value gets a time of its own, counted from
        // one clock reading: values read at different instants could meet on the same time.
        DataEntryItemProviderContract.insertNewReading(app,
                new DataEntryItem(value, uom, now - 3600000L - value, "", "", "", 0));
    }

    /**
     * setup() runs create, start and resume; the idle that follows lets loaders and posted work
     * settle before the caller inspects views.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the row of the settings list at position and returns the dialog it opens, if any. */
    private static AlertDialog tapPreference(SettingsActivity settings, int position) {
        // getChildAt counts only rows that are laid out, so it matches the adapter position only
        // while the list is scrolled to its top.
        ListView list = settings.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        // The shadow returns the last dialog shown by any code, so if a row opens no dialog, this
        // is an earlier one or null.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void chooseUnit(SettingsActivity settings, int which) {
        // In the tests, choice 0 gives mg/dL and choice 1 gives mmol/L, as their assertions on
        // PrefsUtils.getUOM and the summary show.
        ListView choices = tapPreference(settings, UOM).getListView();
        choices.performItemClick(choices.getChildAt(which), which, which);
        idle();
    }

    private static CharSequence summary(SettingsActivity settings, int position) {
        ListView list = settings.findViewById(android.R.id.list);
        // Reads the summary from the Preference object rather than from the row view, so the value
        // can be checked even before the row is drawn again.
        return ((Preference) list.getAdapter().getItem(position)).getSummary();
    }

    /**
     * Walks the views depth first and appends each TextView's text, buttons and edit fields
     * included, followed by '|', so an assertion can match neighbouring labels in order.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Settings → target ranges → TargetRangeActivity → the SliderActivity it starts. */
    private SliderActivity openSlider(SettingsActivity settings) {
        tapPreference(settings, TARGET_RANGES);
        // The settings row starts TargetRangeActivity without expecting a result; that started
        // intent is used to build the host.
        rangeHost = start(TargetRangeActivity.class, shadowOf(settings).getNextStartedActivity());
        ShadowActivity.IntentForResult forResult = shadowOf(rangeHost).getNextStartedActivityForResult();
        // The host starts the slider for a result on its own during setup, with request code 1024.
        assertEquals(1024, forResult.requestCode);
        sliderRequest = forResult.intent;
        return start(SliderActivity.class, sliderRequest);
    }

    /**
     * Sends a down event and then a single move at x = 10, with no up event, so the value read
     * afterwards is whatever the view set during the move.
     */
    private static void drag(View tab, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        idle();
    }

    @Test
    public void settingsKeepTheNameAndChangeTheUnitOnlyWhileNoReadingsExist() {
        SettingsActivity settings = start(SettingsActivity.class, null);

        AlertDialog nameDialog = tapPreference(settings, PROFILE_NAME);
        ((EditText) nameDialog.findViewById(android.R.id.edit)).setText("Ann Lee");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Ann Lee", PrefsUtils.getUserProfileName(app));
        assertEquals("Ann Lee", summary(settings, PROFILE_NAME).toString());

        // With no readings stored yet, the switch to mmol/L is accepted.
        chooseUnit(settings, 1);
        assertEquals(1, PrefsUtils.getUOM(app));
        assertEquals("mmol/L", summary(settings, UOM).toString());

        SliderActivity slider = openSlider(settings);
        assertEquals(app.getString(R.string.mmol), ((TextView) slider.findViewById(R.id.slider_uom)).getText().toString());
        // The upper target that reads 130 in mg/dL in the slider test is shown here converted, as
        // 7.2.
        assertEquals("7.2", ((TextView) slider.getUpperTargetSliderView().findViewById(R.id.target_value)).getText().toString());

        // A reading stored in mmol/L; switching back to mg/dL is refused with the dialog.
        store(108, 1);
        // A reading now exists, so choosing mg/dL again leaves the unit at 1 and shows the refusal
        // message instead.
        chooseUnit(settings, 0);
        assertEquals(1, PrefsUtils.getUOM(app));
        assertEquals(app.getString(R.string.uom_change_failed_meter_data_exists),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        HomeActivity home = start(HomeActivity.class, null);
        // The first argument prints the chart's texts if the check fails.
        assertTrue(texts(home.findViewById(R.id.chart_frame)), texts(home.findViewById(R.id.chart_frame)).contains("mmol/L"));
    }

    @Test
    public void movedSliderIsStoredAndClassifiesReadingsOnHome() {
        // With the default targets (upper 130, lower 80, hypo 79), 65 is hypo, 98, 112 and 123 are
        // within, and 145 and 180 are above.
        for (int v : new int[] {65, 98, 112, 145, 180, 123}) store(v, 0);
        SliderActivity slider = openSlider(start(SettingsActivity.class, null));
        SliderView upper = slider.getUpperTargetSliderView();
        assertEquals(130, upper.getTargetValue());
        assertEquals("80", sliderRequest.getStringExtra("lower_target"));
        assertEquals("79", sliderRequest.getStringExtra("hypoglycemic_target"));

        int top = upper.getTop();
        // Moves the tab 28 pixels upward, from top + 10 to top - 18, which raises the upper
        // target.
        drag(upper.findViewById(R.id.slider_target_tab), top + 10, top - 18);
        int moved = upper.getTargetValue();
        // The bounds make the outcome exact: 145 becomes within while 180 stays above, whatever
        // value the drag lands on.
        assertTrue("upper target " + moved, moved > 145 && moved < 180);
        // The slider's Back sets its result and finishes; receiveResult then hands that result to
        // the host, which finishes in turn.
        slider.onBackPressed();
        shadowOf(rangeHost).receiveResult(sliderRequest, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
        assertTrue(rangeHost.isFinishing());

        TargetRangeItem[] ranges = PrefsUtils.getGlucoseTargetRanges(app, false);
        // Index 1 holds the target band (upper value moved, lower 80), index 0 the band above,
        // which starts one above the new upper value, and index 3 the hypo limit.
        assertEquals(6, ranges.length);
        assertEquals(String.valueOf(moved), ranges[1].getValue());
        assertEquals("80", ranges[1].getLowerValue());
        assertEquals(String.valueOf(moved + 1), ranges[0].getLowerValue());
        assertEquals("79", ranges[3].getValue());

        // 145 is now within the target: above 1 of 6, within 4 of 6, hypo 1 of 6.
        HomeActivity home = start(HomeActivity.class, null);
        // 1 of 6 shows as 17% and 4 of 6 as 66%, so the four legend values add up to 100.
        assertEquals("17%", ((TextView) home.findViewById(R.id.circle_legend_above_value)).getText().toString());
        assertEquals("66%", ((TextView) home.findViewById(R.id.circle_legend_within_value)).getText().toString());
        assertEquals("0%", ((TextView) home.findViewById(R.id.circle_legend_below_value)).getText().toString());
        assertEquals("17%", ((TextView) home.findViewById(R.id.circle_legend_hypo_value)).getText().toString());
    }

    @Test
    public void aRefusedUnitChangeShowsItsDialogInTheSettingsWindow() {
        // The reading is in mg/dL, so choosing mmol/L is refused.
        store(108, 0);
        SettingsActivity settings = start(SettingsActivity.class, null);
        chooseUnit(settings, 1);
        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.uom_change_failed_meter_data_exists), shadowOf(refused).getMessage().toString());
        // A device only shows a dialog that belongs to an activity's window; one built on the
        // application context has no window token and show() throws.
        assertNotNull(refused.getWindow().getAttributes().token);
    }

    @Test
    public void targetRangesRecreatedWhileTheSliderIsOpenStartNoSecondSlider() {
        // Built without an intent; during setup the host starts the slider for a result once.
        ActivityController<TargetRangeActivity> host = Robolectric.buildActivity(TargetRangeActivity.class).setup();
        assertEquals(1024, shadowOf(host.get()).getNextStartedActivityForResult().requestCode);
        host.recreate();
        // After recreation the host starts no second slider, so it must keep, across the rebuild,
        // that a slider is already pending.
        assertNull(shadowOf(host.get()).getNextStartedActivityForResult());
    }

    @Test
    public void helpLeftOpenAcrossARotationClosesOnTheSlidersBack() {
        ActivityController<SliderActivity> controller = Robolectric.buildActivity(SliderActivity.class,
                new Intent(app, SliderActivity.class)).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_help);
        idle();
        // Recreation stands in for a rotation; the help fragment is restored into
        // content_mainframe of the new instance.
        controller.recreate();
        idle();
        SliderActivity slider = controller.get();
        assertEquals("file:///android_asset/settings.htm", helpUrl(slider, R.id.content_mainframe));
        // The first Back removes the restored help page and leaves the slider open.
        slider.onBackPressed();
        idle();
        assertNull(helpUrl(slider, R.id.content_mainframe));
        assertFalse(slider.isFinishing());
    }

    @Test
    public void anUnsetTargetBandLeavesTheReadingsUpToTheUpperTargetWithinTarget() {
        TargetRangeItem[] ranges = Utils.getDefaultRanges(app);
        // Clears the value of band 2 in the default ranges before they are stored as JSON.
        ranges[2].setValue("--");
        PrefsUtils.setGlucoseTargetRanges(app, new Gson().toJson(ranges));
        // 65, 100 and 200 in mg/dL; 100 still counts as in target, and 200 counts as above.
        for (int v : new int[] {65, 100, 200}) store(v, 0);

        ReportsActivity reports = start(ReportsActivity.class,
                new Intent(app, ReportsActivity.class).putExtra("fragment", "ConformanceFragment"));
        String shown = ((TextView) reports.findViewById(R.id.conformance_values_all)).getText().toString();
        // Each reading is one third; two show as 33% and one as 34%, so the three add up to 100.
        assertTrue(shown, shown.contains("In Target: 33%") && shown.contains("Above Target: 34%"));
    }

    private static String helpUrl(Activity activity, int containerId) {
        Fragment help = activity.getFragmentManager().findFragmentById(containerId);
        // The container may hold another fragment or be empty; both cases give null.
        if (!(help instanceof HelpFragment)) return null;
        return shadowOf((WebView) help.getView().findViewById(R.id.help_web_view)).getLastLoadedUrl();
    }

    /**
     * Robolectric's Activity.onBackPressed only finishes; the platform's first pops the
     * android.app back stack, which this does.
     */
    private static void platformBack(Activity activity) {
        // The first back-stack entry must be named HelpFragment, so the pop removes only the help
        // page.
        assertEquals("HelpFragment", activity.getFragmentManager().getBackStackEntryAt(0).getName());
        activity.getFragmentManager().popBackStackImmediate();
    }

    @Test
    public void helpOpensItsPageAndBackReturnsToTheScreen() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        shadowOf(settings).clickMenuItem(R.id.action_help);
        idle();
        // Settings puts its help page into content_mainframe; home uses container_frame, and
        // reports use container.
        assertEquals("file:///android_asset/settings.htm", helpUrl(settings, R.id.content_mainframe));
        platformBack(settings);
        assertNull(helpUrl(settings, R.id.content_mainframe));

        // The slider's own Back closes an open help page before it returns the targets.
        SliderActivity slider = openSlider(settings);
        shadowOf(slider).clickMenuItem(R.id.action_help);
        idle();
        assertEquals("file:///android_asset/settings.htm", helpUrl(slider, R.id.content_mainframe));
        slider.onBackPressed();
        idle();
        assertNull(helpUrl(slider, R.id.content_mainframe));
        assertFalse(slider.isFinishing());
        // With help closed, the next Back returns the targets and finishes the slider.
        slider.onBackPressed();
        assertTrue(slider.isFinishing());

        HomeActivity home = start(HomeActivity.class, null);
        shadowOf(home).clickMenuItem(R.id.action_help);
        idle();
        assertEquals("file:///android_asset/home.htm", helpUrl(home, R.id.container_frame));
        platformBack(home);
        assertNull(helpUrl(home, R.id.container_frame));
        // Once help is popped, home's main fragment in R.id.container is visible again.
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container).isVisible());

        // Utilities and the reports handle Back themselves; it closes help and keeps the screen.
        UtilitiesActivity utilities = start(UtilitiesActivity.class, null);
        shadowOf(utilities).clickMenuItem(R.id.action_help);
        idle();
        assertEquals("file:///android_asset/utilities.htm", helpUrl(utilities, R.id.content_mainframe));
        utilities.onBackPressed();
        assertNull(helpUrl(utilities, R.id.content_mainframe));
        assertFalse(utilities.isFinishing());

        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_modal, 0);
        ReportsActivity reports = start(ReportsActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(reports).clickMenuItem(R.id.action_help);
        idle();
        assertEquals("file:///android_asset/reports.htm", helpUrl(reports, R.id.container));
        reports.onBackPressed();
        idle();
        // In reports, Back puts the modal fragment back into the container that help had taken.
        assertTrue(reports.getFragmentManager().findFragmentById(R.id.container) instanceof ModalFragment);
    }

    @Test
    @Config(qualifiers = "es")
    public void helpIsInSpanishForASpanishLocale() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        shadowOf(settings).clickMenuItem(R.id.action_help);
        idle();
        assertEquals("file:///android_asset/Ajustes.htm", helpUrl(settings, R.id.content_mainframe));
    }

    @Test
    public void contactPrivacyAndAboutScreens() {
        HomeActivity home = start(HomeActivity.class, null);
        shadowOf(home).clickMenuItem(R.id.action_contact);
        idle();
        // On home, the contact action swaps the main container for ContactUsFragment.
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof ContactUsFragment);

        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.drawer_privacy_policy, 0);
        idle();
        // The first TextView of the privacy page carries the heading and a line break.
        assertTrue(texts(home.findViewById(R.id.container_frame)).startsWith("Privacy policy\n"));

        drawer.getMenu().performIdentifierAction(R.id.drawer_about, 0);
        idle();
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertTrue(texts(about.getWindow().getDecorView()).contains("|Version: 3.1.1|UDI: 3.1.1|BLE library version: "
                + new BLEWrapper(home, null).NDIBLELibraryVersion() + "|"));

        drawer.getMenu().performIdentifierAction(R.id.drawer_contactus, 0);
        idle();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Contact us|"));

        // Other screens' contact action starts home with "ContactFragment", which shows the dialog.
        SettingsActivity settings = start(SettingsActivity.class, null);
        shadowOf(settings).clickMenuItem(R.id.action_contact);
        // Clears earlier dialogs, so the assertion below can only be met by the one the new home
        // shows.
        ShadowAlertDialog.reset();
        start(HomeActivity.class, shadowOf(settings).getNextStartedActivity());
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Contact us|"));
    }
}
