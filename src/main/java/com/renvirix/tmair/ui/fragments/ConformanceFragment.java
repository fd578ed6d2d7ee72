/*
 * The spinner, the source filter and the toolbar are set up in onCreateView. Picking a date range
 * saves it and calls setDaysFilter, while picking Custom opens the custom range dialog instead.
 * loadData starts or restarts the entries loader. generateReportData turns mRecords into three
 * lists of four bands (all, pre-meal, post-meal), and updateChart draws one pie and one legend per
 * list. The static helpers take every list and view as a parameter. They read the band labels from
 * static fields that initReport sets, which all instances share.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Loader;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvotor.controls.LabelsPosition;
import com.lorvotor.controls.PieChartView;
import com.lorvotor.controls.SweepDirection;
import com.renvirix.tmair.Model.DataClass;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.Model.DataSummaryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.utils.CalcUtils;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conformance report: the share of readings above, within and below the target range and in the
 * hypoglycemic range, for all readings and for the pre-meal and post-meal ones, each as a pie.
 * Activities that contain this fragment must implement the
 * {@link ConformanceFragment.OnFragmentInteractionListener} interface.
 */
public class ConformanceFragment extends ReportFragment {
    private static final String TAG = ConformanceFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private Spinner date_range_spinner;

    /**
     * The three lists are reused across updates. Each holds either 0 or 4 entries in the fixed
     * band order, refilled by generateReportDataConformance.
     */
    ArrayList<DataClass> conformanceResults = new ArrayList<DataClass>();
    ArrayList<DataClass> conformanceResultsPre = new ArrayList<DataClass>();
    ArrayList<DataClass> conformanceResultsPost = new ArrayList<DataClass>();

    /**
     * Band labels, replaced with localized strings by initReport. The result lists hold the bands
     * in this order, the order of Utils.getPalette2's colours: above, within, below, hypo.
     */
    private static String sAbove = "Above";
    private static String sWithin = "Within";
    private static String sBelow = "Below";
    private static String sHypo = "Hypo";
    /**
     * Index i here colours the legend square of band i, so this array must keep the band order of
     * the result lists.
     */
    private static final int[] BAND_COLORS = {R.color.primary_yellow, R.color.primary_green,
            R.color.primary_orange, R.color.primary_red};

    /**
     * The labels are static, so every instance and the static helpers see the last strings set.
     * Before the first call they are the English defaults.
     */
    public static void initReport(Resources res) {
        sAbove = res.getString(R.string.above_normal);
        sWithin = res.getString(R.string.Normal);
        sBelow = res.getString(R.string.BelowNormal);
        sHypo = res.getString(R.string.Hypoglycemic);
    }

