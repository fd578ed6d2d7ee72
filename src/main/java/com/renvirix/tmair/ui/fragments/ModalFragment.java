/*
 * Builds a glucose report that folds every reading onto one reference day (1 January 2000) or one
 * reference week (2 to 8 January 2000), so readings from different dates line up by time of day or
 * by weekday. Readings are drawn either as single points (detail) or as per-hour or per-weekday
 * average, minimum and maximum (summary). The week/day and summary/detail choices come from stored
 * preferences; changing either spinner stores the new value and relaunches ReportsActivity, so
 * both choices stay fixed for an instance once onCreateView has read them. Loaded entries go
 * through generateReportData, which refills glucoseResults and glucoseAverages, and then through
 * updateChart, which builds a new chart, its axes, series and tooltip from those lists. The static
 * helpers take their inputs as parameters but share the static isMGDL flag and chart field, which
 * updateChartModal sets before anything reads them.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvotor.controls.CategoryDateTimeXAxis;
import com.lorvotor.controls.ChartDataContext;
import com.lorvotor.controls.ChartToolTipAdapter;
import com.lorvotor.controls.CustomContentUpdateInfo;
import com.lorvotor.controls.DataChartView;
import com.lorvotor.controls.HorizontalStackedSeriesBase;
import com.lorvotor.controls.LegendView;
import com.lorvotor.controls.LegendViewBase;
import com.lorvotor.controls.MarkerType;
import com.lorvotor.controls.NumericXAxis;
import com.lorvotor.controls.NumericYAxis;
import com.lorvotor.controls.PointSeries;
import com.lorvotor.controls.ScatterSeries;
import com.lorvotor.controls.Series;
import com.lorvotor.graphics.Brush;
import com.lorvotor.graphics.SolidColorBrush;
import com.renvirix.tmair.Config;
import com.renvirix.tmair.Model.Brushes;
import com.renvirix.tmair.Model.Colors;
import com.renvirix.tmair.Model.DataClass;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.ui.activities.ReportsActivity;
import com.renvirix.tmair.utils.CalcUtils;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Uses mRecords, rootView, context, prefUnitOfMeasure, sBackupDateFormat and getTargetRangeSeries
 * without declaring them, so they come from ReportFragment, whose loadData, generateReportData and
 * updateChart hooks are overridden here.
 */
@SuppressWarnings("unchecked")
public class ModalFragment extends ReportFragment  {
    private final static String TAG = ModalFragment.class.getSimpleName();

