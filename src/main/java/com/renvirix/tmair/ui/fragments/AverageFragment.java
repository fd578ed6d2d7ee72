/*
 * Builds an average glucose report made of three column series: all readings, pre-meal readings
 * and post-meal readings, each averaged over trailing windows of 7, 14, 30, 60, 90 and 120 days.
 * The inherited report flow calls loadData to start the entries loader, then generateReportData to
 * turn mRecords into the three summary lists, then updateChart to rebuild the chart from those
 * lists. The chart and legend are held in static fields and replaced on every chart update, so all
 * instances share the latest pair. initReport must run before the data is generated, because it
 * sets the static label format the window labels are built from.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvotor.controls.CategoryXAxis;
import com.lorvotor.controls.ChartDataContext;
import com.lorvotor.controls.ChartToolTipAdapter;
import com.lorvotor.controls.ColumnSeries;
import com.lorvotor.controls.CustomContentUpdateInfo;
import com.lorvotor.controls.DataChartView;
import com.lorvotor.controls.HorizontalAnchoredCategorySeries;
import com.lorvotor.controls.HorizontalStackedSeriesBase;
import com.lorvotor.controls.LegendView;
import com.lorvotor.controls.LegendViewBase;
import com.lorvotor.controls.NumericYAxis;
import com.lorvotor.graphics.Brush;
import com.lorvotor.graphics.SolidColorBrush;
import com.renvirix.tmair.Config;
import com.renvirix.tmair.Model.Brushes;
import com.renvirix.tmair.Model.DataClass;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.utils.CalcUtils;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activities that contain this fragment must implement the
 * {@link AverageFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class AverageFragment extends ReportFragment {
    private static final String TAG = "AverageFragment";

    private OnFragmentInteractionListener mListener;
    /**
     * One list per plotted series (all, pre-meal, post-meal); generateReportDataAverage clears and
     * refills each with exactly six entries, one per day window, in the same order.
     */
    ArrayList<DataClass> summaryResults = new ArrayList<DataClass>();
    ArrayList<DataClass> summaryResultsPre = new ArrayList<DataClass>();
    ArrayList<DataClass> summaryResultsPost = new ArrayList<DataClass>();

    private int orientation;
    private Spinner date_range_spinner;


    /**
     * Static, so this is replaced by the newest chart on each updateChartAverage call and is
     * shared by every instance.
     */
    protected static DataChartView chart;
    protected static LegendViewBase legend;

    private static int paddingMedium = 5;
    private static int paddingSmall = 5;
    /**
     * Both statics keep their built-in defaults until initReport copies the localized strings over
     * them.
     */
    public static String sAllValues = "All";
    /**
     * Must contain one integer placeholder, because it is formatted with the window length; with
     * the default, 7 gives "7 day".
     */
    private static String sHorizontalFormat = "%d day";


    /**
     * Runs from onCreate, which comes before any data generation, so the window labels use the
     * localized text and not the default.
     */
    public static void initReport(Resources res) {
        sHorizontalFormat = res.getString(R.string.x_day);
        sAllValues = res.getString(R.string.label_all);
    }

    public AverageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        initReport(getResources());
    }

    /**
     * Both orientations inflate the same layout; the orientation is read in onCreateView just
     * before this is called.
     */
    private View initContent(LayoutInflater inflater, ViewGroup container) {
        View view;
        if(orientation==Configuration.ORIENTATION_PORTRAIT)
        {
           view=inflater.inflate(R.layout.fragment_average, container,  false);
        }
        else
        {
           view=inflater.inflate(R.layout.fragment_average, container,  false);

        }
        return view;
    }

    @Override
    public String getPdfReportName() {
        return getResources().getString(R.string.average_report_pdf);
    }

    @Override
    public String getPdfFileName() {
        // sBackupDateFormat comes from the superclass; the formatted date is uppercased, giving a
        // name such as "TRUE MANAGER AIR - <report name> <DATE>.PDF".
        final String date = sBackupDateFormat.format(new Date(System.currentTimeMillis()));
        StringBuffer buff = new StringBuffer("TRUE MANAGER AIR - ")
                .append(getResources().getString(R.string.file_average_report))
                .append(" ").append(date.toUpperCase()).append(".PDF");

        return buff.toString();
    }


    @Override
    public List<View> getReportView() {
        List<View> views = new ArrayList<>();
        // Before onCreateView has run, rootView is null and an empty list is returned, so callers
        // must cope with having no views to print.
        if(rootView != null) {
            views.add(rootView.findViewById(R.id.view_report));
        }
        return views;
    }

    @Override
    protected void loadData() {
        super.loadData();

        LogUtils.logd(TAG, "firing the loader");
        // If a loader with this id already exists it is restarted so the entries are queried
        // again; otherwise one is created, with this fragment as its callbacks.
        Loader loader = getLoaderManager().getLoader(Constants.LoaderId.ENTRIES);
        if(loader != null) {
            getLoaderManager().restartLoader(Constants.LoaderId.ENTRIES, null, this);
        } else {
            getLoaderManager().initLoader(Constants.LoaderId.ENTRIES, null, this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored so initContent can pick the layout for the current orientation.
        orientation = getResources().getConfiguration().orientation;
        rootView=initContent(inflater,container);
        // context is cast to AppCompatActivity, so the host must be one, or these calls throw
        // ClassCastException.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_average_bar);
        ((AppCompatActivity)context).setSupportActionBar(toolbar);
        ((AppCompatActivity)context).getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Spannable text= new SpannableString(getResources().getString(R.string.average_report));
        // The size flag makes 20 a density-independent size, applied across the whole title.
        text.setSpan(new AbsoluteSizeSpan(20, true), 0, text.length(), android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((AppCompatActivity)context).getSupportActionBar().setTitle(text);

        ///Set the Back button
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        date_range_spinner = (Spinner) rootView.findViewById(R.id.date_range);
        // When a custom date range is saved, the spinner shows a list built from it; otherwise it
        // shows the fixed date_range array.
        if(PrefsUtils.getCustomDateRange(context)!=null)
        {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,
                    R.layout.support_simple_spinner_dropdown_item, CalcUtils.getDateRangeModifiedList(context));
            date_range_spinner.setAdapter(spinnerArrayAdapter);
        }else{
            ArrayAdapter<CharSequence> ad = ArrayAdapter.createFromResource(context, R.array.date_range, R.layout.support_simple_spinner_dropdown_item);
            date_range_spinner.setAdapter(ad);
        }
        TextView source_filter = (TextView) rootView.findViewById(R.id.source_view);
        source_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSourceSelectionDialog(v).show();
            }
        });

        List<String> selectedSources = PrefsUtils.getSelectedSources(context);
        // The sources inherited from the superclass are only replaced when the saved selection
        // holds at least one entry.
        if(!selectedSources.isEmpty()) mMeterSource = selectedSources;

        // The inherited day filter is set to the largest window, so the loaded records can cover
        // the 120-day average.
        super.setDaysFilter("120 days");
        return rootView;
    }
    @Override
    protected void generateReportData() {
        super.generateReportData();
        // Runs after the superclass has prepared mRecords, and fills the three summary lists that
        // updateChart reads next.
        generateReportDataAverage(mRecords, summaryResults, summaryResultsPre, summaryResultsPost);
    }

    /**
     * Averages can only be added for every window in one pass because the windows are nested: a
     * record counts toward each window whose cutoff it is at or after. The three output lists are
     * cleared first, so calling this again replaces rather than appends.
     */
    protected static void generateReportDataAverage(List<DataEntryItem> records, ArrayList<DataClass> summaryResults, ArrayList<DataClass> summaryResultsPre, ArrayList<DataClass> summaryResultsPost) {
        // Window lengths in days; their order fixes the order of the chart categories.
        int x_values[] = {7, 14, 30, 60, 90, 120};
        int iLength = x_values.length;

        summaryResults.clear();
        summaryResultsPre.clear();
        summaryResultsPost.clear();

        double[] y_values = new double[iLength];
        int[] count = new int[iLength];
        double[] y_values_pre = new double[iLength];
        int[] count_pre = new int[iLength];
        double[] y_values_post = new double[iLength];
        int[] count_post = new int[iLength];

        long[] x_date = new long[iLength];

        for (int i = 0; i < iLength; i++) {
            // One cutoff time per window, found by passing the window length to
            // Utils.getXDaysFromToday; records at or after a cutoff belong to that window.
            x_date[i] = Utils.getXDaysFromToday(x_values[i]);
            y_values[i] = 0;
            count[i] = 0;
            y_values_pre[i] = 0;
            count_pre[i] = 0;
            y_values_post[i] = 0;
            count_post[i] = 0;
        }

        // Records dated after this end-of-today time are skipped, so future entries never enter
        // any average.
        long timeNow = Utils.getEndDateFromToday();
        for (DataEntryItem item : records) {
            long dtLong = item.getDatetime();
            if (dtLong > timeNow) //Discard the future values
                continue;

            boolean isPreMealTag = false;
            boolean isPostMealTag = false;
            String strUserTag = item.getUserTags();
            if (strUserTag != null) {
                // User tags are a comma list matched token by token, ignoring case but not
                // surrounding spaces, so "premeal,x" matches but "x, PREMEAL" does not. A record
                // can carry both tags and is then counted in both the pre and post sums.
                String[] tagArray = strUserTag.split(",");
                if (tagArray.length > 0) {
                    for (String t : tagArray) {
                        if ("PREMEAL".equalsIgnoreCase(t)) {
                            isPreMealTag = true;
                        }
                        if ("POSTMEAL".equalsIgnoreCase(t)) {
                            isPostMealTag = true;
                        }
                    }
                }
            }
            //Read the item tag as well
            String tag = item.getTags();
            // The single item tag is checked as a whole string and can only set the flags to true,
            // never clear one already set from the user tags.
            if (tag != null) {
                if ("PREMEAL".equalsIgnoreCase(tag)) isPreMealTag = true;
                if ("POSTMEAL".equalsIgnoreCase(tag)) isPostMealTag = true;
            }

            for (int i = 0; i < iLength; i++) {

                // Example: a record at or after the 30-day cutoff but before the 14-day one adds
                // its adjusted value to the 30, 60, 90 and 120 sums and leaves the 7 and 14 sums
                // alone.
                if (dtLong >= x_date[i]) {
                    y_values[i] += item.getGlucoseValueAdjusted(true);
                    count[i]++;

                    if (isPreMealTag) {
                        y_values_pre[i] += item.getGlucoseValueAdjusted(true);
                        count_pre[i]++;
                    }

                    if (isPostMealTag) {
                        y_values_post[i] += item.getGlucoseValueAdjusted(true);
                        count_post[i]++;
                    }
                }
            }
        }

        for (int i = 0; i < iLength; i++) {
            String strXLabel = String.format(sHorizontalFormat, x_values[i]);
            // An empty window yields 0 rather than dividing by zero; for example readings 5.2 and
            // 6.8 in a window give (5.2+6.8)/2 = 6.0.
            double dAverage = (count[i] == 0) ? 0 : (y_values[i]/(double) count[i]);
            double dAverage_Pre = (count_pre[i] == 0) ? 0 : (y_values_pre[i]/(double) count_pre[i]);
            double dAverage_Post = (count_post[i] == 0) ? 0 : (y_values_post[i]/(double) count_post[i]);

            summaryResults.add(new DataClass(strXLabel, dAverage));
            summaryResultsPre.add(new DataClass(strXLabel, dAverage_Pre));
            summaryResultsPost.add(new DataClass(strXLabel, dAverage_Post));
        }

    }

    @Override
    protected void updateChart() {
        super.updateChart();
        // Reads the lists filled by generateReportData, so it must run after that method to show
        // current data.
        updateChartAverage(this, rootView, summaryResults, summaryResultsPre, summaryResultsPost, getResources());
    }
    protected static void updateChartAverage(final ReportFragment parent, View rootView, ArrayList<DataClass> summaryResults, ArrayList<DataClass> summaryResultsPre, ArrayList<DataClass> summaryResultsPost, Resources resources) {
        // A new chart is built each time and stored in the static field; the old one is discarded
        // when the chart frame is cleared below.
        chart = new DataChartView(parent.context);
        chart.setHorizontalZoomable(true);
        chart.setVerticalZoomable(true);
        chart.setBackgroundColor(Color.WHITE);
        TextView tView = (TextView) rootView.findViewById(R.id.chart_uom);
        // The unit label is written before the axis bounds are chosen, because the check below
        // reads the text back from this view.
        if(tView != null) tView.setText(parent.prefUnitOfMeasure.getLabel());

        CategoryXAxis xAxis = new CategoryXAxis();
        NumericYAxis yAxis = new NumericYAxis();

        //Map the title
        xAxis.setDataSource(summaryResults);
        xAxis.setLabel("category");
        xAxis.setLabelAngle(45);
        // Any unit label other than exactly "mg/dL" gets the mmol/L axis bounds.
        if("mg/dL".contentEquals(tView.getText()))
        {
            yAxis.setMaximumValue(Config.MAX_Y_AXIS_MG_DL);
            yAxis.setMinimumValue(Config.MIN_Y_AXIS_MG_DL);
        }else{
            yAxis.setMaximumValue(Config.MAX_Y_AXIS_MMOL_L);
            yAxis.setMinimumValue(Config.MIN_Y_AXIS_MMOL_L);
        }

        chart.addAxis(xAxis);
        chart.addAxis(yAxis);


        // The outline and fill keys are the same for each series, so each series has one color for
        // both.
        HorizontalAnchoredCategorySeries series_main_HS = GetHorizontalStackedSeriesBase(xAxis, yAxis, summaryResults, resources.getString(R.string.label_all), REPORT_AVG_ALL, REPORT_AVG_ALL);
        HorizontalAnchoredCategorySeries series_pre_HS = GetHorizontalStackedSeriesBase(xAxis, yAxis, summaryResultsPre, resources.getString(R.string.pre_meal), REPORT_AVG_PRE, REPORT_AVG_PRE);
        HorizontalAnchoredCategorySeries series_post_HS = GetHorizontalStackedSeriesBase(xAxis, yAxis, summaryResultsPost, resources.getString(R.string.post_meal), REPORT_AVG_POST, REPORT_AVG_POST);

        // The target range band gets its own series, added to the chart first and hidden from the
        // legend below.
        HorizontalStackedSeriesBase series_target_range = getTargetRangeSeries(parent.context, chart);

        // Tooltip for the all-readings series: two stacked rows, the category label on top and the
        // value below it next to a swatch in the series color.
        ChartToolTipAdapter toolTipAdapter = new ChartToolTipAdapter(parent.context) {
            @Override
            public View getView(ChartDataContext dataContext, View view, CustomContentUpdateInfo customContentUpdateInfo) {

                LinearLayout layout = (LinearLayout) view;
                TextView labelView;
                TextView valueView;

                // A null view means no view is being reused, so the rows are built here; the else
                // branch relies on this exact child order, with each row's text view at index 1.
                if (layout == null) {
                    LinearLayout vertical_layout = new LinearLayout(parent.context);
                    layout = vertical_layout;
                    vertical_layout.setOrientation(LinearLayout.VERTICAL);
                    vertical_layout.setBackgroundColor(Color.BLACK);

                    LinearLayout h_layouth = new LinearLayout(vertical_layout.getContext());
                    h_layouth.setOrientation(LinearLayout.HORIZONTAL);
                    h_layouth.setBackgroundColor(Color.BLACK);

                    LinearLayout h_layoutv = new LinearLayout(vertical_layout.getContext());
                    h_layoutv.setOrientation(LinearLayout.HORIZONTAL);
                    h_layoutv.setBackgroundColor(Color.BLACK);


                    labelView = new TextView(parent.context);
                    labelView.setPadding(4, 4, 4, 4);
                    labelView.setTextColor(Color.CYAN);
                    labelView.setGravity(Gravity.CENTER_HORIZONTAL);


                    valueView = new TextView(parent.context);
                    valueView.setPadding(4, 4, 4, 4);
                    valueView.setTextColor(Color.WHITE);
                    valueView.setGravity(Gravity.CENTER_HORIZONTAL);


                    GradientDrawable shape = new GradientDrawable();
                    // The swatch color is read only when the view is built; a reused view keeps
                    // the color it was first given, falling back to black for brushes that are not
                    // solid.
                    Brush brush = dataContext.getSeries().getActualBrush();
                    int color = Color.BLACK;
                    if (brush != null && brush instanceof SolidColorBrush) {
                        color = ((SolidColorBrush) brush).getColor();
                    }
                    shape.setColor(color);

                    FrameLayout legendlayout = new FrameLayout(parent.context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
                    lp.gravity=Gravity.CENTER_VERTICAL;
                    legendlayout.setPadding(4, 4, 4, 4);
                    legendlayout.setLayoutParams(lp);
                    legendlayout.setBackground(shape);

                    GradientDrawable shapelabel = new GradientDrawable();
                    dataContext.getSeries().getActualBrush();

                    int colorbl = Color.BLACK;
                    shapelabel.setColor(colorbl);


                    FrameLayout legendlayoutlabel = new FrameLayout(parent.context);
                    LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(30, 30);
                    lpl.gravity=Gravity.CENTER_VERTICAL;
                    legendlayoutlabel.setPadding(4, 4, 4, 4);
                    legendlayoutlabel.setLayoutParams(lpl);
                    legendlayout.setBackground(shape);
                    legendlayoutlabel.setBackground(shapelabel);

                    //Add the elements to the layout
                    vertical_layout.addView(h_layouth);
                    vertical_layout.addView(h_layoutv);
                    h_layouth.addView(legendlayoutlabel);
                    h_layouth.addView(labelView);
                    h_layoutv.addView(legendlayout);
                    h_layoutv.addView(valueView);

                } else {
                    // Row 0 holds the category label and row 1 holds the value, each text view at
                    // index 1 after its swatch.
                    LinearLayout h_layoutHolder = (LinearLayout) layout.getChildAt(0);
                    labelView = (TextView) h_layoutHolder.getChildAt(1);

                    LinearLayout h_layoutValue = (LinearLayout) layout.getChildAt(1);
                    valueView = (TextView) h_layoutValue.getChildAt(1);

                }

                DataClass dItem = (DataClass) dataContext.getItem();
                if (dItem != null) {
                    String title = dItem.category;

                    String value = "--";
                    // In mg/dL the whole-number value is shown with its unit; values at or above
                    // the upper bound show "Hi", at or below the lower bound "Lo", and zero,
                    // tested last, shows "--" over either.
                    if("mg/dL".equals(parent.prefUnitOfMeasure.getLabel())) {
                        value = Integer.toString(dItem.value1Int) + " " + parent.prefUnitOfMeasure.getLabel();
                        if (dItem.value1Int >= Constants.MGDL_UPPER_BOUND_STATISTICS) {
                            value = "Hi";
                        }
                        if (dItem.value1Int <= Constants.MGDL_LOWER_BOUND_STATISTICS) {
                            value = "Lo";
                        }
                        if (dItem.value1Int == 0) {
                            value = "--";
                        }
                    }else{
                        // With the "#.0" pattern, 6 prints as "6.0" and 0.5 as ".5", since no
                        // leading zero is forced.
                        DecimalFormat formatter = new DecimalFormat("#.0");
                        value = formatter.format(dItem.value1Double) +" "+ parent.prefUnitOfMeasure.getLabel();
                        if (dItem.value1Double >= Constants.MMOL_UPPER_BOUND_STATISTICS) {
                            value = "Hi";
                        }
                        if (dItem.value1Double <= Constants.MMOL_LOWER_BOUND_STATISTICS) {
                            value = "Lo";
                        }
                        if (dItem.value1Double == 0) {
                            value = "--";
                        }
                    }

                    // value is always assigned a non-null string above, so this and the title
                    // check only guard against a null category.
                    if (value == null) value = "NaN";
                    if (title == null) title = "NaN";


                    labelView.setText(title);
                    valueView.setText(value);
                }

                return layout;
            }
        };

        // Tooltip shared by the pre-meal and post-meal series: one horizontal row holding a swatch
        // and the formatted value, with no category label.
        ChartToolTipAdapter toolTipAdapter_pre = new ChartToolTipAdapter(parent.context) {
            @Override
            public View getView(ChartDataContext dataContext, View view, CustomContentUpdateInfo customContentUpdateInfo) {

                LinearLayout layout = (LinearLayout) view;
                TextView labelView;

                // A new LinearLayout is horizontal by default, so the swatch sits to the left of
                // the text, which the else branch finds at child index 1.
                if (layout == null) {
                    LinearLayout vertical_layout = new LinearLayout(parent.context);
                    layout = vertical_layout;
                    vertical_layout.setBackgroundColor(Color.BLACK);


                    labelView = new TextView(parent.context);
                    labelView.setPadding(4, 4, 4, 4);
                    labelView.setTextColor(Color.WHITE);


                    GradientDrawable shape = new GradientDrawable();
                    Brush brush = dataContext.getSeries().getActualBrush();
                    // Here non-solid brushes fall back to a white swatch, not black as in the main
                    // tooltip.
                    int color = Color.WHITE;
                    if (brush != null && brush instanceof SolidColorBrush) {
                        color = ((SolidColorBrush) brush).getColor();
                    }
                    shape.setColor(color);

                    FrameLayout legendlayout = new FrameLayout(parent.context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
                    lp.gravity=Gravity.CENTER_VERTICAL;
                    legendlayout.setPadding(4, 4, 4, 4);
                    legendlayout.setLayoutParams(lp);
                    legendlayout.setBackground(shape);

                    //Add the elements to the layout
                    vertical_layout.addView(legendlayout);
                    vertical_layout.addView(labelView);

                } else {
                    labelView = (TextView) layout.getChildAt(1);

                }

                DataClass dItem = (DataClass) dataContext.getItem();
                if (dItem != null) {

                    String value = "--";
                    // Same Hi, Lo and "--" rules as the main tooltip, with zero checked last so an
                    // empty window always shows "--".
                    if("mg/dL".equals(parent.prefUnitOfMeasure.getLabel())) {
                        value = Integer.toString(dItem.value1Int) + " " + parent.prefUnitOfMeasure.getLabel();
                        if (dItem.value1Int >= Constants.MGDL_UPPER_BOUND_STATISTICS) {
                            value = "Hi";
                        }
                        if (dItem.value1Int <= Constants.MGDL_LOWER_BOUND_STATISTICS) {
                            value = "Lo";
                        }
                        if (dItem.value1Int == 0) {
                            value = "--";
                        }
                    }else{
                        DecimalFormat formatter = new DecimalFormat("#.0");
                        value = formatter.format(dItem.value1Double) +" "+ parent.prefUnitOfMeasure.getLabel();
                        if (dItem.value1Double >= Constants.MMOL_UPPER_BOUND_STATISTICS) {
                            value = "Hi";
                        }
                        if (dItem.value1Double <= Constants.MMOL_LOWER_BOUND_STATISTICS) {
                            value = "Lo";
                        }
                        if (dItem.value1Double == 0) {
                            value = "--";
                        }
                    }

                    if (value == null) value = "NaN";


                    labelView.setText(value);
                }

                return layout;
            }
        };

        series_main_HS.setToolTip(toolTipAdapter);
        series_pre_HS.setToolTip(toolTipAdapter_pre);
        series_post_HS.setToolTip(toolTipAdapter_pre);

        chart.animate();

        FrameLayout.LayoutParams main_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The 75-pixel left margin shifts the legend right of the chart's left edge inside the
        // frame.
        main_params.leftMargin=75;

        legend = new LegendView(parent.context);
        legend.setIsHorizontal(true);
        legend.setPadding(1, 20, paddingSmall, paddingMedium);
        legend.setLayoutParams(main_params);
        chart.setLegend(legend);

        series_target_range.setIsLegendItemVisible(false);

        // Series are added after the legend is set, and the target range goes in before the three
        // data series.
        chart.addSeries(series_target_range);
        chart.addSeries(series_main_HS);
        chart.addSeries(series_pre_HS);
        chart.addSeries(series_post_HS);
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.chart_frame);
        if (layout != null) {
            // Clearing the frame first stops repeated updates from stacking charts; the legend is
            // added after the chart so it draws above it in the RelativeLayout.
            layout.removeAllViews();
            layout.addView(chart);
            layout.addView(legend);
        }
    }


    /**
     * Builds a ColumnSeries by reflection and returns it typed as its base class; on a reflection
     * failure the stack trace is printed and null is returned.
     */
    private static HorizontalAnchoredCategorySeries GetHorizontalStackedSeriesBase(
            CategoryXAxis xAxis, NumericYAxis yAxis, List<?> ds, String strTitle, int outline, int fill) {
        HorizontalAnchoredCategorySeries series =null;

        try {
            series = ColumnSeries.class.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        series.setXAxis(xAxis);
        series.setYAxis(yAxis);

        // Each column's height is read from the item's value1Int property, so the series plots
        // that field of each DataClass item.
        series.setValueMemberPath("value1Int");
        series.setDataSource(ds);
        series.setTitle(strTitle);
        // outline and fill are keys passed to Brushes.GetBrush, using the same REPORT_AVG_* values
        // the caller supplies.
        series.setMarkerOutline(Brushes.GetBrush(outline));
        series.setBrush(Brushes.GetBrush(fill));
        series.setIsTransitionInEnabled(true);

        series.setThickness(1, 0.0);
        series.setAreaFillOpacity(1.0);

        return series;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the listener fails here with a message
            // naming the activity, so the problem appears at attach time.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity once detached.
        mListener = null;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated with the host activity's inflater before the superclass adds its
        // own items.
        context.getMenuInflater().inflate(R.menu.menu_average, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The transaction is begun for every item, but it is only used and committed on the help
        // path.
        FragmentTransaction fragmentTransaction = context.getFragmentManager().beginTransaction();

        if (id == R.id.action_help) {
            Locale locale=getResources().getConfiguration().locale;
            Log.e("Loca cuuu",locale.getDisplayLanguage()+" "+locale.getDisplayName());
            HelpFragment fragment;
            if(locale.getDisplayLanguage().equals("espa\u00f1ol")) {
                fragment = HelpFragment.newInstance("HelpFragment", "Informes.htm");
            }else
            {
                fragment = HelpFragment.newInstance("HelpFragment", "reports.htm");
            }
            fragment.setTargetFragment(this, 1);
            fragmentTransaction.replace(R.id.container, fragment);
            // Adding to the back stack lets the back button return from help to this report.
            fragmentTransaction.addToBackStack("HelpFragment");
            fragmentTransaction.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getReportStringId() {
        // Fixed identifier for this report, independent of locale.
        return "AverageFragment";
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Single callback that a host activity must provide; onAttach stores the activity as this
         * listener.
         */
        void onFragmentInteraction(Uri uri);
    }
}
