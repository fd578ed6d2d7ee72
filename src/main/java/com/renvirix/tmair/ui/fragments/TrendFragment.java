/*
 * Builds the glucose trend report screen: a date-range picker, a source picker, a Summary/Detail
 * picker and a chart of results over time. loadData starts or restarts the entries loader.
 * generateReportData then turns mRecords into glucoseResults: one point per reading in detail
 * mode, or one averaged point per day in summary mode. It also stores the largest daily count in
 * countAxisMax, so it must run before updateChart, which builds a new chart from both values. The
 * mode lives in the static isSummary, set from the saved trend type in onCreateView; changing the
 * type saves it and relaunches the activity. The static isMGDL is set while the chart is built and
 * read later by the series setup and the tooltips.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.lorvotor.controls.AxisLabelsLocation;
import com.lorvotor.controls.CategoryDateTimeXAxis;
import com.lorvotor.controls.ChartDataContext;
import com.lorvotor.controls.ChartToolTipAdapter;
import com.lorvotor.controls.CustomContentUpdateInfo;
import com.lorvotor.controls.DataChartView;
import com.lorvotor.controls.HorizontalAnchoredCategorySeries;
import com.lorvotor.controls.HorizontalStackedSeriesBase;
import com.lorvotor.controls.LegendView;
import com.lorvotor.controls.LegendViewBase;
import com.lorvotor.controls.LineSeries;
import com.lorvotor.controls.MarkerType;
import com.lorvotor.controls.NumericYAxis;
import com.lorvotor.controls.PointSeries;
import com.renvirix.tmair.Config;
import com.renvirix.tmair.Model.Brushes;
import com.renvirix.tmair.Model.DataClass;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.ui.activities.ReportsActivity;
import com.renvirix.tmair.utils.CalcUtils;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

public class TrendFragment extends ReportFragment {

    private static final String TAG = TrendFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Value returned by generateReportDataTrend and used as the top of the count axis in summary
     * mode; it is never below 12.
     */
    private int countAxisMax;

    /**
     * Static, so it is shared by all instances and can be read by the static tooltip adapter; it
     * stays false until onCreateView reads the saved trend type.
     */
    private static boolean isSummary = false;
    /**
     * Derived in updateChartTrend from the unit label text; GetHorizontalSeries and the glucose
     * tooltip use it to choose axis bounds, the bound field and the value format.
     */
    private static boolean isMGDL;

    /**
     * Replaced by a new view on every updateChartTrend call; the old one is removed from the chart
     * frame at the end of that call.
     */
    protected static DataChartView chart;
    protected LegendViewBase legend;

    /**
     * The same list object is cleared and refilled by generateReportDataTrend and given to the
     * axes and series as their data source, so the chart reads whatever it holds at that point.
     */
    ArrayList<DataClass> glucoseResults = new ArrayList<>();
    private Spinner date_range_spinner;
    private Spinner summary_detail_spinner;
    private int paddingMedium = 5;
    private int paddingSmall = 5;
    private int _defaultTransitionInDuration = 1000;


    @Override
    public String getPdfReportName() {
        // Produces the report title followed by the current mode word, for example "<trend title>
        // - <summary word>", so the PDF name follows the static isSummary.
        return String.format("%s - %s", getResources().getString(R.string.trend_report_pdf),
                isSummary ? getResources().getString(R.string.summary) :
                        getResources().getString(R.string.detail));
    }

    @Override
    public String getPdfFileName() {
        // Joins a fixed prefix, the trend word and the mode word, then adds ".pdf", so summary and
        // detail exports get different file names.
        return "TRUE MANAGER AIR - " + String.format("%s %s",
                getResources().getString(R.string.trend_pdf),
                (isSummary ? getResources().getString(R.string.summary) :
                        getResources().getString(R.string.detail))) + ".pdf";
    }

    @Override
    public List<View> getReportView() {
        // Only the view_report panel is exported; before onCreateView has run, rootView is null
        // and the list is empty.
        final List<View> views = new ArrayList<>();
        if (rootView != null) {
            views.add(rootView.findViewById(R.id.view_report));
        }

        return views;
    }

    public TrendFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called, so the
        // help and back items would not appear or respond.
        setHasOptionsMenu(true);
    }

    @Override
    protected void loadData() {
        super.loadData();
        LogUtils.logd(TAG, "firing the loader");

        // restartLoader is used when the loader already exists so the data is queried again with
        // the current filters; initLoader on an existing loader only hands back its last result.
        Loader<Object> loader = getLoaderManager().getLoader(Constants.LoaderId.ENTRIES);
        if (loader != null) {
            getLoaderManager().restartLoader(Constants.LoaderId.ENTRIES, null, this);
        } else {
            getLoaderManager().initLoader(Constants.LoaderId.ENTRIES, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_trend_with_summary, container, false);
        // The cast to AppCompatActivity throws ClassCastException if the host activity is of
        // another type.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_trend_bar);
        ((AppCompatActivity) context).setSupportActionBar(toolbar);
        ((AppCompatActivity) context).getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Set toolbar title
        SpannableString s = new SpannableString(getResources().
                getString(R.string.trend_report));
        // The true flag makes 20 a size in dip, so the title keeps the same physical size on every
        // screen density.
        s.setSpan(new AbsoluteSizeSpan(20, true), 0, s.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((AppCompatActivity) context).getSupportActionBar().setTitle(s);
        // Tapping this icon arrives in onOptionsItemSelected as android.R.id.home, which finishes
        // the activity.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        date_range_spinner = (Spinner) rootView.findViewById(R.id.date_range);
        date_range_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (date_range_spinner != null) {
                    String pre = PrefsUtils.getDateRange(context);
                    // The index of the stored range is taken before the preference is overwritten
                    // below, so a Custom pick can put the spinner back on the previous entry while
                    // the dialog is open.
                    int previousIndex = getIndex(date_range_spinner, pre);
                    String selectedAction = (String) date_range_spinner.getSelectedItem();
                    // The check ignores case and compares against the localized Custom string, so
                    // it matches in every language the resources cover.
                    if (selectedAction.equalsIgnoreCase(getResources().getString(R.string.custom))) {
                        date_range_spinner.setSelection(previousIndex);
                        PrefsUtils.setDateRange(context, selectedAction);
                        DisplayCustomDateRangeDialog();
                    } else {
                        date_range_spinner.setSelection(pos);
                        // Any range other than Custom is saved and applied at once through
                        // setDaysFilter.
                        PrefsUtils.setDateRange(context, selectedAction);
                        LogUtils.logd(TAG, "pre=" + selectedAction);
                        setDaysFilter(selectedAction);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<CharSequence> adapter;
        // When a custom range has been saved, the entries come from
        // CalcUtils.getDateRangeModifiedList instead of the fixed date_range resource array.
        if (PrefsUtils.getCustomDateRange(context) != null) {
            List<String> list = CalcUtils.getDateRangeModifiedList(context);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, list);
            date_range_spinner.setAdapter(arrayAdapter);
        } else {
            adapter = ArrayAdapter.createFromResource(context,
                    R.array.date_range, R.layout.support_simple_spinner_dropdown_item);

            date_range_spinner.setAdapter(adapter);
        }

        if (PrefsUtils.getDateRange(context) != null) {
            // Restores the saved range; getIndex returns 0 when no entry matches, so an unknown
            // saved value selects the first entry.
            int index = getIndex(date_range_spinner, PrefsUtils.getDateRange(context));
            date_range_spinner.setSelection(index);
        }

        TextView sourceSelection = (TextView) rootView.findViewById(R.id.source_view);
        sourceSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSourceSelectionDialog(view).show();
            }
        });


        // getTrendType must return a non-null string, because equalsIgnoreCase is called on it
        // below.
        String trendType = PrefsUtils.getTrendType(context);
        summary_detail_spinner = (Spinner) rootView.findViewById(R.id.trendType);
        int index;
        // Any saved value other than the summary word counts as detail.
        if (trendType.equalsIgnoreCase(getResources().getString(R.string.summary))) {
            isSummary = true;
            index = getIndex(summary_detail_spinner, getResources().getString(R.string.summary));
        } else {
            isSummary = false;
            index = getIndex(summary_detail_spinner, getResources().getString(R.string.detail));
        }
        // Selection is set before the listener below is attached.
        summary_detail_spinner.setSelection(index);
        summary_detail_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String action = summary_detail_spinner.getSelectedItem().toString();
                // Returns early when the picked type is already the stored one, so a selection
                // event for the current type, including one raised when the spinner is laid out,
                // does not relaunch the activity.
                if (action.equalsIgnoreCase(PrefsUtils.getTrendType(context))) {
                    return;
                }
                // The new type is saved before startActivity, so the relaunched fragment reads it
                // in onCreateView and sets isSummary to match.
                getActivity().finish();
                PrefsUtils.setTrendType(context, action);
                Intent intent = new Intent(context, ReportsActivity.class);
                intent.putExtra("fragment", "TrendFragment");
                startActivity(intent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        return rootView;
    }

    @Override
    protected void refreshFragmentChart() {
        // Only delegates to the base class.
        super.refreshFragmentChart();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; if it does not,
            // attaching fails with a ClassCastException that names the activity.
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

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The trend menu items are inflated with the activity's inflater before the base class
        // adds its own.
        MenuInflater mi = context.getMenuInflater();
        mi.inflate(R.menu.trend, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // A transaction is begun for every item, but it is committed only for the help item.
        FragmentManager fragmentManager = context.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (id == R.id.action_help) {
            Locale current = getResources().getConfiguration().locale;
            android.util.Log.e("Loca cuuu",current.getDisplayLanguage() +" "+ current.getDisplayName());
            HelpFragment helpFragment = null;

            // The help page depends on the display name of the current locale's language; only an
            // exact match with this string selects the localized page, and every other locale gets
            // reports.htm.
            if (current.getDisplayLanguage().equals("español")) {
                helpFragment =
                        HelpFragment.newInstance("HelpFragment", "Informes.htm");
            } else
                helpFragment = HelpFragment.newInstance("HelpFragment", "reports.htm");

            helpFragment.setTargetFragment(this, 1);
            // Replacing the container and adding to the back stack lets the back button return to
            // this report from the help page.
            FragmentTransaction transaction = fragmentTransaction.replace(R.id.container, helpFragment);
            transaction.addToBackStack("HelpFragment");
            transaction.commit();
            return true;
        } else if (id == android.R.id.home) {
            // Home closes the whole activity, not only this fragment.
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void generateReportData() {
        super.generateReportData();
        // Keeps the largest daily count so updateChart can size the count axis.
        countAxisMax = generateReportDataTrend(this, mRecords, glucoseResults, isSummary);
    }

    /**
     * Static, so it can be run against any ReportFragment. It fills glucoseResults and returns the
     * count-axis maximum, which is the larger of 12 and the biggest number of readings on one day;
     * in detail mode it always returns 12.
     */
    protected static int generateReportDataTrend(ReportFragment reportFragment, List<DataEntryItem> records, ArrayList<DataClass> glucoseResults, boolean isSummary) {
        int resultsCountMax = 12;
        TreeMap<Date, DataClass> summaryList = new TreeMap<Date, DataClass>();

        // Used only to log event dates in detail mode.
        SimpleDateFormat dt = new SimpleDateFormat("MMM d, yyyy hh:mm aa");
        long dateLong;

        // Cleared first, so calling this more than once does not append duplicate points.
        glucoseResults.clear();
        for (DataEntryItem rec : records) {
            dateLong = rec.getDatetime();

            //If the time zone of user has been changed.
            if (!Utils.getTimezoneOffset().equalsIgnoreCase(rec.getTimezoneOffset())) {

                //Logic to correct the glucose value time.
                TimeZone recordTimeZone = TimeZone.getTimeZone(rec.getTimezoneOffset());

                //Getting the offset of record from the time stamp time.
                int recOffset = recordTimeZone.getOffset(dateLong);
                //Getting the offset of the device's current time zone.
                TimeZone recentTimeZone = TimeZone.getDefault();
                // Both offsets are taken at the reading's own instant, so daylight saving then is
                // counted. For example, a reading saved with a +2h offset, viewed on a device now
                // at +0h, moves by 7,200,000 ms, so it plots at the wall-clock time it was taken.
                // An offset ID TimeZone cannot parse gives GMT.
                int prefOffset = recentTimeZone.getOffset(dateLong);

                //Correcting it by adding the difference.
                dateLong = rec.getDatetime() + (recOffset - prefOffset);
            }

            //Getting the time stamp from the record
            Calendar dateTime = Calendar.getInstance();
            // The calendar uses the device's default time zone, so day boundaries below are
            // device-local days.
            dateTime.setTimeInMillis(dateLong);
            // The plotted value depends on the mode flag, while unboundValue always asks for the
            // true variant; in detail mode the tooltip uses it for Hi/Lo.
            double value = rec.getGlucoseValueAdjusted(isSummary);
            double unboundValue = rec.getGlucoseValueAdjusted(true);
            //Getting date from the calendar instance.
            Date date = dateTime.getTime();

            // In summary mode the time is cut back to midnight, and that date is the TreeMap key,
            // so readings from the same day share one bucket and the days come out in ascending
            // order.
            if (isSummary) {
                // Summary. Results of each day are summed up for the average
                dateTime.set(Calendar.HOUR_OF_DAY, 0);
                dateTime.set(Calendar.MINUTE, 0);
                dateTime.set(Calendar.SECOND, 0);
                dateTime.set(Calendar.MILLISECOND, 0);

                // Adding the time stamp for each date.
                date = dateTime.getTime();

                //Grouping the results by day.
                DataClass dataClass = summaryList.get(date);
                // The first reading of a day creates its bucket with a sum of 0 and stores it
                // under that day.
                if (dataClass == null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    dataClass = new DataClass(cal, 0);
                    dataClass.setValue1(0.0);
                    summaryList.put(date, dataClass);
                }
                // Keeps a running sum and a reading count; for example, readings of 100 and 140
                // leave a sum of 240 and a count of 2. The unbound value copies the sum, so in
                // summary mode it never holds the separate unboundValue.
                dataClass.setValue1(dataClass.value1Double + value);
                dataClass.setValueUnbound1(dataClass.value1Double);
                dataClass.valuesCount++;
            } else {
                // Detail. Each result is bound to timeline
                DataClass dataClass = new DataClass(dateTime, value);
                dataClass.setValueUnbound1(unboundValue);
                glucoseResults.add(dataClass);
                Log.i(TAG, "Event Date:" + dt.format(date));
            }
        }


        // Averages are taken only after all records are summed, walking the days in date order.
        if (isSummary) {
            for (DataClass dataClass : summaryList.values()) {

                //Average all values
                if (dataClass.valuesCount > 0) {

                    // Average = sum of values / count of values
                    dataClass.setValue1(dataClass.value1Double / dataClass.valuesCount);
                    // With the example above, 240 / 2 gives 120, and the unbound value is set to
                    // that average, so the summary tooltip judges Hi/Lo on the daily average.
                    dataClass.setValueUnbound1(dataClass.value1Double);

                    // Offset whole-number mmol/L averages slightly
                    if (reportFragment.prefUnitOfMeasure == UnitOfMeasure.MMOL &&
                            dataClass.value1Double == dataClass.value1Int) {
                        // In mmol/L, an average equal to value1Int, such as 6.0, is stored as
                        // 6.00001.
                        dataClass.setValue1(dataClass.value1Double + 0.00001);
                    }

                    //Adding the avg values to the glucoseResults vector
                    //to create data context for the graph.
                    glucoseResults.add(dataClass);

                    // The count starts at 12, so the count axis spans at least 0 to 12; a day with
                    // 15 readings raises it to 15.
                    if (dataClass.valuesCount > resultsCountMax)
                        resultsCountMax = dataClass.valuesCount;
                }
            }
        }

        return resultsCountMax;
    }

    @Override
    protected void updateChart() {
        super.updateChart();
        // Must run after generateReportData, because it reads glucoseResults and countAxisMax.
        updateChartTrend(this, rootView, glucoseResults, getSelectionStartDate(context), getSelectionEndDate(context), isSummary, countAxisMax, getResources());
    }

    protected static void updateChartTrend(ReportFragment reportFragment, View rootView, ArrayList<DataClass> glucoseResults, Calendar startDate, Calendar endDate, boolean isSummary, int countAxisMax, Resources resources) {
        SimpleDateFormat dt = new SimpleDateFormat("MMM d, yyyy hh:mm aa");
        //Setting the Unit of Measure to the TVs
        TextView chart_uom = (TextView) rootView.findViewById(R.id.chart_uom);
        if (chart_uom != null)
            chart_uom.setText(reportFragment.prefUnitOfMeasure.getLabel());
        else
            chart_uom.setText("");

        // isMGDL is true only when the shown label is exactly "mg/dL"; it has to be set here,
        // before GetHorizontalSeries and the tooltips read it.
        if("mg/dL".contentEquals(chart_uom.getText()))
            isMGDL = true;
        else isMGDL = false;

        TextView chart_count = (TextView) rootView.findViewById(R.id.chart_count);
        // The count text is hidden on this report.
        if (chart_count != null)
            chart_count.setVisibility(View.GONE);

        // Chart
        chart = new DataChartView(reportFragment.context);
        //Setting up the attributes for the graph.
        chart.setHorizontalZoomable(true);
        chart.setVerticalZoomable(true);
        chart.setBackgroundColor(Color.WHITE);

        //Setting up Value axis
        NumericYAxis valueAxis = new NumericYAxis();
        valueAxis.setTitle(reportFragment.prefUnitOfMeasure.getLabel());

        // Date category x axis
        CategoryDateTimeXAxis xAxis = new CategoryDateTimeXAxis();
        xAxis.setTitleVisible(false);
        xAxis.setDateTimeMemberPath("date");
        xAxis.setLabel("date:D");
        xAxis.setLabelAngle(-45d);
        xAxis.setDataSource(glucoseResults);
        xAxis.setOnFormatLabelListener(new OnAxisDateLabelListener());
        // The x-axis label spacing comes from the number of days in the selected range.
        long interval = CalcTrendXAxisInterval(Utils.getDateRangeFromStringValue(reportFragment.context,mDateRange));
        xAxis.setInterval(interval);

        chart.addAxis(xAxis);
        chart.addAxis(valueAxis);

        // Adding the data to the series
        HorizontalAnchoredCategorySeries glucoseResultsSeries =
                GetHorizontalSeries(
                        reportFragment.context, xAxis, valueAxis,
                        LineSeries.class, glucoseResults);

        // Sets the thickness of the trend line drawn for the glucose series.
        glucoseResultsSeries.setTrendLineThickness(1, 0.5);

        ChartToolTipAdapter glucoseResultsToolTip = GlucoseResultsToolTip(reportFragment.context);

        // Summary mode adds a second date axis with hidden labels, fed by the same list and using
        // the same interval, so each count point sits under its daily average; its count axis is
        // drawn in magenta with labels on the right.
        if (isSummary) {

            // Number of readings per day on a second y axis
            NumericYAxis countAxis = new NumericYAxis();
            countAxis.setTitle(resources.getString(R.string.number_of_readings));
            countAxis.setTitleAngle(90);
            countAxis.setTitleTextColor(Brushes.GetBrush(Color.MAGENTA));
            countAxis.setLabelLocation(AxisLabelsLocation.OUTSIDE_RIGHT);
            countAxis.setLabelTextColor(Brushes.GetBrush(Color.MAGENTA));

            CategoryDateTimeXAxis dateAxis = new CategoryDateTimeXAxis();
            dateAxis.setDateTimeMemberPath("date");
            dateAxis.setLabel("date:D");
            dateAxis.setLabelsVisible(false);
            dateAxis.setDataSource(glucoseResults);
            dateAxis.setInterval(interval);

            chart.addAxis(dateAxis);
            chart.addAxis(countAxis);

            HorizontalAnchoredCategorySeries numberOfResultsSeries =
                    GetSummarySeries(
                            reportFragment.context, dateAxis, countAxis,
                            PointSeries.class, glucoseResults, countAxisMax);

            ChartToolTipAdapter numberOfResultsToolTip = numberOfResultsToolTip(reportFragment.context, resources);

            // The count series goes into the chart before the glucose and target series.
            numberOfResultsSeries.setName("Results");
            chart.addSeries(numberOfResultsSeries);
            numberOfResultsSeries.setToolTip(numberOfResultsToolTip);

        }

        // The target range series comes from the shared ReportFragment helper.
        HorizontalStackedSeriesBase target = getTargetRangeSeries(reportFragment.context, chart);

        // Glucose results series tooltip
        glucoseResultsSeries.setToolTip(glucoseResultsToolTip);

        chart.addSeries(glucoseResultsSeries);
        chart.addSeries(target);

        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.chart_frame);

        // If the layout has no chart_frame, the chart is built but never shown.
        if(frameLayout != null) {
            frameLayout.removeAllViews();
            frameLayout.addView(chart);
        }
    }


    // X axis label interval for the given number of days in the date range.
    private static long CalcTrendXAxisInterval(int days) {
        // 86,400,000 ms fits in an int, so the product does not overflow before it is widened to
        // long.
        long oneDay = 24 * 60 * 60 * 1000;
        switch (days) {
            case 7:
                return oneDay;
            case 14:
                return 2 * oneDay;
            case 30:
                return 4 * oneDay;
            case 60:
                return 8 * oneDay;
            case 90:
            case 120:
                return 16 * oneDay;
            default:
                // Any other range longer than 10 days uses ceil(days / 10) days per label: 45 days
                // gives (45 + 9) / 10 = 5 days, and 100 days gives 10 days. A range of 10 days or
                // fewer uses one day.
                if (days > 10) {
                    return ((days + 9) / 10) * oneDay;
                }
                return oneDay;
        }
    }

    /**
     * Builds the per-day reading-count series for summary mode. The series class is created by
     * reflection and must have a public no-argument constructor; if that fails, the method returns
     * null.
     */
    private static HorizontalAnchoredCategorySeries GetSummarySeries(Context context, CategoryDateTimeXAxis xAxis, NumericYAxis yAxis, Class<?> seriesClass, List<?> dataSource, int countAxisMax) {
        HorizontalAnchoredCategorySeries countPointSeries;
        // create new series
        try {
            countPointSeries = (HorizontalAnchoredCategorySeries) seriesClass.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        // sync axes
        countPointSeries.setXAxis(xAxis);
        countPointSeries.setYAxis(yAxis);
        // The count x-axis always spans the full selection, matching the glucose axis when data
        // exists.
        xAxis.setMinimumValue(getSelectionStartDate(context));
        xAxis.setMaximumValue(getSelectionEndDate(context));

        // The count axis runs from 0 to the largest single-day count from generateReportDataTrend,
        // and at least to 12.
        yAxis.setMaximumValue(countAxisMax);
        yAxis.setMinimumValue(0);
        // A zero-thickness white major stroke keeps the count axis from drawing a second set of
        // grid lines over the glucose grid.
        yAxis.setMajorStrokeThickness(0);
        yAxis.setMajorStroke(Brushes.White);


        // bind to data source
        countPointSeries.setValueMemberPath("valuesCount");
        // The value member path above binds by field name, so renaming valuesCount in DataClass
        // breaks this series without a compile error.
        countPointSeries.setMarkerType(MarkerType.DIAMOND);
        countPointSeries.setMarkerBrush(Brushes.GetBrush(Color.MAGENTA));

        countPointSeries.setDataSource(dataSource);
        countPointSeries.setIsTransitionInEnabled(true);

        countPointSeries.setThickness(1,2);

        return countPointSeries;
    }

    private static ChartToolTipAdapter numberOfResultsToolTip(Context context, Resources res) {
        return new ChartToolTipAdapter(context) {
            @Override
            public View getView(ChartDataContext dataContext, View view, CustomContentUpdateInfo info) {
                // A null view means a new panel with a date label and a count label is built.
                // Otherwise the old panel is reused and its labels are read back as children 0 and
                // 1, which relies on the order they were added in.
                LinearLayout toolTipPanel = (LinearLayout) view;
                TextView dateLabel, countLabel;
                String date = null, count = null;


                if (toolTipPanel == null) {
                    toolTipPanel = new LinearLayout(context);
                    toolTipPanel.setBackgroundColor(Color.BLACK);
                    toolTipPanel.setOrientation(LinearLayout.VERTICAL);

                    dateLabel = new TextView(getContext());
                    dateLabel.setPadding(4, 4, 4, 4);
                    dateLabel.setTextColor(Color.CYAN);
                    dateLabel.setGravity(Gravity.CENTER_HORIZONTAL);

                    countLabel = new TextView(getContext());
                    countLabel.setPadding(4, 4, 4, 4);
                    countLabel.setTextColor(Color.WHITE);
                    countLabel.setGravity(Gravity.CENTER_HORIZONTAL);

                    toolTipPanel.addView(dateLabel);
                    toolTipPanel.addView(countLabel);
                } else {
                    // retrieve the labels from the existing Tooltip Layout
                    dateLabel = (TextView) toolTipPanel.getChildAt(0);
                    countLabel = (TextView) toolTipPanel.getChildAt(1);

                }


                // When the chart gives no item, the panel is returned with its previous text.
                DataClass dataItem = (DataClass) dataContext.getItem();

                if (dataItem != null) {
                    SimpleDateFormat dt = new SimpleDateFormat("EEEE, MMM d, yyyy");
                    date = dt.format(dataItem.reportDate);
                    int numOfResultsInt = dataItem.valuesCount;
                    // Shows the day's reading count followed by the localized suffix, for example
                    // "5 " plus that label.
                    count = Integer.toString(numOfResultsInt) + " " + res.getString(R.string.label_tooltip_number_results);

                    // Both strings are always set by this point, so these fallbacks never apply
                    // here.
                    if (date == null)
                        date = "NaN";

                    if (count == null)
                        count = "NaN";

                    dateLabel.setText(date);
                    countLabel.setText(count);
                }

                return toolTipPanel;
            }

        };
    }

    // Tooltip for the glucose results series
    private static ChartToolTipAdapter GlucoseResultsToolTip(Context context) {
        // The layout depends on the static isSummary at the time getView runs. Detail panels hold
        // a date label at index 0 and a value label at index 1; summary panels hold only the value
        // label, at index 0.
        return new ChartToolTipAdapter(context) {
            @Override
            public View getView(ChartDataContext dataContext, View view, CustomContentUpdateInfo info) {
                LinearLayout toolTipPanel = (LinearLayout) view;
                TextView dateLabel, countLabel;
                String datetime = null, text = null;


                if (toolTipPanel == null) {
                    toolTipPanel = new LinearLayout(context);
                    toolTipPanel.setBackgroundColor(Color.BLACK);
                    toolTipPanel.setOrientation(LinearLayout.VERTICAL);

                    dateLabel = new TextView(getContext());
                    dateLabel.setPadding(4, 4, 4, 4);
                    dateLabel.setTextColor(Color.CYAN);
                    dateLabel.setGravity(Gravity.CENTER_HORIZONTAL);

                    if (!isSummary) {
                        toolTipPanel.addView(dateLabel);
                    }

                    countLabel = new TextView(getContext());
                    countLabel.setPadding(4, 4, 4, 4);
                    countLabel.setTextColor(Color.WHITE);
                    countLabel.setGravity(Gravity.CENTER_HORIZONTAL);

                    toolTipPanel.addView(countLabel);

                } else if (!isSummary) {
                    // retrieve the labels from the existing Tooltip Layout
                    dateLabel = (TextView) toolTipPanel.getChildAt(0);
                    countLabel = (TextView) toolTipPanel.getChildAt(1);

                } else {
                    // In summary mode the date label is a throwaway view that is never added or
                    // shown; only the value label at index 0 is updated.
                    dateLabel = new TextView(getContext());
                    countLabel = (TextView) toolTipPanel.getChildAt(0);

                }


                DataClass dataItem = (DataClass) dataContext.getItem();

                //The tooltip date format follows the 24-hour time setting.
                SimpleDateFormat simpledate;
                if (dataItem != null) {
                    // Config.IS_24_HOUR_TIME chooses between a 24-hour and an am/pm format.
                    if (Config.IS_24_HOUR_TIME)
                        simpledate = new SimpleDateFormat("EEEE, MMM d, yyyy HH:mm");
                    else
                        simpledate = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aa");
                    if (!isSummary)
                        datetime = simpledate.format(dataItem.reportDate);

                    // mg/dL values are shown as whole numbers. The unbound value decides the Hi or
                    // Lo text, and the Lo check runs last, so it wins if both limits match.
                    if (isMGDL) {
                        int glucoseVal = dataItem.value1Int;
                        text = Integer.toString(glucoseVal) + " mg/dL";

                        // Unbounded glucose result decides Hi / Lo
                        double unboundValue = dataItem.value1IntUnbound;
                        if (unboundValue >= Constants.MGDL_UPPER_BOUND_STATISTICS) {
                            text = "Hi";
                        }
                        if (unboundValue <= Constants.MGDL_LOWER_BOUND_STATISTICS) {
                            text = "Lo";
                        }
                    } else {
                        double glucoseVal = dataItem.value1Double;

                        // The "#.0" pattern always keeps one decimal: 6.00001 shows as "6.0", 5.56
                        // as "5.6", and 0.5 as ".5" because the integer digit is optional.
                        DecimalFormat oneDForm = new DecimalFormat("#.0");
                        text = oneDForm.format(glucoseVal) + " mmol/L";
                        // Unbounded glucose result decides Hi / Lo
                        double unboundValue = dataItem.value1DoubleUnbound;
                        if (unboundValue >= Constants.MMOL_UPPER_BOUND_STATISTICS) {
                            text = "Hi";
                        }
                        if (unboundValue <= Constants.MMOL_LOWER_BOUND_STATISTICS) {
                            text = "Lo";
                        }
                    }

                    if (datetime == null)
                        datetime = "NaN";

                    if (text == null)
                        text = "NaN";

                    if (!isSummary)
                        dateLabel.setText(datetime);
                    countLabel.setText(text);
                }

                return toolTipPanel;
            }

        };
    }

    /**
     * Builds the glucose series and sets both axis ranges. When the data source is empty, the
     * x-axis minimum and maximum are both the selection start, so it collapses to a single point;
     * otherwise it spans the selection. Reflection failure returns null.
     */
    private static HorizontalAnchoredCategorySeries GetHorizontalSeries(Context context, CategoryDateTimeXAxis xAxis, NumericYAxis yAxis, Class<?> seriesClass, List<?> dataSource) {
        HorizontalAnchoredCategorySeries series;

        try {
            series = (HorizontalAnchoredCategorySeries) seriesClass.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        series.setXAxis(xAxis);
        series.setYAxis(yAxis);

        if(dataSource.isEmpty()) {
            xAxis.setMinimumValue(getSelectionStartDate(context));
            xAxis.setMaximumValue(getSelectionStartDate(context));
        } else {
            xAxis.setMinimumValue(getSelectionStartDate(context));
            xAxis.setMaximumValue(getSelectionEndDate(context));
        }

        // Depends on isMGDL having been set in updateChartTrend before this call; it chooses the
        // y-axis bounds from Config and the field the series plots.
        if (isMGDL) {
            yAxis.setMaximumValue(Config.MAX_Y_AXIS_MG_DL);
            yAxis.setMinimumValue(Config.MIN_Y_AXIS_MG_DL);
            // Member paths bind by DataClass field name, so renaming value1Int or value1Double
            // breaks the series without a compile error.
            series.setValueMemberPath("value1Int");
        } else {
            yAxis.setMaximumValue(Config.MAX_Y_AXIS_MMOL_L);
            yAxis.setMinimumValue(Config.MIN_Y_AXIS_MMOL_L);
            series.setValueMemberPath("value1Double");
        }
        series.setMarkerType(MarkerType.CIRCLE);
        series.setMarkerBrush(Brushes.Black);
        series.setDataSource(dataSource);
        series.setIsTransitionInEnabled(true);
        series.setThickness(1,2);

        return series;
    }


    /**
     * Relaunches ReportsActivity on this report without changing any preference; the new instance
     * reads the stored trend type again.
     */
    public void changeTrendType() {
        getActivity().finish();
        Intent intent = new Intent(context, ReportsActivity.class);
        intent.putExtra("fragment", "TrendFragment");
        startActivity(intent);
    }

    /**
     * Compares entries ignoring case and returns the last matching position, or 0 when nothing
     * matches or the spinner is empty.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public String getReportStringId() {
        // The same identifier is passed as the fragment extra when ReportsActivity is relaunched.
        return "TrendFragment";
    }

    /**
     * Supplies a plain LegendView built on the current context.
     */
    protected LegendViewBase createLegend() {
        return new LegendView(context);
    }

}