    /**
     * Points to plot. In detail mode it holds one DataClass per reading, in record order. In
     * summary mode it holds the non-empty hour or weekday slots, in slot order.
     * generateReportDataModal clears and refills it on each run.
     */
    private ArrayList<DataClass> glucoseResults = new ArrayList<DataClass>();
    /**
     * Filled only in summary mode, with the same slot objects that go into glucoseResults. The
     * summary x axes and the average, min and max series read from this list.
     */
    private ArrayList<DataClass> glucoseAverages = new ArrayList<DataClass>();
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so onButtonPressed forwards
     * only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    static private int _defaultTransitionInDuration = 1000;
    private Spinner mModalType, mSummaryType, date_range_spinner;
    /**
     * Read once in onCreateView from the restored spinner selections. The PDF names, the data
     * builder and the chart builder all depend on them.
     */
    private boolean isWeekly = false, isSummary = false;
    private int orientation;
    /**
     * Overwritten by generateReportDataModal with the reference span: 1 to 2 January 2000 for the
     * day view, 2 to 9 January 2000 for the week view.
     */
    private Calendar startDateDisplay = GregorianCalendar.getInstance();
    private Calendar endDateDisplay = GregorianCalendar.getInstance();
    /**
     * Static fields are shared by every instance of this fragment. updateChartModal assigns a new
     * chart view on each call.
     */
    protected static DataChartView chart;
    protected static LegendViewBase legend;
    private static int paddingMedium = 5;
    private static int paddingSmall = 5;
    /**
     * Set from the unit label in updateChartModal. GetPointSeries reads it during the same call,
     * and tooltips read it later when they render, so every instance sees the unit used by the
     * most recent chart build.
     */
    private static boolean isMGDL;
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long MILLISECONDS_IN_A_DAY = 86400000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns on the options menu so onCreateOptionsMenu adds the help action.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Both orientations inflate the same layout, so the orientation read in onCreateView changes
     * nothing about the view that is built.
     */
    private View initContent(LayoutInflater inflater, ViewGroup container){
        View v;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            v = inflater.inflate(R.layout.fragment_modal_with_summary,
                    container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_modal_with_summary,
                    container, false);
        }
        return v;
    }

    @Override
    protected void loadData(){
        super.loadData();
        LogUtils.logd(TAG, "firing the loader");

        if(getLoaderManager().getLoader(Constants.LoaderId.ENTRIES) != null) {
            getLoaderManager().restartLoader(Constants.LoaderId.ENTRIES, null, this);
        } else {
            getLoaderManager().initLoader(Constants.LoaderId.ENTRIES, null, this);
        }
    }
    @Override
    public String getPdfReportName() {
        return String.format("%s - %s",
                (isWeekly ? getResources().getString(R.string.modal_week_report) : getResources().getString(R.string.modal_day_report)),
                (isSummary ? getResources().getString(R.string.summary) : getResources().getString(R.string.detail)));
    }

    @Override
    public String getPdfFileName() {
        String timeStamp = sBackupDateFormat.format(new Date(System.currentTimeMillis()));
        StringBuffer sb = new StringBuffer("TRUE MANAGER AIR - ");
        sb.append(String.format("%s %s",
                (isWeekly ? getResources().getString(R.string.modal_week_report) : getResources().getString(R.string.modal_day_report)),
                (isSummary ? getResources().getString(R.string.summary) : getResources().getString(R.string.detail))));
        sb.append(" ").append(getResources().getString(R.string.file_generic_report)).append(" ").append(timeStamp.toUpperCase()).append(".PDF");
        return sb.toString();
    }

    @Override
    public List<View> getReportView() {
        List<View> reportViewList = new ArrayList<>();

        if(rootView != null) {
            View v = rootView.findViewById(R.id.view_report);

            reportViewList.add(v);
        }

        return reportViewList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the layout is inflated first, then the toolbar is set up, then the three
        // spinners are wired and restored, and finally isWeekly and isSummary are read from the
        // restored selections.
        orientation = getResources().getConfiguration().orientation;
        rootView = initContent(inflater, container);

        // The layout's toolbar becomes the activity's support action bar so the title and the back
        // navigation icon show on it.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_modal_bar);
        ((AppCompatActivity)context).setSupportActionBar(toolbar);
        ((AppCompatActivity)context).getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Because AbsoluteSizeSpan gets true as its second argument, the title size of 20 is read
        // in density-independent pixels; the span covers the whole string.
        Spannable text = new SpannableString(
                getResources().getString(R.string.modal_report));
        text.setSpan(new AbsoluteSizeSpan(20, true), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ((AppCompatActivity)context).getSupportActionBar().setTitle(text);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        date_range_spinner = (Spinner) rootView.findViewById(R.id.date_range);
        // When a custom date range is stored, the spinner lists the modified range list from
        // CalcUtils; otherwise it lists the fixed date_range resource array.
        if(PrefsUtils.getCustomDateRange(context) != null) {
            ArrayAdapter<String> dateRangeSpinnerArrayAdapter = new ArrayAdapter<String>(
                    context, R.layout.support_simple_spinner_dropdown_item,
                    CalcUtils.getDateRangeModifiedList(context));
            date_range_spinner.setAdapter(dateRangeSpinnerArrayAdapter);
        } else {
            ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter
                    .createFromResource(
                            context,
                            R.array.date_range,
                            R.layout.support_simple_spinner_dropdown_item);
            date_range_spinner.setAdapter(spinnerArrayAdapter);
        }
        date_range_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        if (date_range_spinner != null) {
                            // pre is read before this callback writes the new choice, so resIndex
                            // points at the range that was active before the current pick.
                            String pre = PrefsUtils.getDateRange(context);

                            int resIndex = getIndex(date_range_spinner, pre);
                            String selectedItem = (String) date_range_spinner.getSelectedItem();

                            // Picking the custom entry sets the spinner back to the previous
                            // range's position, stores custom as the range and opens the dialog
                            // for picking dates. Any other entry is stored and applied through
                            // setDaysFilter.
                            if (selectedItem.equalsIgnoreCase(getResources()
                                    .getString(R.string.custom))) {
                                date_range_spinner.setSelection(resIndex);
                                PrefsUtils.setDateRange(context, selectedItem);
                                DisplayCustomDateRangeDialog();

                            } else {
                                date_range_spinner.setSelection(pos);
                                PrefsUtils.setDateRange(context, selectedItem);
                                LogUtils.logd(TAG, "pre=" + selectedItem);

                                setDaysFilter(selectedItem);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // set spinner to last selection
        if (PrefsUtils.getDateRange(context) != null) {
            // Restores the stored range; getIndex falls back to position 0 when the stored text is
            // not in the list.
            int index = getIndex(date_range_spinner,
                    PrefsUtils.getDateRange(context));
            date_range_spinner.setSelection(index);
        }
        final TextView sourceView = (TextView) rootView.findViewById(R.id.source_view);
        // Tapping the source label opens the source selection dialog built by the superclass.
        sourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSourceSelectionDialog(v).show();
            }
        });

        // get a reference to the dropdown list
        mModalType = (Spinner) rootView.findViewById(R.id.modalType);
        // add the listener so it will rebuild the report when values change
        mModalType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Acts only when the shown value differs from the stored one, so the callback Android
            // fires after the setSelection below does nothing when it restores the stored value.
            // finish only schedules the activity to close, so the preference write and the
            // relaunch that follow still run. The relaunch passes the same name that
            // getReportStringId returns, so the new instance reads the new preference.
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                String selectedValue = mModalType
                        .getSelectedItem().toString();
                if (!selectedValue
                        .equalsIgnoreCase(PrefsUtils.getModalType(context))) {

                    getActivity().finish();

                    PrefsUtils.setModalType(context, selectedValue);
                    Intent intent = new Intent(context, ReportsActivity.class);
                    intent.putExtra("fragment", "ModalFragment");
                    startActivity(intent);

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // set the spinner to the default value or to the last selection
        String modalType = PrefsUtils.getModalType(context);
        // A stored type that is not in the list makes getIndex return 0, which selects the first
        // entry.
        int index = getIndex(mModalType, modalType);
        mModalType.setSelection(index);

        // referenced in getPdfReportName
        isWeekly = getResources().getString(
                R.string.Weekly)
                .equals(mModalType.getSelectedItem().toString());

        // get a reference to the dropdown list
        mSummaryType = (Spinner) rootView.findViewById(R.id.summaryType);
        // add the listener so it will rebuild the report when values change
        mSummaryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Same pattern as the modal type spinner: a real change stores the summary/detail
            // preference and relaunches the activity with this fragment.
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                String selectedValue = mSummaryType.getSelectedItem().toString();
                if (!selectedValue.equalsIgnoreCase(PrefsUtils.getModalSummaryDetail(context))) {
                    getActivity().finish();

                    PrefsUtils.setPrefModalSummaryDetail(context, selectedValue);
                    Intent intent = new Intent(context, ReportsActivity.class);
                    intent.putExtra("fragment", "ModalFragment");
                    startActivity(intent);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // set the spinner to the default value or to the last selection
        String modalSummaryDetail = PrefsUtils.getModalSummaryDetail(context);
        // Restores the summary/detail selection before isSummary is derived from it, so isSummary
        // matches the stored preference.
        int sdIndex = getIndex(mSummaryType, modalSummaryDetail);
        mSummaryType.setSelection(sdIndex);

        // referenced in getPdfReportName
        // Summary or Detail
        isSummary = getResources().getString(R.string.summary)
                .equals(mSummaryType.getSelectedItem().toString());

        return rootView;
    }

    /**
     * Forwards a URI to the host activity; it does nothing when the fragment is detached and
     * mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        ((Activity)context).getMenuInflater().inflate(R.menu.modal, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionItemsSelected(); item.id=" + item.getItemId());
        Log.d(TAG, "home=" + android.R.id.home);

        int id = item.getItemId();
        // The transaction is only committed on the help branch; the other branches leave it
        // unused.
        FragmentTransaction ft = ((Activity)context).getFragmentManager().beginTransaction();
        if (id == R.id.action_help) {
            Locale locale = getResources().getConfiguration().locale;
            Log.e("Loca cuuu", locale.getDisplayLanguage() + " " + locale.getDisplayName());
            HelpFragment helpFragment;
            // getDisplayLanguage names the language in the device's default locale, so the Spanish
            // help page is chosen only when that name equals "español". Every other language gets
            // the English page.
            if(locale.getDisplayLanguage().equals("espa\u00f1ol"))
                helpFragment = HelpFragment.newInstance("HelpFragment", "Informes.htm");
            else
                helpFragment = HelpFragment.newInstance("HelpFragment", "reports.htm");
            // The help page replaces the container and is pushed on the back stack under
            // "HelpFragment", so Back returns to the report.
            helpFragment.setTargetFragment(this, 1);
            ft.replace(R.id.container, helpFragment);
            ft.addToBackStack("HelpFragment");
            ft.commit();
            return true;
        }
        // The toolbar's navigation arrow closes the whole activity rather than popping a back
        // stack entry.
        if(item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares each spinner entry's text case-insensitively with myItem. When several entries
     * match, the last match wins; when none match, or myItem is null, the result is 0.
     */
    private int getIndex(Spinner spinner, String myItem) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myItem)) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void generateReportData() {
        super.generateReportData();

        generateReportDataModal(mRecords, glucoseResults,glucoseAverages,startDateDisplay, endDateDisplay,isSummary, isWeekly);
    }

    /**
     * Fills glucoseResults and glucoseAverages in place and writes the reference span into the two
     * given calendars. It touches no instance state, and its only shared state is the static TAG
     * used for logging. Summary mode puts readings into 7 weekday slots or 24 hour slots. Detail
     * mode turns each reading into its own point on the reference day or week.
     */
    protected static void generateReportDataModal(List<DataEntryItem> records, ArrayList<DataClass> glucoseResults,
                                  ArrayList<DataClass> glucoseAverages, Calendar startDateDisplay, Calendar endDateDisplay,
                                  boolean isSummary, boolean isWeekly){
        // Local per call, so each run starts from fresh slots; only the array matching the mode is
        // filled and read.
        DataClass[] glucoseResultsSummaryWeekly = new DataClass[7];
        DataClass[] glucoseResultsSummaryDaily = new DataClass[24];

        glucoseResults.clear();
        glucoseAverages.clear();

        if (isSummary) {
            if (isWeekly) {
                // Slot i is dated 2 January 2000 plus i days. 2 January 2000 is a Sunday, so slot
                // i carries the weekday whose Calendar.DAY_OF_WEEK is i + 1, which matches the
                // lookup below.
                for (int i = 0; i < 7; i++) {
                    if (glucoseResultsSummaryWeekly[i] == null) {
                        glucoseResultsSummaryWeekly[i] = new DataClass();
                    }
                    glucoseResultsSummaryWeekly[i].date = new GregorianCalendar(
                            2000, Calendar.JANUARY, i + 2);
                    glucoseResultsSummaryWeekly[i].setValue1(0.0);
                    // value1 collects the running sum. value2 starts at 9999 so the first smaller
                    // reading becomes the minimum. value3 starts at 0 so the first positive
                    // reading becomes the maximum.
                    glucoseResultsSummaryWeekly[i].setValue2(9999.0);
                    glucoseResultsSummaryWeekly[i].setValue3(0.0);
                    glucoseResultsSummaryWeekly[i].valuesCount = 0;
                }
            } else {
                for (int i = 0; i < 24; i++) {
                    if (glucoseResultsSummaryDaily[i] == null) {
                        glucoseResultsSummaryDaily[i] = new DataClass();
                    }
                    // Hour slot i sits at hour i of 1 January 2000, which matches the HOUR_OF_DAY
                    // lookup used below.
                    glucoseResultsSummaryDaily[i].date = new GregorianCalendar(
                            2000, Calendar.JANUARY, 1, i, 0);
                    glucoseResultsSummaryDaily[i].setValue1(0.0);
                    glucoseResultsSummaryDaily[i].setValue2(9999.0);
                    glucoseResultsSummaryDaily[i].setValue3(0.0);
                    glucoseResultsSummaryDaily[i].valuesCount = 0;
                }
            }
        }

        // The week view spans 2 to 9 January 2000, covering seven whole weekday slots. The day
        // view spans 1 to 2 January 2000.
        startDateDisplay.setTimeInMillis(new GregorianCalendar(2000,
                Calendar.JANUARY, (isWeekly ? 2 : 1)).getTimeInMillis());

        endDateDisplay
                .setTimeInMillis(new GregorianCalendar(2000, Calendar.JANUARY,
                        (isWeekly ? 9 : 2)).getTimeInMillis());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        LogUtils.logi(TAG, "Start:" + simpleDateFormat.format(startDateDisplay.getTimeInMillis()) + " - " +  simpleDateFormat.format(endDateDisplay.getTimeInMillis()));

        for (DataEntryItem record : records) {
            long date = record.getDatetime();

            // A reading stored with a different timezone offset string is shifted by the gap
            // between that zone's offset and the device's offset at that instant. For example, a
            // record zone of +2 hours on a device at +0 moves the time forward 2 hours, so the
            // reading lands at the wall-clock time it had where it was taken.
            if(!Utils.getTimezoneOffset().equalsIgnoreCase(record.getTimezoneOffset())){
                TimeZone tz = TimeZone.getTimeZone(record.getTimezoneOffset());
                date = date  + (tz.getOffset(date) - TimeZone.getDefault().getOffset(date));
            }

            // Two calendars are needed: the first is folded onto the reference period, while the
            // Detail copy keeps the real instant for the tooltip's full date.
            Calendar calendarBeginningOfTheYear = Calendar.getInstance();
            calendarBeginningOfTheYear.setTimeInMillis(date);

            Calendar calendarBeginningOfTheYearDetail = Calendar.getInstance();
            calendarBeginningOfTheYearDetail.setTimeInMillis(date);

            LogUtils.logi(TAG, "Before Event date:" + simpleDateFormat.format(calendarBeginningOfTheYear.getTime()));
            //save day of the week before changing the date
            int dayOfWeek = calendarBeginningOfTheYear.get(Calendar.DAY_OF_WEEK);

            // Keeps the time of day and replaces the date with 1 January 2000, so readings from
            // any date share one reference day.
            calendarBeginningOfTheYear.set(Calendar.YEAR, 2000);
            calendarBeginningOfTheYear.set(Calendar.MONTH, Calendar.JANUARY);

            calendarBeginningOfTheYear.set(Calendar.DAY_OF_MONTH, 1);

            DataClass dataClassGlucoseValue = null;
            // value follows the mode (getGlucoseValueAdjusted(isSummary)), while originalValue
            // always uses the true argument. The detail tooltip tests originalValue for Hi and Lo
            // but displays value.
            double value = record.getGlucoseValueAdjusted(isSummary);
            double originalValue = record.getGlucoseValueAdjusted(true);
            if (isWeekly) {
                // Moves the folded time from 1 January forward by the weekday number. Sunday (1)
                // lands on 2 January and Saturday (7) on 8 January, matching the weekly slot
                // dates.
                calendarBeginningOfTheYear.add(Calendar.DAY_OF_MONTH, dayOfWeek);
            }
            LogUtils.logi(TAG, "After Event date:" + simpleDateFormat.format(calendarBeginningOfTheYear.getTime()));
            // if we are plotting averages, aggregate the values into the
            // record for the event's day of week or hour of day

            if (isSummary) {
                if (isWeekly) {
                    // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives a slot index from 0 to
                    // 6.
                    dataClassGlucoseValue = glucoseResultsSummaryWeekly[dayOfWeek - 1];

                } else {
                    // The folded calendar kept the reading's hour, so HOUR_OF_DAY from 0 to 23
                    // picks the hourly slot.
                    dataClassGlucoseValue = glucoseResultsSummaryDaily[calendarBeginningOfTheYear.get(Calendar.HOUR_OF_DAY)];
                }

                // In the daily summary the tooltip formats originalDate, so pointing it at the
                // slot date shows the slot's hour, for example 08:00, rather than a single
                // reading's time.
                dataClassGlucoseValue.originalDate = dataClassGlucoseValue.date;

                if (dataClassGlucoseValue != null) {
                    // aggregate the values
                    dataClassGlucoseValue.setValue1(dataClassGlucoseValue.value1Double + value);
                    dataClassGlucoseValue.setValueUnbound1(dataClassGlucoseValue.value1Double);


                    // Keeps the slot's lowest reading in value2 and its highest in value3, each
                    // with a matching unbound copy.
                    if (value < dataClassGlucoseValue.value2Double) {
                        dataClassGlucoseValue.setValue2(value);
                        dataClassGlucoseValue.setValueUnbound2(dataClassGlucoseValue.value2Double);
                    }
                    if (value > dataClassGlucoseValue.value3Double) {
                        dataClassGlucoseValue.setValue3(value);
                        dataClassGlucoseValue.setValueUnbound3(dataClassGlucoseValue.value3Double);
                    }
                    dataClassGlucoseValue.valuesCount++;

                }
            } else {
                // if not detailed summary or individual measurements just add the value
                double gap = date - calendarBeginningOfTheYear.getTimeInMillis();
                // The folded time can share its clock time with readings from other dates, so the
                // number of days between the real and the folded instant is worked out, rounding
                // up any part day. For example, a gap of 3 days and 1 hour (262,800,000 ms)
                // divides to 3 with a nonzero remainder and becomes 4.
                int daysGap = (int) (gap / MILLISECONDS_IN_A_DAY);
                int millisecondsGap = (int) (gap % MILLISECONDS_IN_A_DAY);
                if (millisecondsGap > 0)
                    daysGap++;
                // The day count is written into the seconds and milliseconds of the folded time,
                // replacing the reading's own seconds, so points at the same minute on different
                // dates get distinct x values. For example, 8,766 days becomes 8 seconds and 766
                // ms.
                int milliseconds = daysGap % 1000;
                int seconds = daysGap / 1000;

                calendarBeginningOfTheYear.set(Calendar.MILLISECOND,milliseconds);
                calendarBeginningOfTheYear.set(Calendar.SECOND, seconds);
                // Each detail point carries the folded date for plotting, the unbound original
                // value for the Hi/Lo checks, the real date for the tooltip, and the meter name
                // that picks the Lo threshold.
                dataClassGlucoseValue = new DataClass(
                        calendarBeginningOfTheYear, value);
                dataClassGlucoseValue.setValueUnbound1(originalValue);
                dataClassGlucoseValue.originalDate = calendarBeginningOfTheYearDetail;
                dataClassGlucoseValue.metertype = record.getMetername();

                glucoseResults.add(dataClassGlucoseValue);
            }
        }

        // if we are plotting averages, iterate through the summary arrays
        if (isSummary) {
            if (isWeekly) {
                // Slots with no readings are skipped, so gaps appear instead of zero points; an
                // empty record list leaves both lists empty.
                for (int i = 0; i < 7; i++) {
                    DataClass dataClassGlucoseValue = glucoseResultsSummaryWeekly[i];
                    if (dataClassGlucoseValue.valuesCount > 0) {
                        // Turns the sum into the mean. For example, readings 100, 120 and 140 in
                        // one slot give sum 360 and count 3, so value1 is 120, value2 is 100 and
                        // value3 is 140.
                        dataClassGlucoseValue.setValue1(dataClassGlucoseValue.value1Double / dataClassGlucoseValue.valuesCount);
                        dataClassGlucoseValue.setValueUnbound1(dataClassGlucoseValue.value1Double);


                        // add record to array
                        glucoseResults.add(dataClassGlucoseValue);
                        if (dataClassGlucoseValue.valuesCount > 0)
                            glucoseAverages.add(dataClassGlucoseValue);

                        LogUtils.logi(TAG, "Event date:" + simpleDateFormat.format(dataClassGlucoseValue.date.getTime()) + "Avg: " + dataClassGlucoseValue.value1Int + " Min:" + dataClassGlucoseValue.value2Int + " Max:" + dataClassGlucoseValue.value3Int);

                    }
                }

            } else {
                // Same averaging for the hourly slots, which end up in both lists in hour order
                // from 0 to 23.
                for (int i = 0; i < 24; i++) {
                    DataClass dataClassGlucoseValue = glucoseResultsSummaryDaily[i];
                    if (dataClassGlucoseValue.valuesCount > 0) {
                        dataClassGlucoseValue
                                .setValue1(dataClassGlucoseValue.value1Double
                                        / dataClassGlucoseValue.valuesCount);
                        dataClassGlucoseValue.setValueUnbound1(dataClassGlucoseValue.value1Double);

                        // add record to array
                        glucoseResults.add(dataClassGlucoseValue);
                        if (dataClassGlucoseValue.valuesCount > 0)
                            glucoseAverages.add(dataClassGlucoseValue);
                    }

                }
            }
        }
    }

    @Override
    protected void updateChart()
    {
        // Passes this fragment's lists, span, mode flags and resources to the static builder,
        // which replaces the chart inside the view.
        super.updateChart();
        updateChartModal(this, rootView,glucoseResults,glucoseAverages,startDateDisplay, endDateDisplay, isSummary, isWeekly, getResources());
    }

    /**
     * Builds a new DataChartView for each call. It makes one axis set for the main values and, in
     * summary mode, two more axis sets for the minimum and maximum. It adds the series, then the
     * target range band, and places the chart in chart_frame. isMGDL is set here before
     * GetPointSeries and the tooltip read it.
     */
    protected static void updateChartModal(ReportFragment fragment, View rootView, final ArrayList<DataClass> glucoseResults,
                           final ArrayList<DataClass> glucoseAverages,
                           final Calendar startDateDisplay, final Calendar endDateDisplay, boolean isSummary,
                           boolean isWeekly, Resources resources)
    {

        // The min/max legend only makes sense in summary mode, so it is hidden in detail mode.
        LinearLayout llModalLegend = (LinearLayout) rootView.findViewById(R.id.modal_legend);
        if (llModalLegend != null )
            llModalLegend.setVisibility(isSummary ? View.VISIBLE  : View.GONE);

        TextView label = (TextView) rootView.findViewById(R.id.chart_uom);

        if (label != null)
            label.setText(fragment.prefUnitOfMeasure.getLabel());

        // The unit check is an exact, case-sensitive text match on the label; any other label
        // counts as mmol/L.
        if("mg/dL".equals(fragment.prefUnitOfMeasure.getLabel()))
            isMGDL = true;
        else
            isMGDL = false;
        // Zoom is enabled on both axes, and the new chart is assigned to the static field shared
        // by all instances.
        chart = new DataChartView(fragment.context);
        chart.setHorizontalZoomable(true);
        chart.setVerticalZoomable(true);
        chart.setBackgroundColor(Color.WHITE);

        //Setup Y axis
        NumericYAxis yAxis = new NumericYAxis();
        //Setup X axis
        CategoryDateTimeXAxis xAxis = new CategoryDateTimeXAxis();
        // The category axis reads the date field of each DataClass; its labels and lines are
        // transparent, so it only places the point series.
        xAxis.setDateTimeMemberPath("date");
        xAxis.setLabel("date:D");
        xAxis.setLabelsVisible(false);
        xAxis.setStroke(new SolidColorBrush(Colors.Transparent));
        xAxis.setMajorStroke(new SolidColorBrush(Colors.Transparent));
        //Setup X axis numeric linear axis to get tooltip value
        NumericXAxis numericXAxis = new NumericXAxis();
        // The numeric x axis carries the visible, slanted labels and hosts the scatter series,
        // whose x values are the dates as milliseconds.
        numericXAxis.setLabel("date:D");
        numericXAxis.setLabelAngle(-45);
        TextView textAxisXTitle = (TextView) rootView.findViewById(R.id.chart_axis_x_title);
        long interval;

        // The label text comes from the week or day formatter; both numeric axes get the same
        // interval.
        if (isWeekly) {
            // Set the transformation format of X axis
            numericXAxis.setOnFormatLabelListener(new OnAxisModalWeekDateLabelListener());
        } else{
            // Set the transformation format of X axis
            numericXAxis.setOnFormatLabelListener(new OnAxisModalDayLabelListener());
        }

        if (isWeekly) {
            // A week view gets a tick every 86,400,000 ms (one per day across the seven-day span).
            // A day view gets a tick every 10,800,000 ms (three hours, eight steps across the
            // day).
            interval = 24 * 60 * 60 * 1000;
            xAxis.setInterval(interval);
            numericXAxis.setInterval(interval);
            textAxisXTitle.setText(resources.getString(R.string.day_of_week));
        } else {
            interval = 3 * 60 * 60 * 1000;
            xAxis.setInterval(interval);
            numericXAxis.setInterval(interval);
            textAxisXTitle.setText(resources.getString(R.string.time_of_day));
        }
        //Setup axi Y min.
        NumericYAxis yAxisMinContainer = new NumericYAxis();
        // The minimum and maximum series each get their own hidden x and y axes with the same
        // interval, so they draw over the main plot without extra labels or grid lines.
        yAxisMinContainer.setLabelsVisible(false);
        //Setup axi X min
        CategoryDateTimeXAxis xAxisMinContainer = new CategoryDateTimeXAxis();
        xAxisMinContainer.setDateTimeMemberPath("date");
        xAxisMinContainer.setLabel("date:D");
        xAxisMinContainer.setInterval(interval);
        xAxisMinContainer.setLabelsVisible(false);
        xAxisMinContainer.setStroke(new SolidColorBrush(Colors.Transparent));
        xAxisMinContainer.setMajorStroke(new SolidColorBrush(Colors.Transparent));
        //Setup X axis numeric linear axis to get tooltip value
        NumericXAxis numericXAxisMinContainer = new NumericXAxis();
        numericXAxisMinContainer.setLabel("date:D");
        numericXAxisMinContainer.setLabelAngle(-45);
        numericXAxisMinContainer.setInterval(interval);
        numericXAxisMinContainer.setStroke(new SolidColorBrush(Colors.Transparent));
        numericXAxisMinContainer.setMajorStroke(new SolidColorBrush(Colors.Transparent));

        //Setup Y axis Max.
        NumericYAxis yAxisMaxContainer = new NumericYAxis();
        yAxisMaxContainer.setLabelsVisible(false);

        //Setup X axis Max
        CategoryDateTimeXAxis xAxisMaxContainer = new CategoryDateTimeXAxis();
        xAxisMaxContainer.setDateTimeMemberPath("date");
        xAxisMaxContainer.setLabel("date:D");
        xAxisMaxContainer.setInterval(interval);
        xAxisMaxContainer.setLabelsVisible(false);
        xAxisMaxContainer.setStroke(new SolidColorBrush(Colors.Transparent));
        xAxisMaxContainer.setMajorStroke(new SolidColorBrush(Colors.Transparent));
        NumericXAxis numericXAxisMaxContainer = new NumericXAxis();
        numericXAxisMaxContainer.setLabel("date:D");
        numericXAxisMaxContainer.setLabelAngle(-45);
        numericXAxisMaxContainer.setInterval(interval);
        numericXAxisMaxContainer.setStroke(new SolidColorBrush(Colors.Transparent));
        numericXAxisMaxContainer.setMajorStroke(new SolidColorBrush(Colors.Transparent));

        // Summary mode plots the averaged slots and adds the two extra axis sets. Detail mode
        // plots every reading on the single main axis set.
        if (isSummary) {
            xAxis.setDataSource(glucoseAverages);
            xAxisMinContainer.setDataSource(glucoseAverages);
            xAxisMaxContainer.setDataSource(glucoseAverages);
            chart.addAxis(xAxisMinContainer);
            chart.addAxis(numericXAxisMinContainer);
            chart.addAxis(yAxisMinContainer);
            chart.addAxis(xAxisMaxContainer);
            chart.addAxis(numericXAxisMaxContainer);
            chart.addAxis(yAxisMaxContainer);

        } else {
            xAxis.setDataSource(glucoseResults);
        }

        chart.addAxis(xAxis);
        chart.addAxis(numericXAxis);
        chart.addAxis(yAxis);

        // One tooltip adapter is shared; it is attached only to the main point series.
        ChartToolTipAdapter toolTipAdapter = GlucoseResultsToolTip(fragment.context, isSummary, isWeekly, resources);

        Series scatterSeriesGlucoseResults = null;
        Series scatterSeriesGlucoseResultsLine = null;

        Series scatterSeriesMinResults = null;
        Series scatterSeriesMinResultsLine = null;

        Series scatterSeriesMaxResults = null;
        Series scatterSeriesMaxResultsLine = null;

        if (isSummary) {
            // onTouch Listener to display GlucoseResultsToolTip
            Series[] scatters = GetPointSeries(xAxis, numericXAxis, yAxis, ScatterSeries.class, new ArrayList<>(glucoseAverages), "value1Int", MarkerType.CIRCLE, Brushes.Black, isWeekly);
            // GetPointSeries returns the scatter series on the numeric x axis at index 0 and the
            // point series on the category x axis at index 1.
            scatterSeriesGlucoseResults    = scatters[0];
            scatterSeriesGlucoseResultsLine = scatters[1];
            scatterSeriesGlucoseResultsLine.setToolTip(toolTipAdapter);

            // Minimum values (value2Int) use pyramid markers and maximum values (value3Int) use
            // triangle markers, each in its own colour resource and on its own axis set. Averages
            // use black circles.
            scatters = GetPointSeries(xAxisMinContainer, numericXAxisMinContainer, yAxisMinContainer, ScatterSeries.class, new ArrayList<>(glucoseAverages), "value2Int", MarkerType.PYRAMID,
                    Brushes.GetBrush( fragment.context.getResources().getColor(R.color.np_report_min)), isWeekly);

            scatterSeriesMinResults = scatters[0];
            scatterSeriesMinResultsLine = scatters[1];

            scatters = GetPointSeries(xAxisMaxContainer, numericXAxisMaxContainer, yAxisMaxContainer, ScatterSeries.class, new ArrayList<>(glucoseAverages), "value3Int", MarkerType.TRIANGLE,
                    Brushes.GetBrush(fragment.context.getResources().getColor(R.color.np_report_max)), isWeekly);

            scatterSeriesMaxResults = scatters[0];
            scatterSeriesMaxResultsLine = scatters[1];
        } else {

            // Detail mode draws each reading's value1Int as a blue circle.
            Series[] scatters = GetPointSeries(xAxis, numericXAxis, yAxis, ScatterSeries.class, new ArrayList<>(glucoseResults), "value1Int", MarkerType.CIRCLE,
                    Brushes.GetBrush(fragment.context.getResources().getColor(R.color.nipro_blue)), isWeekly);
            scatterSeriesGlucoseResults    = scatters[0];
            scatterSeriesGlucoseResultsLine = scatters[1];

            scatterSeriesGlucoseResultsLine.setToolTip(toolTipAdapter);
        }

        scatterSeriesGlucoseResults.setTitle("Glucose");
        scatterSeriesGlucoseResultsLine.setTitle("Glucose");

        // The point series is added before its scatter series for the glucose values; the min and
        // max pairs are added scatter first.
        chart.addSeries(scatterSeriesGlucoseResultsLine);
        chart.addSeries(scatterSeriesGlucoseResults);

        if (isSummary) {
            if(scatterSeriesMinResults!= null){
                scatterSeriesMinResults.setTitle("Min");
                chart.addSeries(scatterSeriesMinResults);
                chart.addSeries(scatterSeriesMinResultsLine);
            }
            if (scatterSeriesMaxResults!=null){
                scatterSeriesMaxResults.setTitle("Max");
                chart.addSeries(scatterSeriesMaxResults);
                chart.addSeries(scatterSeriesMaxResultsLine);
            }
        }

        // The target range band from the superclass is added after every glucose series, with its
        // legend entry hidden.
        HorizontalStackedSeriesBase hssbSeries = getTargetRangeSeries(fragment.context, chart);
        hssbSeries.setIsLegendItemVisible(false);//hide the legend
        chart.addSeries(hssbSeries);

        // Clearing the frame first leaves only the new chart in it after repeated updates.
        FrameLayout flChart = (FrameLayout)rootView.findViewById(R.id.chart_frame);
        if(flChart!=null){
            flChart.removeAllViews();
            flChart.addView(chart);
        }
    }

    /**
     * Creates a pair of series over one data source and value field. Both series get the same
     * markers and brush, and both x axes get the same date bounds. The y bounds are set on the
     * shared y axis from the unit in isMGDL. The caller reads index 0 for the scatter series and
     * index 1 for the point series.
     */
    private static Series[] GetPointSeries(CategoryDateTimeXAxis xAxis, NumericXAxis xAxisNumeric, NumericYAxis yAxis, Class<?> seriesClass, List<?> dataSource,
                                           String valueMemPath, MarkerType markerType, Brush foreground, boolean isWeekly) {
        Series[] res = new Series[2];

        ScatterSeries series = null;
        try {
            // seriesClass must have an accessible no-argument constructor and be a ScatterSeries,
            // because of the cast; if creating it throws, the method returns null.
            series = (ScatterSeries)seriesClass.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        PointSeries plSeries = new PointSeries();

        // The scatter series takes x values from the numeric axis and the point series from the
        // category axis; both share the y axis.
        series.setXAxis(xAxisNumeric);
        series.setYAxis(yAxis);

        plSeries.setXAxis(xAxis);
        plSeries.setYAxis(yAxis);

        Calendar start, end;

        if (isWeekly) {
            // in the afternoon the week bounds are shifted back by 12 hours
            Calendar cal = Calendar.getInstance();
            // AM_PM is AM before noon. The choice depends on the device's current clock, not on the
            // data.
            int amPm = cal.get(Calendar.AM_PM);
            if(amPm==Calendar.AM) {
                start = Utils.createEventDate(2000, Calendar.JANUARY, 2, 0, 0);
                end = Utils.createEventDate(2000, Calendar.JANUARY, 9, 0, 0);
            }
            else
            {
                start = Utils.createEventDate(2000, Calendar.JANUARY, 2, -12, 0);
                end = Utils.createEventDate(2000, Calendar.JANUARY, 9, -12, 0);
            }

        }else {

            // The day view spans midnight 1 January 2000 to midnight 2 January 2000. AM_PM, HOUR,
            // MINUTE, SECOND and MILLISECOND are each forced to midnight after createEventDate.
            start = Utils.createEventDate(2000, Calendar.JANUARY, 1, 0, 0);
            start.set(Calendar.AM_PM, Calendar.AM);
            start.set(Calendar.HOUR, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND,0);
            start.set(Calendar.MILLISECOND, 0);
            end = Utils.createEventDate(2000, Calendar.JANUARY, 2, 0, 0);
            end.set(Calendar.AM_PM,Calendar.AM);
            end.set(Calendar.HOUR,0);
            end.set(Calendar.MINUTE,0);
            end.set(Calendar.SECOND,0);
            end.set(Calendar.MILLISECOND,0);


        }

        // The category axis takes the bounds as calendars and the numeric axis as milliseconds, so
        // both cover the same span.
        xAxis.setMinimumValue(start);
        xAxis.setMaximumValue(end);
        xAxisNumeric.setMinimumValue(start.getTimeInMillis());
        xAxisNumeric.setMaximumValue(end.getTimeInMillis());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        LogUtils.logi(TAG, "Start:" + simpleDateFormat.format(start.getTimeInMillis()) + " - " +  simpleDateFormat.format(end.getTimeInMillis()));

        series.setDataSource(dataSource);
        series.setXMemberPath("date");
        // The y range comes from the Config bounds for the current unit; each call sets it on the
        // y axis passed in.
        if(isMGDL)
        {
            yAxis.setMaximumValue(Config.MAX_Y_AXIS_MG_DL);
            yAxis.setMinimumValue(Config.MIN_Y_AXIS_MG_DL);
        }
        else
        {
            yAxis.setMaximumValue(Config.MAX_Y_AXIS_MMOL_L);
            yAxis.setMinimumValue(Config.MIN_Y_AXIS_MMOL_L);
        }
        series.setYMemberPath(valueMemPath);
        series.setMarkerType(markerType);
        series.setMarkerBrush(foreground);
        series.setMarkerOutline(foreground);
        series.setResolution(0);

        plSeries.setDataSource(dataSource);
        plSeries.setValueMemberPath(valueMemPath);
        plSeries.setMarkerType(markerType);
        plSeries.setMarkerBrush(foreground);
        plSeries.setMarkerOutline(foreground);
        plSeries.setResolution(0);

        res[0] = series;
        res[1] = plSeries;

        return res;
    }

    /**
     * Supplies a plain LegendView built on the fragment's context.
     */
    protected LegendViewBase createLegend(){
        return new LegendView(context);
    }

    /**
     * Builds the tooltip shown when a glucose point is touched. Its layout and text depend on the
     * mode flags captured here and on the unit in the static isMGDL at the moment it renders.
     */
    private static ChartToolTipAdapter GlucoseResultsToolTip(final Context context, final boolean isSummary, final boolean isWeekly, final Resources resources) {

        // create the adapter
        return new ChartToolTipAdapter(context) {

            @Override
            public View getView(ChartDataContext ctx, View content,
                                CustomContentUpdateInfo info) {
                TextView tvDate, tvDetail, tvMax, tvAverage, tvMin;
                // content is the view returned by a previous call, or null the first time.
                LinearLayout linLayout = (LinearLayout) content;

                // The first call builds a black vertical layout with the date at child 0. Summary
                // mode adds maximum, average and minimum at children 1 to 3; detail mode adds one
                // value line at child 1.
                if (linLayout == null) {
                    LinearLayout linearLayout = new LinearLayout(context);
                    content = linearLayout;
                    content.setBackgroundColor(Color.BLACK);

                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    tvDate = new TextView(getContext());
                    linearLayout.addView(tvDate);
                    tvDate.setGravity(Gravity.CENTER_HORIZONTAL);
                    tvDate.setPadding(4, 4, 4, 4);
                    tvDate.setTextColor(Color.CYAN);

                    tvMax = new TextView(getContext());
                    tvAverage = new TextView(getContext());
                    tvMin = new TextView(getContext());
                    tvDetail = new TextView(getContext());

                    if (isSummary) {
                        tvMax.setPadding(4, 4, 4, 4);
                        tvMax.setTextColor(Color.WHITE);
                        linearLayout.addView(tvMax);

                        tvAverage.setPadding(4, 4, 4, 4);
                        tvAverage.setTextColor(Color.WHITE);
                        linearLayout.addView(tvAverage);

                        tvMin.setPadding(4, 4, 4, 4);
                        tvMin.setTextColor(Color.WHITE);
                        linearLayout.addView(tvMin);

                    } else {
                        tvDetail.setPadding(4, 4, 4, 4);
                        tvDetail.setGravity(Gravity.CENTER_HORIZONTAL);
                        tvDetail.setTextColor(Color.WHITE);
                        linearLayout.addView(tvDetail);

                    }
                } else {
                    // On reuse the children are found by position. The fixed flags keep the layout
                    // order the same, and the views this mode does not use are new detached
                    // TextViews that are never shown.
                    tvDate = (TextView) linLayout.getChildAt(0);

                    if (isSummary) {
                        tvMax = (TextView) linLayout.getChildAt(1);
                        tvAverage = (TextView) linLayout.getChildAt(2);
                        tvMin = (TextView) linLayout.getChildAt(3);
                        tvDetail = new TextView(getContext());
                    } else {
                        tvDetail = (TextView) linLayout.getChildAt(1);
                        tvMax = new TextView(getContext());
                        tvAverage = new TextView(getContext());
                        tvMin = new TextView(getContext());

                    }
                }
                // The touched data item is a DataClass from the plotted list; when it is null the
                // reused or new layout is returned unchanged.
                DataClass glucoseResultsItem = (DataClass) ctx.getItem();

                if (glucoseResultsItem != null) {

                    boolean is24h = DateFormat.is24HourFormat(context);
                    String dateText, maxText, minText, averageText, detailText;

                    if (isSummary) {

                        SimpleDateFormat sdf;
                        Date currentLocalTime;

                        // A week slot shows its full weekday name, since each slot date falls on
                        // the matching weekday. A day slot shows the slot hour in 24-hour or
                        // 12-hour form, following the device setting.
                        if (isWeekly) {
                            currentLocalTime = glucoseResultsItem.date.getTime();
                            sdf = new SimpleDateFormat("EEEE");
                        } else {
                            currentLocalTime = glucoseResultsItem.originalDate.getTime();

                            if (is24h)
                                sdf = new SimpleDateFormat("HH:mm");
                            else
                                sdf = new SimpleDateFormat("h:mm aa");
                        }
                        dateText = sdf.format(currentLocalTime);

                        // mg/dL shows integer values, and any value at or above the upper bound
                        // reads "Hi". The Lo test runs after the Hi test, so Lo wins when a value
                        // meets both bounds.
                        if (isMGDL) {
                            maxText = resources.getString(R.string.label_max) + ": " + Integer.toString(glucoseResultsItem.value3Int) + " mg/dL";
                            averageText = resources.getString(R.string.label_average) + ": " + Integer.toString(glucoseResultsItem.value1Int) + " mg/dL";
                            minText = resources.getString(R.string.label_min) + ": " + Integer.toString(glucoseResultsItem.value2Int) + " mg/dL";
                            if (glucoseResultsItem.value3Int >= Constants.MGDL_UPPER_BOUND_STATISTICS) {
                                maxText = resources.getString(R.string.label_max) + ": Hi";
                            }
                            if (glucoseResultsItem.value3Int <= Constants.MGDL_LOWER_BOUND_STATISTICS) {
                               maxText = resources.getString(R.string.label_max) + ": Lo";
                            }
                            if (glucoseResultsItem.value1Int >= Constants.MGDL_UPPER_BOUND_STATISTICS) {
                                averageText = resources.getString(R.string.label_average) + ": Hi";
                            }
                            if (glucoseResultsItem.value1Int <= Constants.MGDL_LOWER_BOUND_STATISTICS) {
                                averageText = resources.getString(R.string.label_average) + ": Lo";
                            }
                            if (glucoseResultsItem.value2Int >= Constants.MGDL_UPPER_BOUND_STATISTICS) {
                                minText = resources.getString(R.string.label_min) + ": Hi";
                            }
                            if (glucoseResultsItem.value2Int <= Constants.MGDL_LOWER_BOUND_STATISTICS) {
                                minText = resources.getString(R.string.label_min) + ": Lo";
                            }
                        } else {
                            // mmol/L shows the double fields with the same Hi/Lo rules and the
                            // mmol bounds.
                            maxText = resources.getString(R.string.label_max) + ": " + Double.toString(glucoseResultsItem.value3Double) + " mmol/L";
                            averageText = resources.getString(R.string.label_average) + ": " + Double.toString(glucoseResultsItem.value1Double) + " mmol/L";
                            minText = resources.getString(R.string.label_min) + ": " + Double.toString(glucoseResultsItem.value2Double) + " mmol/L";
                            if (glucoseResultsItem.value3Double >= Constants.MMOL_UPPER_BOUND_STATISTICS) {
                                maxText = resources.getString(R.string.label_max) + ": Hi";
                            }
                            if (glucoseResultsItem.value3Double <= Constants.MMOL_LOWER_BOUND_STATISTICS) {
                                maxText = resources.getString(R.string.label_max) + ": Lo";
                            }
                            if (glucoseResultsItem.value1Double >= Constants.MMOL_UPPER_BOUND_STATISTICS) {
                                averageText = resources.getString(R.string.label_average) + ": Hi";
                            }
                            if (glucoseResultsItem.value1Double <= Constants.MMOL_LOWER_BOUND_STATISTICS) {
                                averageText = resources.getString(R.string.label_average) + ": Lo";
                            }
                            if (glucoseResultsItem.value2Double >= Constants.MMOL_UPPER_BOUND_STATISTICS) {
                                minText = resources.getString(R.string.label_min) + ": Hi";
                            }
                            if (glucoseResultsItem.value2Double <= Constants.MMOL_LOWER_BOUND_STATISTICS) {
                                minText = resources.getString(R.string.label_min) + ": Lo";
                            }
                        }
                        averageText = (averageText == null ? "NaN" : averageText);
                        minText = (minText == null ? "NaN" : minText);
                        maxText = (maxText == null ? "NaN" : maxText);

                        detailText = "Nan";


                    } else {
                        // Detail mode shows the real reading date and time, and one value line.
                        Date currentLocalTime = glucoseResultsItem.originalDate.getTime();
                        maxText = "NaN";
                        minText = "NaN";
                        averageText = "NaN";

                        SimpleDateFormat sdf;
                        if (is24h)
                            sdf = new SimpleDateFormat("EEEE MMM d, yyyy HH:mm");
                        else
                            sdf = new SimpleDateFormat("EEEE MMM d, yyyy h:mm aa");
                        dateText = sdf.format(currentLocalTime);


                        // Hi and Lo are tested on the unbound original value while the text shows
                        // value1Int. The Lo bound depends on the meter name: the two names tested
                        // first use the general lower bound, and the third name uses the _HPALC
                        // bound.
                        if(isMGDL) {
                            detailText = Integer.toString(glucoseResultsItem.value1Int) + " mg/dL";
                            if (glucoseResultsItem.value1IntUnbound >= Constants.MGDL_UPPER_BOUND_STATISTICS) {
                                detailText = "Hi";
                            }
                            if (glucoseResultsItem.value1IntUnbound <= Constants.MGDL_LOWER_BOUND_STATISTICS && (glucoseResultsItem.metertype.equalsIgnoreCase("NIPROBGM") || glucoseResultsItem.metertype.equalsIgnoreCase("TRUEAIR"))) {
                                detailText = "Lo";
                            } else if (glucoseResultsItem.value1IntUnbound <= Constants.MGDL_LOWER_BOUND_STATISTICS_HPALC && glucoseResultsItem.metertype.equalsIgnoreCase("THIAIR")) {
                                detailText = "Lo";
                            }
                        }else{
                            detailText = Double.toString(glucoseResultsItem.value1Double) + " mmol/L";
                            if (glucoseResultsItem.value1DoubleUnbound >= Constants.MMOL_UPPER_BOUND_STATISTICS) {
                                detailText = "Hi";
                            }
                            if (glucoseResultsItem.value1DoubleUnbound <= Constants.MMOL_LOWER_BOUND_STATISTICS && (glucoseResultsItem.metertype.equalsIgnoreCase("NIPROBGM") || glucoseResultsItem.metertype.equalsIgnoreCase("TRUEAIR"))) {
                                detailText = "Lo";
                            }
                            else if ((glucoseResultsItem.value1DoubleUnbound <= Constants.MMOL_LOWER_BOUND_STATISTICS_HPALC) && glucoseResultsItem.metertype.equalsIgnoreCase("THIAIR"))
                                detailText = "Lo";
                        }

                    }

                    // Only the lines matching the mode are filled; the others keep their previous
                    // text.
                    dateText = (dateText == null ? "NaN" : dateText);
                    tvDate.setText(dateText);

                    if (isSummary) {
                        tvMax.setText(maxText);
                        tvMin.setText(minText);
                        tvAverage.setText(averageText);
                    } else
                        tvDetail.setText(detailText);

                }
                return content;
            }

        };

    }

    @Override
    public String getReportStringId() {
        return "ModalFragment";
    }

    /**
     * Must be implemented by any activity that hosts this fragment; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
