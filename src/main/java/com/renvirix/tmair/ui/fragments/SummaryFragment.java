/*
 * Combines eight glucose report charts on one screen by reusing the static generate and update
 * helpers of ModalFragment, ConformanceFragment, TrendFragment and AverageFragment: day and week
 * modal charts in detail and summary form, a conformance chart, detail and summary trend charts,
 * and an average chart. onCreateView inflates the layout, gives every chart view the same height
 * derived from the screen, and wires the date-range spinner, which stores its choice in
 * preferences and applies it through setDaysFilter. generateReportData fills the result lists,
 * date fields and axis counts held here, and updateChart draws from those same fields. Charts
 * therefore show current data only when generation has run before drawing.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renvirix.tmair.Model.DataClass;
import com.renvirix.tmair.R;
import com.renvirix.tmair.utils.CalcUtils;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class SummaryFragment extends ReportFragment {

    private static final String TAG = SummaryFragment.class.getSimpleName();
    private Spinner date_range_spinner;
    /**
     * Set by TrendFragment.generateReportDataTrend in generateReportData and handed to
     * updateChartTrend, so each trend chart is drawn with the axis value computed from its own
     * data.
     */
    private int countTrendAxisMaxSummary, countTrendAxisMaxDetail;
    private OnFragmentInteractionListener mListener;
    /**
     * The report* views are the chart areas that get sized and drawn into; the ll_* views are
     * their enclosing containers, which getReportView hands to the base class.
     */
    View reportModalDayDetail, ll_reportModalDayDetail, reportModalDaySummary, ll_reportModalDaySummary,
            reportModalWeekDetail, ll_reportModalWeekDetail, reportModalWeekSummary, ll_reportModalWeekSummary,
            reportConformance, ll_reportConformance, reportTrendDetail, ll_reportTrendDetail, reportTrendSummary, ll_reportTrendSummary,
            reportAverage, ll_reportAverage;
    /**
     * One results list and one averages list per modal chart, filled by generateReportDataModal
     * and read back by updateChartModal for the same chart.
     */
    ArrayList<DataClass> glucoseResultsModalDayDetail = new ArrayList<>(), glucoseAveragesModalDayDetail = new ArrayList<>(),
            glucoseResultsModalDaySummary = new ArrayList<>(), glucoseAveragesModalDaySummary = new ArrayList<>(),
            glucoseResultsModalWeekDetail = new ArrayList<>(), glucoseAveragesModalWeekDetail = new ArrayList<>(),
            glucoseResultsModalWeekSummary = new ArrayList<>(), glucoseAveragesModalWeekSummary = new ArrayList<>();

    /**
     * Start and end dates for each modal chart, passed to both the generate and update calls; they
     * start at the current time until generation runs.
     */
    private Calendar startDateDisplayModalDayDetail = GregorianCalendar.getInstance(), endDateDisplayModalDayDetail= GregorianCalendar.getInstance(),
            startDateDisplayModalDaySummary = GregorianCalendar.getInstance(), endDateDisplayModalDaySummary= GregorianCalendar.getInstance(),
            startDateDisplayModalWeekDetail = GregorianCalendar.getInstance(), endDateDisplayModalWeekDetail= GregorianCalendar.getInstance(),
            startDateDisplayModalWeekSummary = GregorianCalendar.getInstance(), endDateDisplayModalWeekSummary= GregorianCalendar.getInstance();

    /**
     * Conformance results (overall, pre and post) filled by generateReportDataConformance and
     * drawn by updateChartConformance.
     */
    private ArrayList<DataClass> mResults = new ArrayList<DataClass>(), mResultsPre = new ArrayList<DataClass>(), mResultsPost = new ArrayList<DataClass>();

    ArrayList<DataClass> glucoseTrendResultsDetail = new ArrayList<>(), glucoseTrendResultsSummary = new ArrayList<>();

    /**
     * Average results (overall, pre and post), filled and drawn by the AverageFragment helpers.
     */
    ArrayList<DataClass> summaryAverageResults = new ArrayList<>(), summaryAverageResultsPre = new ArrayList<>(), summaryAverageResultsPost = new ArrayList<>();

    /**
     * Delegates resource setup to the average and conformance helpers; onCreate calls it, so it
     * runs each time this fragment is created.
     */
    public static void initReport(Resources resources) {
        AverageFragment.initReport(resources);
        ConformanceFragment.initReport(resources);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        initReport(getResources());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu_summary items, including action_help, which onOptionsItemSelected handles.
        context.getMenuInflater().inflate(R.menu.menu_summary, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getPdfReportName() {
        return getResources().getString(R.string.summary_report_pdf);
    }

    @Override
    public String getPdfFileName() {
        return "TRUE MANAGER AIR - " + getResources().getString(R.string.file_summary_report);
    }

    @Override
    public List<View> getReportView() {
        // The order is fixed: average, conformance, the four modal charts, then the two trend
        // charts. An entry is null if onCreateView has not run or the layout lacks that id.
        List<View> reportsView = new ArrayList<>();
        reportsView.add(ll_reportAverage);
        reportsView.add(ll_reportConformance);
        reportsView.add(ll_reportModalDayDetail);
        reportsView.add(ll_reportModalDaySummary);
        reportsView.add(ll_reportModalWeekDetail);
        reportsView.add(ll_reportModalWeekSummary);
        reportsView.add(ll_reportTrendDetail);
        reportsView.add(ll_reportTrendSummary);
        return reportsView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        FragmentManager fragmentManager = context.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // getDisplayLanguage names the language in the default locale, so only an exact "español"
        // opens the Spanish help page; every other language gets reports.htm.
        if (id == R.id.action_help) {
            HelpFragment fragment = null;

            Configuration config = getResources().getConfiguration();
            Locale currentLocale = config.locale;
            Log.e("Loca cuuu", currentLocale.getDisplayLanguage() + " " + currentLocale.getDisplayName());
            if (currentLocale.getDisplayLanguage().equals("español"))
                fragment = HelpFragment.newInstance("HelpFragment", "Informes.htm");
            else
                fragment = HelpFragment.newInstance("HelpFragment", "reports.htm");

            // The help page replaces this fragment in the container and is added to the back
            // stack, so Back returns to the summary.
            fragment.setTargetFragment(SummaryFragment.this, 1);
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.addToBackStack("HelpFragment");
            fragmentTransaction.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void loadData() {
        // The base class loads first; the entries loader then reports back to this fragment as its
        // callbacks.
        super.loadData();
        LogUtils.logd(TAG, "firing the loader");

        // An existing entries loader is restarted because initLoader would hand back the data it already
        // holds, so a changed filter would not reload.
        Loader loader = getLoaderManager().getLoader(Constants.LoaderId.ENTRIES);
        if (loader != null) {
            getLoaderManager().restartLoader(Constants.LoaderId.ENTRIES, null, this);
        } else {
            getLoaderManager().initLoader(Constants.LoaderId.ENTRIES, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_summary, container, false);

        Toolbar toolbar = ((Toolbar) rootView.findViewById(R.id.tool_trend_bar));

        ((AppCompatActivity)context).setSupportActionBar(toolbar);
        ((AppCompatActivity)context).getSupportActionBar().setDisplayShowHomeEnabled(true);
        Spannable text = new SpannableString(getResources().getString(R.string.summary_report));
        // Sets the title to 20 density-independent pixels across its whole length.
        text.setSpan(new AbsoluteSizeSpan(20, true), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((AppCompatActivity)context).getSupportActionBar().setTitle(text);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        date_range_spinner = (Spinner) rootView.findViewById(R.id.date_range);

        ArrayAdapter<CharSequence> adapter;

        // A saved custom date range switches the spinner to the list built by
        // CalcUtils.getDateRangeModifiedList. Without one, it uses the fixed date_range array.
        if(PrefsUtils.getCustomDateRange(context)!=null) {

            adapter = new ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, CalcUtils.getDateRangeModifiedList(context));

            date_range_spinner.setAdapter(adapter);


        }else {

            adapter =
                    ArrayAdapter.createFromResource(context, R.array.date_range, R.layout.support_simple_spinner_dropdown_item);

            date_range_spinner.setAdapter(adapter);

        }

        date_range_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if (date_range_spinner != null) {

                    // prevDate is read before anything is saved, so previousIndex points at the
                    // prior choice rather than the one just made.
                    String prevDate = PrefsUtils.getDateRange(context);
                    int previousIndex = getIndex(date_range_spinner, prevDate);
                    String day = (String) date_range_spinner.getSelectedItem();

                    // Choosing Custom moves the spinner back to the prior entry and stores the
                    // Custom text before the dialog opens. For example, with "30 days" at index 2
                    // saved, picking Custom reselects index 2.
                    if (day.equalsIgnoreCase(getResources().getString(R.string.custom))) {//Custom
                        date_range_spinner.setSelection(previousIndex);
                        PrefsUtils.setDateRange(context, day);
                        DisplayCustomDateRangeDialog();

                    } else {//Not Custom

                        // Any other entry is saved as the date range and its text is passed to
                        // setDaysFilter to filter the data.
                        date_range_spinner.setSelection(position);

                        PrefsUtils.setDateRange(context, day);
                        LogUtils.logd(TAG, "pre=" + day);
                        setDaysFilter(day);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved choice. Text that is not in the list maps to index 0 through
        // getIndex, which selects the first entry.
        if (PrefsUtils.getDateRange(context) != null) {

            int index = getIndex(date_range_spinner, PrefsUtils.getDateRange(context));
            date_range_spinner.setSelection(index);
        }

        TextView tvSourceView = (TextView)rootView.findViewById(R.id.source_view);
        tvSourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSourceSelectionDialog(v).show();
            }
        });

        // Each label is built as "report name - detail" or "report name - summary". Each is set
        // only when the layout contains that view.
        TextView tvLabelModalDayDetail = (TextView) rootView.findViewById(R.id.label_modal_day_detail);

        if (tvLabelModalDayDetail != null) {
            tvLabelModalDayDetail.setText(String.format("%s - %s", getResources().getString(R.string.label_modal_day), getResources().getString(R.string.detail)));
        }

        TextView tvLabelModalDaySummary = (TextView) rootView.findViewById(R.id.label_modal_day_summary);

        if (tvLabelModalDaySummary != null) {
            tvLabelModalDaySummary.setText(String.format("%s - %s", getResources().getString(R.string.label_modal_day), getResources().getString(R.string.summary)));
        }

        TextView tvLabelModalWeekDetail = (TextView) rootView.findViewById(R.id.label_modal_week_detail);

        if (tvLabelModalWeekDetail != null) {
            tvLabelModalWeekDetail.setText(String.format("%s - %s", getResources().getString(R.string.label_modal_week), getResources().getString(R.string.detail)));
        }

        TextView tvLabelModalWeekSummary = (TextView) rootView.findViewById(R.id.label_modal_week_summary);

        if (tvLabelModalWeekSummary != null) {
            tvLabelModalWeekSummary.setText(String.format("%s - %s", getResources().getString(R.string.label_modal_week), getResources().getString(R.string.summary)));
        }

        TextView tvLabelTrendDetail = (TextView) rootView.findViewById(R.id.label_trend_detail);

        if (tvLabelTrendDetail != null) {
            tvLabelTrendDetail.setText(String.format("%s - %s", getResources().getString(R.string.trend_report), getResources().getString(R.string.detail)));
        }

        TextView tvLabelTrendSummary = (TextView) rootView.findViewById(R.id.label_trend_summary);

        if (tvLabelTrendSummary != null) {
            tvLabelTrendSummary.setText(String.format("%s - %s", getResources().getString(R.string.trend_report), getResources().getString(R.string.summary)));
        }
        
        View dateFilters = rootView.findViewById(R.id.data_filters);

        // The shared chart height is the screen height minus the toolbar height and, when present,
        // the filter bar height, multiplied by SUMMARY_REPORT_VIEW_HEIGHT_OFFSET and truncated to
        // int.
        int screenHeight = Utils.getScreenHeight(context) - toolbar.getHeight();

        if (dateFilters != null) {
            screenHeight = screenHeight - dateFilters.getHeight();
        }
        int desiredHeight = (int)(screenHeight * Constants.SUMMARY_REPORT_VIEW_HEIGHT_OFFSET);

        // Each chart view gets the height by editing its existing layout params, guarded against a
        // missing view. The ll_ container is kept unsized for getReportView.
        reportModalDayDetail = rootView.findViewById(R.id.report_modal_day_detail);
        ll_reportModalDayDetail = rootView.findViewById(R.id.ll_report_modal_day_detail);
        if (reportModalDayDetail != null) {
            reportModalDayDetail.getLayoutParams().height = desiredHeight;
        }

        reportModalDaySummary = rootView.findViewById(R.id.report_modal_day_summary);
        ll_reportModalDaySummary = rootView.findViewById(R.id.ll_report_modal_day_summary);
        if (reportModalDaySummary != null) {
            reportModalDaySummary.getLayoutParams().height = desiredHeight;
        }

        reportModalWeekDetail = rootView.findViewById(R.id.report_modal_week_detail);
        ll_reportModalWeekDetail = rootView.findViewById(R.id.ll_report_modal_week_detail);
        if (reportModalWeekDetail != null) {
            reportModalWeekDetail.getLayoutParams().height = desiredHeight;
        }

        reportModalWeekSummary = rootView.findViewById(R.id.report_modal_week_summary);
        ll_reportModalWeekSummary = rootView.findViewById(R.id.ll_report_modal_week_summary);
        if (reportModalWeekSummary != null) {
            reportModalWeekSummary.getLayoutParams().height = desiredHeight;
        }

        reportConformance = rootView.findViewById(R.id.report_conformance);
        ll_reportConformance = rootView.findViewById(R.id.ll_report_conformance);
        if (reportConformance != null) {
            reportConformance.getLayoutParams().height = desiredHeight;
        }

        reportTrendDetail = rootView.findViewById(R.id.report_trend_detail);
        ll_reportTrendDetail = rootView.findViewById(R.id.ll_report_trend_detail);
        if (reportTrendDetail != null) {
            reportTrendDetail.getLayoutParams().height = desiredHeight;
        }

        reportTrendSummary = rootView.findViewById(R.id.report_trend_summary);
        ll_reportTrendSummary = rootView.findViewById(R.id.ll_report_trend_summary);
        if (reportTrendSummary != null) {
            reportTrendSummary.getLayoutParams().height = desiredHeight;
        }

        reportAverage = rootView.findViewById(R.id.report_average);
        ll_reportAverage = rootView.findViewById(R.id.ll_report_average);
        if (reportAverage != null) {
            reportAverage.getLayoutParams().height = desiredHeight;
        }

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the uri only while a host is attached; it does nothing after onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a ClassCastException naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     Invoked upon opening and changing date_range selection
     */
    private int getIndex(Spinner spinner, String myString) {

        // Compares each item's text to myString ignoring case, and the last match wins. If nothing
        // matches, or myString is null, it returns 0. For example, items [7 days, 30 days] and "30
        // DAYS" give 1.
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {

            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {

                index = i;
            }
        }
        return index;
    }

    @Override
    protected void generateReportData() {
        // The four modal calls differ only in their two flags: false/false, true/false, false/true
        // and true/true, matching day detail, day summary, week detail and week summary as the
        // target fields are named. Conformance uses the selected number of days.
        super.generateReportData();

        ModalFragment.generateReportDataModal(mRecords, glucoseResultsModalDayDetail, glucoseAveragesModalDayDetail, startDateDisplayModalDayDetail,
                endDateDisplayModalDayDetail, false, false);

        ModalFragment.generateReportDataModal(mRecords, glucoseResultsModalDaySummary, glucoseAveragesModalDaySummary, startDateDisplayModalDaySummary,
                endDateDisplayModalDaySummary, true, false);

        ModalFragment.generateReportDataModal(mRecords, glucoseResultsModalWeekDetail, glucoseAveragesModalWeekDetail, startDateDisplayModalWeekDetail,
                endDateDisplayModalWeekDetail, false, true);

        ModalFragment.generateReportDataModal(mRecords, glucoseResultsModalWeekSummary, glucoseAveragesModalWeekSummary, startDateDisplayModalWeekSummary,
                endDateDisplayModalWeekSummary, true, true);

        ConformanceFragment.generateReportDataConformance(context, mRecords, mResults, mResultsPre, mResultsPost, getSelectionNumberOfDays(context));

        // The returned axis maxima are kept in fields because updateChart needs them when drawing
        // the trend charts.
        countTrendAxisMaxDetail = TrendFragment.generateReportDataTrend(this, mRecords, glucoseTrendResultsDetail, false);
        countTrendAxisMaxSummary = TrendFragment.generateReportDataTrend(this, mRecords, glucoseTrendResultsSummary, true);

        AverageFragment.generateReportDataAverage(mRecords, summaryAverageResults, summaryAverageResultsPre, summaryAverageResultsPost);
    }

    @Override
    protected void updateChart() {
        // Draws each chart from the fields filled in generateReportData. The trend charts also
        // take the current selection's start and end dates from the base class.
        super.updateChart();

        ModalFragment.updateChartModal(this, reportModalDayDetail, glucoseResultsModalDayDetail, glucoseAveragesModalDayDetail,
                startDateDisplayModalDayDetail, endDateDisplayModalDayDetail, false, false, getResources());

        ModalFragment.updateChartModal(this, reportModalDaySummary, glucoseResultsModalDaySummary, glucoseAveragesModalDaySummary,
                startDateDisplayModalDaySummary, endDateDisplayModalDaySummary, true, false, getResources());

        ModalFragment.updateChartModal(this, reportModalWeekDetail, glucoseResultsModalWeekDetail, glucoseAveragesModalWeekDetail,
                startDateDisplayModalWeekDetail, endDateDisplayModalWeekDetail, false, true, getResources());

        ModalFragment.updateChartModal(this, reportModalWeekSummary, glucoseResultsModalWeekSummary, glucoseAveragesModalWeekSummary,
                startDateDisplayModalWeekSummary, endDateDisplayModalWeekSummary, true, true, getResources());

        ConformanceFragment.updateChartConformance(this, reportConformance, mResults, mResultsPre, mResultsPost);

        TrendFragment.updateChartTrend(this, reportTrendDetail, glucoseTrendResultsDetail, getSelectionStartDate(context), getSelectionEndDate(context), false, countTrendAxisMaxDetail, getResources());

        TrendFragment.updateChartTrend(this, reportTrendSummary, glucoseTrendResultsSummary, getSelectionStartDate(context), getSelectionEndDate(context), true, countTrendAxisMaxSummary, getResources());

        AverageFragment.updateChartAverage(this, reportAverage, summaryAverageResults, summaryAverageResultsPre, summaryAverageResultsPost, getResources());

    }

    @Override
    public String getReportStringId() {
        // Fixed identifier for this report type, returned to the base class.
        return "SummaryFragment";
    }


}
