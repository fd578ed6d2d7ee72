/*
 * Switches one container between report fragments chosen by name, taken either from the launch
 * intent's "fragment" extra or from a row of image buttons. loadReportFragment hides the
 * coordinator layout, allows any orientation again and calls the matching show method, which
 * builds a new fragment, sets the title and replaces the container. Only the data entry screen
 * goes on the back stack, so onBackPressed mostly either finishes the activity or falls back to a
 * new logbook. Custom date range callbacks call the show methods directly, which skips the hide
 * and orientation steps.
 */
package com.renvirix.tmair.ui.activities;

import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvirix.tmair.Model.CustomDateRangeItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.ui.fragments.AverageFragment;
import com.renvirix.tmair.ui.fragments.ConformanceFragment;
import com.renvirix.tmair.ui.fragments.ContactUsFragment;
import com.renvirix.tmair.ui.fragments.CustomDateRangeFragment;
import com.renvirix.tmair.ui.fragments.DataEntryFragment;
import com.renvirix.tmair.ui.fragments.HelpFragment;
import com.renvirix.tmair.ui.fragments.LogBookFragment;
import com.renvirix.tmair.ui.fragments.ModalFragment;
import com.renvirix.tmair.ui.fragments.PurgeFragment;
import com.renvirix.tmair.ui.fragments.SummaryFragment;
import com.renvirix.tmair.ui.fragments.TrendFragment;
import com.renvirix.tmair.utils.LogUtils;

/**
 * Hosts one report fragment at a time in R.id.container. Loading any report hides the coord
 * layout, and the coordHidden flag keeps it hidden across recreation.
 */