    public ConformanceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        initReport(getResources());
    }

    @Override
    public String getPdfReportName() {
        return getResources().getString(R.string.conformance_report_pdf);
    }

    @Override
    public String getPdfFileName() {
        // The shared date format is used on the main thread only. The name is PRETITLE, the report
        // name, a space, the upper-cased date and ".PDF".
        final String date = sBackupDateFormat.format(new Date(System.currentTimeMillis()));
        StringBuffer buff = new StringBuffer(PRETITLE)
                .append(getResources().getString(R.string.file_conformance_report))
                .append(" ").append(date.toUpperCase()).append(".PDF");

        return buff.toString();
    }

    @Override
    public List<View> getReportView() {
        List<View> views = new ArrayList<>();
        // Returns an empty list until the view has been created.
        if (rootView != null) {
            // rootView is set in onCreateView.
            views.add(rootView.findViewById(R.id.view_report));
        }
        return views;
    }

    @Override
    protected void loadData() {
        super.loadData();

        LogUtils.logd(TAG, "firing the loader");
        // An existing loader is restarted so the data is read again.
        Loader loader = getLoaderManager().getLoader(Constants.LoaderId.ENTRIES);
        if (loader != null) {
            getLoaderManager().restartLoader(Constants.LoaderId.ENTRIES, null, this);
        } else {
            // initLoader is used only when no loader exists yet. On an existing loader it would
            // hand back the data already loaded instead of querying again.
            getLoaderManager().initLoader(Constants.LoaderId.ENTRIES, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the field, because getReportView and updateChart read the views through it.
        rootView = inflater.inflate(R.layout.fragment_conformance, container, false);

        // The host must be an AppCompatActivity, because it is cast to one to install this toolbar
        // as the action bar.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_conformance_bar);
        ((AppCompatActivity) context).setSupportActionBar(toolbar);
        ((AppCompatActivity) context).getSupportActionBar().setDisplayShowHomeEnabled(true);

        Spannable text = new SpannableString(getResources().getString(R.string.conformance));
        // The title is set at 20 density-independent pixels over its whole length.
        text.setSpan(new AbsoluteSizeSpan(20, true), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((AppCompatActivity) context).getSupportActionBar().setTitle(text);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        date_range_spinner = (Spinner) rootView.findViewById(R.id.date_range);
        // With a custom range stored, the entries come from CalcUtils.getDateRangeModifiedList;
        // otherwise they come from the date_range array resource.
        if (PrefsUtils.getCustomDateRange(context) != null) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,
                    R.layout.support_simple_spinner_dropdown_item, CalcUtils.getDateRangeModifiedList(context));
            date_range_spinner.setAdapter(spinnerArrayAdapter);
        } else {
            ArrayAdapter<CharSequence> ad = ArrayAdapter.createFromResource(context, R.array.date_range, R.layout.support_simple_spinner_dropdown_item);
            date_range_spinner.setAdapter(ad);
        }

        // Custom puts the spinner back on the previous entry and opens the dialog, which comes
        // back through ReportsActivity with this report's id. Any other entry is applied at once.
        date_range_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The previous range is read before anything is written, so that Custom can put
                // the spinner back on it.
                String previous = PrefsUtils.getDateRange(context);
                String selected = parent.getItemAtPosition(pos).toString();
                // The text is compared without case against the localized Custom label.
                if (selected.equalsIgnoreCase(getResources().getString(R.string.custom))) {
                    date_range_spinner.setSelection(getIndex(date_range_spinner, previous));
                    // Custom is saved as the range even though the spinner shows the previous
                    // entry.
                    PrefsUtils.setDateRange(context, selected);
                    DisplayCustomDateRangeDialog();
                } else {
                    PrefsUtils.setDateRange(context, selected);
                    setDaysFilter(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The first selection is delivered to the listener above, which loads the data.
        date_range_spinner.setSelection(getIndex(date_range_spinner, PrefsUtils.getDateRange(context)));

        TextView source_filter = (TextView) rootView.findViewById(R.id.source_view);
        source_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSourceSelectionDialog(v).show();
            }
        });

        return rootView;
    }

    @Override
    protected void generateReportData() {
        super.generateReportData();
        // The three fields are passed in, so the static helper fills this fragment's own lists.
        generateReportDataConformance(context, mRecords, conformanceResults, conformanceResultsPre,
                conformanceResultsPost, getSelectionNumberOfDays(context));
    }

    /**
     * Fills the caller-owned lists with one DataClass per band (above, within, below, hypo), its
     * value the percentage of the readings. A list stays empty when it has no readings: all of
     * them when records is empty (GenerateSummary returns null), pre or post when no reading
     * carries that tag (their percentages are all 0).
     */
    protected static void generateReportDataConformance(Context context, List<DataEntryItem> records,
                                                        ArrayList<DataClass> results,
                                                        ArrayList<DataClass> resultsPre,
                                                        ArrayList<DataClass> resultsPost,
                                                        int numberOfDays) {
        // The lists are cleared first, so a null summary leaves them empty instead of holding the
        // last result.
        results.clear();
        resultsPre.clear();
        resultsPost.clear();

        DataSummaryItem summary = CalcUtils.GenerateSummary(records, numberOfDays, context);
        if (summary == null) {
            return;
        }

        // Each list gets all four bands, or none when its percentages add up to 0 or less.
        addBands(results, summary.getPercentAboveTarget(), summary.getPercentWithinTarget(),
                summary.getPercentBelowTarget(), summary.getPercentHypoTarget());
        addBands(resultsPre, summary.getPercentAboveTargetPre(), summary.getPercentWithinTargetPre(),
                summary.getPercentBelowTargetPre(), summary.getPercentHypoTargetPre());
        addBands(resultsPost, summary.getPercentAboveTargetPost(), summary.getPercentWithinTargetPost(),
                summary.getPercentBelowTargetPost(), summary.getPercentHypoTargetPost());
    }

    private static void addBands(ArrayList<DataClass> list, double above, double within, double below, double hypo) {
        // For example, when no reading is tagged pre-meal, all four pre percentages are 0 and
        // resultsPre stays empty, which shows as no results.
        if (above + within + below + hypo <= 0) {
            return;
        }
        // This order must match BAND_COLORS and the order of the palette arguments.
        list.add(new DataClass(sAbove, above));
        list.add(new DataClass(sWithin, within));
        list.add(new DataClass(sBelow, below));
        list.add(new DataClass(sHypo, hypo));
    }

    @Override
    protected void updateChart() {
        super.updateChart();
        // The fields are passed to the static helper, which returns at once while rootView is
        // still null.
        updateChartConformance(this, rootView, conformanceResults, conformanceResultsPre, conformanceResultsPost);
    }

    /**
     * Draws one pie per list into the chart frames under rootView and writes the band
     * percentages next to each. Every view is optional, and so is rootView.
     */
    protected static void updateChartConformance(ReportFragment parent, View rootView, ArrayList<DataClass> results,
                                                 ArrayList<DataClass> resultsPre, ArrayList<DataClass> resultsPost) {
        if (rootView == null) {
            return;
        }
        updatePie(parent, (FrameLayout) rootView.findViewById(R.id.conformance_chart_all),
                (TextView) rootView.findViewById(R.id.conformance_values_all), results);
        updatePie(parent, (FrameLayout) rootView.findViewById(R.id.conformance_chart_pre),
                (TextView) rootView.findViewById(R.id.conformance_values_pre), resultsPre);
        updatePie(parent, (FrameLayout) rootView.findViewById(R.id.conformance_chart_post),
                (TextView) rootView.findViewById(R.id.conformance_values_post), resultsPost);
    }

    private static void updatePie(ReportFragment parent, FrameLayout frame, TextView values, List<DataClass> results) {
        Resources res = parent.context.getResources();

        // Each band line starts with a square in the band's pie colour.
        SpannableStringBuilder legend = new SpannableStringBuilder();
        // Because results holds 0 or 4 entries, i stays within BAND_COLORS. An empty list gives an
        // empty legend, which clears the text.
        for (int i = 0; i < results.size(); i++) {
            if (legend.length() > 0) {
                legend.append("\n");
            }
            int start = legend.length();
            // A filled square character, which the span below colours.
            legend.append("\u25A0");
            legend.setSpan(new ForegroundColorSpan(res.getColor(BAND_COLORS[i])), start, legend.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The legend shows value1Int, while the slices are chosen by value1Double.
            legend.append(" ").append(results.get(i).category).append(": ")
                    .append(String.valueOf(results.get(i).value1Int)).append("%");
        }
        // The legend is set even when the chart frame is missing.
        if (values != null) {
            values.setText(legend);
        }

        if (frame == null) {
            return;
        }
        // Each update builds new views, so the old ones are removed first.
        frame.removeAllViews();

        // An empty list shows a centred bold "no results" label instead of a pie.
        if (results.isEmpty()) {
            TextView noResults = new TextView(parent.context);
            noResults.setTypeface(null, Typeface.BOLD);
            noResults.setText(res.getString(R.string.label_no_results));
            noResults.setTextColor(Color.BLACK);
            noResults.setGravity(Gravity.CENTER);
            frame.addView(noResults, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return;
        }

        // The palettes leave out bands of 0, so the slices must leave them out too, or the
        // colours would shift onto the wrong bands.
        List<DataClass> slices = new ArrayList<DataClass>();
        // For example, above 0, within 70, below 20 and hypo 10 give three slices: within, below
        // and hypo.
        for (DataClass item : results) {
            if (item.value1Double > 0) {
                slices.add(item);
            }
        }
        // This indexing is safe because a non-empty list always holds all four bands in order.
        double above = results.get(0).value1Double;
        double within = results.get(1).value1Double;
        double below = results.get(2).value1Double;
        double hypo = results.get(3).value1Double;

        PieChartView piechart = new PieChartView(parent.context);
        piechart.setDataSource(slices);
        piechart.setLabelMemberPath("category");
        // The slices are sized by value1Int and labelled by category.
        piechart.setValueMemberPath("value1Int");
        piechart.setRadiusFactor(1);
        piechart.setInnerExtent(60);
        piechart.setSweepDirection(SweepDirection.CLOCKWISE);
        piechart.setLabelsPosition(LabelsPosition.NONE);
        piechart.setOthersCategoryThreshold(0.0);
        // All four raw values are passed, so the palette and the outlines can drop the bands that
        // are 0, as the slices do.
        piechart.setBrushes(Utils.getPalette2(parent.context, above, within, below, hypo));
        piechart.setOutlines(Utils.getOutlinePalette(parent.context, above, within, below, hypo));
        frame.addView(piechart, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // that names it.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped so it no longer points to the detached activity.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The average report's menu: share and help.
        context.getMenuInflater().inflate(R.menu.menu_average, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_help) {
            // android.app fragments are used here, so the help page goes through the framework
            // FragmentManager and not the AndroidX one.
            FragmentTransaction fragmentTransaction = context.getFragmentManager().beginTransaction();
            Locale locale = getResources().getConfiguration().locale;
            HelpFragment fragment;
            // getDisplayLanguage names the language in the default locale, so this matches a
            // Spanish locale whose name is shown in Spanish, which gets the Spanish help page.
            if (locale.getDisplayLanguage().equals("espa\u00f1ol")) {
                fragment = HelpFragment.newInstance("HelpFragment", "Informes.htm");
            } else {
                fragment = HelpFragment.newInstance("HelpFragment", "reports.htm");
            }
            fragment.setTargetFragment(this, 1);
            fragmentTransaction.replace(R.id.container, fragment);
            // With the back stack entry, Back returns from help to this report.
            fragmentTransaction.addToBackStack("HelpFragment");
            fragmentTransaction.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        // The last matching entry wins. With no match the index stays 0, the first entry.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public String getReportStringId() {
        // The id by which the custom range dialog's result is routed back to this report.
        return "ConformanceFragment";
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