public class ReportsActivity extends MeterEnabledActivity implements
        DataEntryFragment.OnFragmentInteractionListener,
        LogBookFragment.OnFragmentInteractionListener,
        ModalFragment.OnFragmentInteractionListener,
        TrendFragment.OnFragmentInteractionListener,
        ConformanceFragment.OnFragmentInteractionListener,
        AverageFragment.OnFragmentInteractionListener,
        TimePickerDialog.OnTimeSetListener,
        HelpFragment.OnFragmentInteractionListener,
        ContactUsFragment.OnFragmentInteractionListener,
        PurgeFragment.OnFragmentInteractionListener,
        SummaryFragment.OnFragmentInteractionListener,
        CustomDateRangeFragment.OnCustomDateRangeCreatedListener {

    private View content;
    /**
     * Read from the intent only when there is no saved state, so it stays null after recreation;
     * it is passed on as an argument to the data entry and logbook fragments.
     */
    private String dataEntryItem;

    private static final String TAG = "ReportsActivity";

    private CoordinatorLayout coord;
    /**
     * Set to true once any report is loaded and never set back to false here; it is saved under
     * the "screen" key.
     */
    private boolean coordHidden;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("screen", coordHidden);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so coord has already been looked up; a restored true value
        // hides it again because the newly inflated layout starts out visible.
        coordHidden = savedInstanceState.getBoolean("screen");

        if (coordHidden) {
            coord.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass gets a copy of the saved state with the extra flag, so the framework's
        // own bundle is not changed; with no saved state, a new bundle carries only the flag.
        Bundle b = (savedInstanceState != null) ? (Bundle) savedInstanceState.clone() : new Bundle();
        b.putBoolean("reports_bundle", true);
        super.onCreate(b);

        setContentView(R.layout.activity_reports);

        content = findViewById(R.id.container);
        coord = (CoordinatorLayout) findViewById(R.id.coord);

        String fragmentName = null;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            if (extras == null) {
                fragmentName = null;
            } else {
                fragmentName = extras.getString("fragment");
                dataEntryItem = extras.getString("dataEntryItem");
            }
        } else {
            fragmentName = (String) savedInstanceState.getSerializable("fragment");
        }

        // A report is loaded only on first creation; after recreation the fragment manager
        // restores the fragment that was last in the container.
        if (savedInstanceState == null) {
            if (fragmentName != null) {
                loadReportFragment(fragmentName);
            }
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_report_bar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called with a toolbar, so getSupportActionBar returns that
        // toolbar's action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)
                findViewById(R.id.collapsing_toolbar);
        // The title is set only if the layout contains a collapsing toolbar.
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(getString(R.string.reports));
        }

        FloatingActionButton fab;
        fab = (FloatingActionButton) findViewById(R.id.fab_back);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing directly skips the back-stack handling in onBackPressed, so the
                // floating button always closes the activity.
                finish();

            }
        });

        ImageView logBookButton = (ImageView) findViewById(R.id.logbook_btn);
        logBookButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each button passes the same name that its show method later uses as the fragment
                // tag; loadReportFragment matches names without regard to case.
                loadReportFragment("logbookFragment");
            }

        });

        ImageView trendButton = (ImageView) findViewById(R.id.trend_btn);
        trendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                loadReportFragment("TrendFragment");
            }

        });

        ImageView modalButton = (ImageView) findViewById(R.id.modal_btn);
        modalButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                loadReportFragment("ModalFragment");
            }

        });

        ImageView averageButton = (ImageView) findViewById(R.id.average_btn);
        averageButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                loadReportFragment("AverageFragment");
            }

        });

        ImageView conformanceButton = (ImageView) findViewById(R.id.conformance_btn);
        conformanceButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                loadReportFragment("ConformanceFragment");
            }

        });

        ImageView summaryButton = (ImageView) findViewById(R.id.summary_btn);
        summaryButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                loadReportFragment("SummaryFragment");
            }

        });
    }

    private void showDataEntryFragment() {
        Bundle args = new Bundle();
        args.putString("dataEntryItem", dataEntryItem);
        DataEntryFragment df = new DataEntryFragment();
        df.setArguments(args);

        // Each load sets a fresh title, the reports label and the report's name, such as
        // "Reports-Logbook".
        setTitle(getString(R.string.reports) + "-" + getString(R.string.data_entry));

        // This is the only report added to the back stack. Back from data entry pops it and
        // restores whatever the container held before.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, df, "dataEntryFragment")
                .addToBackStack("dataEntryFragment")
                .commit();
    }

    private void showLogbookFragment() {
        // This runs after loadReportFragment has set FULL_USER, so a tap on the logbook ends in
        // portrait. A tap on the trend report leaves FULL_USER in place.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle args = new Bundle();
        args.putString("dataEntryItem", dataEntryItem);
        LogBookFragment lb = new LogBookFragment();
        lb.setArguments(args);

        setTitle(getString(R.string.reports) + "-" + getString(R.string.logbook));

        // commit throws IllegalStateException if it is called after the activity's state has been
        // saved. The commitAllowingStateLoss calls used by other reports do not throw, but their
        // change can be lost if the activity is restored.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, lb, "logbookFragment")
                .commit();
    }

    private void showModalFragment() {
        ModalFragment mf = new ModalFragment();

        setTitle(getString(R.string.reports) + "-" + getString(R.string.modal));

        getFragmentManager().beginTransaction()
                .replace(R.id.container, mf, "ModalFragment")
                .commitAllowingStateLoss();
    }

    private void showTrendFragment() {
        Bundle args = new Bundle();
        // TrendFragment gets a "loaded" argument set to "yes"; the other reports get no arguments
        // except data entry and logbook.
        args.putString("loaded", "yes");
        TrendFragment tf = new TrendFragment();
        tf.setArguments(args);

        setTitle(getString(R.string.reports) + "-" + getString(R.string.trend));

        getFragmentManager().beginTransaction()
                .replace(R.id.container, tf, "TrendFragment")
                .commit();
    }

    private void showConformanceFragment() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ConformanceFragment conf = new ConformanceFragment();

        setTitle(getString(R.string.reports) + "-" + getString(R.string.conformance));

        getFragmentManager().beginTransaction()
                .replace(R.id.container, conf, "ConformanceFragment")
                .commitAllowingStateLoss();
    }

    private void showAverageFragment() {
        AverageFragment ave = new AverageFragment();

        setTitle(getString(R.string.reports) + "-" + getString(R.string.average));

        getFragmentManager().beginTransaction()
                .replace(R.id.container, ave, "AverageFragment")
                .commitAllowingStateLoss();
    }

    private void showSummaryFragment() {
        SummaryFragment sumFD = new SummaryFragment();

        setTitle(getString(R.string.reports) + "-" + getString(R.string.summary));

        getFragmentManager().beginTransaction()
                .replace(R.id.container, sumFD, "SummaryFragment")
                .commitAllowingStateLoss();
    }

    private void loadReportFragment(String fragmentName) {
        // Resets any portrait lock set by an earlier logbook or conformance load. The show methods
        // for those two reports lock portrait again right afterward.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        // Called from onCreate and click handlers, which already run on the UI thread, so this
        // executes immediately. coordHidden is therefore set before the fragment transaction.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (coord != null) {
                    coordHidden = true;
                    coord.setVisibility(View.GONE);

                }
            }
        });

        // These are separate ifs rather than else-ifs, but the names differ even when case is
        // ignored, so at most one branch runs. An unknown name still hides the layout and resets
        // orientation, but shows nothing. A null name throws; onCreate guards against this.
        if (fragmentName.equalsIgnoreCase("dataEntryFragment")) {
            showDataEntryFragment();
        }
        if (fragmentName.equalsIgnoreCase("logbookFragment")) {
            showLogbookFragment();
        }
        if (fragmentName.equalsIgnoreCase("ModalFragment")) {
            showModalFragment();
        }
        if (fragmentName.equalsIgnoreCase("TrendFragment")) {
            showTrendFragment();
        }
        if (fragmentName.equalsIgnoreCase("ConformanceFragment")) {
            showConformanceFragment();
        }
        if (fragmentName.equalsIgnoreCase("AverageFragment")) {
            showAverageFragment();
        }
        if (fragmentName.equalsIgnoreCase("SummaryFragment")) {
            showSummaryFragment();
        }
        // Utilities' purge entry. The dialog finishes this activity once the purge is done.
        if (fragmentName.equalsIgnoreCase("PurgeDialogFragment")) {
            // The purge screen is shown as a dialog on top of the current content, not placed in
            // the container, and it sets no title.
            PurgeFragment.newInstance(0).show(getFragmentManager(), "PurgeDialogFragment");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu){
        getMenuInflater().inflate(R.menu.menu_reports, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final Intent intent;

        switch(item.getItemId()){
            case R.id.action_sync:
                // Starts a meter sync from the superclass, passing this activity and true.
                startMeterSync(this, true);
                return true;

            case android.R.id.home:
                LogUtils.logd(TAG, "home pressed; onBackPressed() firing");
                // Home goes through onBackPressed, so the toolbar arrow follows the same
                // pop-or-finish rules as the Back key.
                onBackPressed();
                return true;

            case R.id.action_contact:
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("fragment", "ContactFragment");
                startActivity(intent);
                // Unlike the other handled items, this case returns false after starting
                // HomeActivity with the contact request.
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }


    @Override
    public void onCustomDateRangeSelectedFragmentInteraction(CustomDateRangeItem item, String tag) {
        // Callbacks from the date range picker name the report to redraw with the new range.
        LogUtils.logd(TAG, "onCustomDateRangeSelectedFragmentInteraction() fired; uri=" + item + "; tag=" + tag);

        // Only these five tags reload a report; other tags are ignored, and a null tag throws. The
        // show method is called directly, so orientation is not reset here.
        if (tag.equalsIgnoreCase("logbookFragment")) {
            // A new logbook replaces the old one and gets the same dataEntryItem argument; because
            // this call does not go through loadReportFragment, coordHidden is left as it is.
            showLogbookFragment();
        }

        if (tag.equalsIgnoreCase("ConformanceFragment")) {
            showConformanceFragment();
        }

        if (tag.equalsIgnoreCase("ModalFragment")) {
            showModalFragment();
        }

        if (tag.equalsIgnoreCase("TrendFragment")) {
            showTrendFragment();
        }

        if (tag.equalsIgnoreCase("SummaryFragment")) {
            showSummaryFragment();
        }
    }

    /**
     * Pops one entry. If nothing is left in the container and the stack is empty, the activity
     * closes. Otherwise, unless the pop closed a help page, the logbook replaces whatever the pop
     * restored. With an empty stack, Back simply closes the activity.
     */
    @Override
    public void onBackPressed() {
        if(getFragmentManager().getBackStackEntryCount() > 0) {
            int count = getFragmentManager().getBackStackEntryCount();
            LogUtils.logd(TAG, "onBackPressed, count=" + count);
            // The top entry's name has to be read before popping, because popping removes it.
            boolean helpClosed = "HelpFragment".equals(getFragmentManager().getBackStackEntryAt(count - 1).getName());

            // The immediate pop runs synchronously, so the container lookup and the new count
            // below already reflect the result.
            getFragmentManager().popBackStackImmediate();

            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);
            LogUtils.logd(TAG, "onBackPressed, currentFragment=" + currentFragment + "; count=" + count);

            int newCount = getFragmentManager().getBackStackEntryCount();
            LogUtils.logd(TAG, "onBackPressed, newCount=" + newCount);

            // Example: launched straight into data entry, the stack holds 1 entry and the
            // container held nothing before it. The pop leaves a null fragment and a count of 0,
            // so the activity finishes. If a logbook was showing when data entry was added, the
            // pop restores it with a count of 0, and a new logbook then replaces it.
            if ((currentFragment == null) && (newCount == 0)) {
                finish();
            }
            else if (!helpClosed) {
                showLogbookFragment();
            }
        }
        else {
            // With an empty stack, every report except data entry was shown by a plain replace, so
            // there is nothing to pop.
            finish();
        }
    }
}
