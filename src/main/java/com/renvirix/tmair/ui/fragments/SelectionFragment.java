/*
 * Holds the report filter state, which is a date-range string and a list of selected meter
 * sources, and turns it into cursor loaders for readings and statistics, caching each result in
 * public fields. Each resume registers a meter content observer, restores the saved source
 * selection and starts a background task that rebuilds the meter list. Each pause unregisters the
 * observer. A multi-choice dialog and both meter tasks keep the visible caption, the stored
 * preference and the in-memory selection in step. Static helpers convert the shared date range,
 * plus the bounds of the last loaded readings, into a start date, an end date and a day count.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renvirix.tmair.Config;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.Model.DataSummaryItem;
import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.helper.SourcesHelper;
import com.renvirix.tmair.interfaces.IReportFilter;
import com.renvirix.tmair.providers.AppContracts;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.providers.MetersProviderContract;
import com.renvirix.tmair.ui.activities.ReportsActivity;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.SyncCompleteListener;
import com.renvirix.tmair.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one date range and one meter selection, and builds both the entries loader and the
 * statistics loader from them at creation time, so changing a filter affects only loaders created
 * afterwards.
 */
public class SelectionFragment extends BaseFragment implements
        IReportFilter,
        LoaderManager.LoaderCallbacks<Cursor>,
        SyncCompleteListener {

    private static final String TAG = SelectionFragment.class.getSimpleName();

    /**
     * This field is static, so every instance shares it. Three forms are recognised: a string
     * containing "/" is a custom range, "all days" in any letter case spans the loaded readings,
     * and anything else is a preset resolved by Utils.getDateRangeFromStringValue.
     */
    public static String mDateRange = "30 days";
    /* Entries storing data */
    public DataSummaryItem mSummaryItem = null;
    /**
     * This stays null until the first entries load finishes, and each later entries load replaces
     * it with a new list.
     */
    public List<DataEntryItem> mRecords = null;

    // Meter STUFF
    /* Entries used for filtering */
    public List<String> mMeterSource = null;
    /**
     * These are the labels shown in the source dialog, and they must be set before
     * getSourceSelectionDialog runs, because that method calls toArray on this list.
     */
    public List<String> mAvailableSources = null;
    private MeterObserver mMeterObserver;
    /**
     * Maps each meter row's _id to its display name. It is rebuilt from scratch by both meter
     * tasks and then shared through setAvailableSourcesMap.
     */
    private HashMap<Integer, String> mMeterIdMap;

    /**
     * These hold the earliest and latest reading timestamps from the most recent entries load and
     * drive the "all days" start date, end date and day count. They are static, so all instances
     * see the last load from any instance.
     */
    static long mRecordsMinDate = Long.MAX_VALUE;
    static long mRecordsMaxDate = Long.MIN_VALUE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers only when the host is a ReportsActivity. onDetach removes the listener under
        // the same check, but applies it to the context field.
        if (activity instanceof ReportsActivity) {
            ((ReportsActivity) activity).addSyncCompleteListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (context instanceof ReportsActivity) {
            ((ReportsActivity) context).removeSyncCompleteListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The observer is registered here and unregistered in onPause, so meter inserts are
        // noticed only while the fragment is resumed.
        registerContentObservers();
        Config.IS_24_HOUR_TIME = DateFormat.is24HourFormat(context);

        List<String> defaultVals = PrefsUtils.getSelectedSources(context);
        // An empty saved list leaves mMeterSource as it was. When mMeterSource is still null, the
        // source dialog shows every entry as checked.
        if (!defaultVals.isEmpty()) {
            mMeterSource = defaultVals;
        }
        // The meter list is rebuilt on every resume, and this task never writes the saved
        // selection.
        getLoadMeterTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterContentObservers();
    }

    @Override
    public void setFilter(String dateRange, List<String> sources) {
        // Unlike setMetersFilter, this method does not persist the sources, so the next onResume
        // can replace them with the saved list.
        mMeterSource = sources;
        mDateRange = dateRange;
    }

    @Override
    public void setDaysFilter(String daysFrom) {
        mDateRange = daysFrom;
    }

    @Override
    public void setMetersFilter(List<String> sources) {
        mMeterSource = sources;
        for (String selected : mMeterSource) {
            LogUtils.logd(TAG, "metersource selected= " + selected);
        }
        // The selection is persisted so that onResume can restore it.
        PrefsUtils.setSelectedSources(context, sources);
    }

    @Override
    public void setAvailableSources(List<String> sources) {
        LogUtils.logd(TAG, "setAvailableSources(); sources=" + sources);
        mAvailableSources = sources;
    }

    @Override
    public void setData(DataSummaryItem item) {
        LogUtils.logd(TAG, "setData() fired; item=" + item);
        mSummaryItem = item;
    }

    @Override
    public DataSummaryItem getSummaryItem() {
        return mSummaryItem;
    }

    @Override
    public void setData(List<DataEntryItem> records) {
        mRecords = records;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than the two handled below returns null.
        Loader<Cursor> loader = null;
        switch (id) {
            case Constants.LoaderId.ENTRIES:
                LogUtils.logd(TAG, "entries request fired");
                loader = DataEntryItemProviderContract.getReadingsLoader(context,
                        mMeterSource, mDateRange);
                break;
            case Constants.LoaderId.STATISTICS:
                LogUtils.logd(TAG, "stats request fired");
                // Target ranges are read again from preferences on each statistics load, so an
                // edit to them takes effect the next time the loader is created.
                TargetRangeItem[] ranges = PrefsUtils.getGlucoseTargetRanges(context, false);
                loader = DataEntryItemProviderContract.getStatsLoader(context,
                        mMeterSource, mDateRange, ranges);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtils.logd(TAG, "onLoadFinished() fired; cursor=" + data + "; loader=" + loader);
        if (data != null) {
            switch (loader.getId()) {
                case Constants.LoaderId.ENTRIES:
                    // The bounds are reset before the scan so they reflect only this cursor. For
                    // example, readings at 500, 200 and 900 give a minimum of 200 and a maximum of
                    // 900.
                    mRecordsMinDate = Long.MAX_VALUE;
                    mRecordsMaxDate = Long.MIN_VALUE;
                    ArrayList<DataEntryItem> cachedItems = new ArrayList<DataEntryItem>();
                    while (data.moveToNext()) {
                        DataEntryItem item = DataEntryItem.fromCursor(data);
                        if (item.getDatetime() < mRecordsMinDate)
                            mRecordsMinDate = item.getDatetime();
                        if (item.getDatetime() > mRecordsMaxDate)
                            mRecordsMaxDate = item.getDatetime();
                        cachedItems.add(item);
                    }
                    setData(cachedItems);
                    break;
                case Constants.LoaderId.STATISTICS:
                    // An empty statistics cursor still produces a new, empty summary, so
                    // getSummaryItem returns non-null after any statistics load.
                    if (data.getCount() == 0) {
                        setData(new DataSummaryItem());
                    } else {
                        data.moveToFirst();
                        // Every column of the first row is logged for debugging. Only that first
                        // row feeds the summary.
                        for (int i = 0; i < data.getColumnCount(); i++) {
                            LogUtils.logd(TAG, "cursor " + i + "; val=" + data.getString(i));
                        }
                        setData(DataSummaryItem.fromCursor(getActivity(), data));
                    }
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public Dialog getSourceSelectionDialog(final View v) {
        LogUtils.logd(TAG, "availablesources=" + mAvailableSources);
        // The array form is what setMultiChoiceItems takes. Both the dialog and the OK handler
        // capture this array, so positions in it line up with positions in sourceSelections.
        final CharSequence[] sources = mAvailableSources.toArray(
                new CharSequence[mAvailableSources.size()]
        );
        final boolean[] sourceSelections = new boolean[sources.length];
        // A null selection means no filter, so every box starts checked. Matching trims the dialog
        // label, so a saved "Meter A" checks the label "Meter A ".
        if (mMeterSource != null) {
            for (String source : mMeterSource) {
                for (int i = 0; i < sources.length; i++) {
                    if (source.equals(sources[i].toString().trim())) {
                        sourceSelections[i] = true;
                    }
                }
            }
        } else {
            for (int i = 0; i < sources.length; i++) {
                sourceSelections[i] = true;
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.source_modal_caption))
                .setMultiChoiceItems(sources, sourceSelections,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                                // The listener updates the captured array in place, and the OK
                                // button reads that same array. Cancelling or dismissing applies
                                // nothing, because only the positive button calls
                                // updateSelectedSourceFilters.
                                sourceSelections[which] = isChecked;
                            }
                        })

                // Set the action buttons
                .setCancelable(true)
                .setPositiveButton(getActivity().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                updateSelectedSourceFilters(sources, sourceSelections, v);
                            }
                        })
                .create();
    }

    private void updateSelectedSourceFilters(CharSequence[] sources,
                                             boolean[] sourcesSelected, View v) {
        List<String> newSelection = new ArrayList<String>();
        // The new list keeps dialog order and includes only checked labels.
        for (int i = 0; i < sourcesSelected.length; i++) {
            if (sourcesSelected[i]) {
                newSelection.add(sources[i].toString());
            }
        }
        if (v instanceof TextView) {
            // Any partial selection shows the filter caption. For example, 2 of 3 checked or none
            // checked gives the filter text, and all 3 checked gives the plain caption.
            if (newSelection.size() < sources.length) {
                ((TextView) v).setText(getActivity().getString(R.string.source_filter_text));
            } else {
                ((TextView) v).setText(getActivity().getString(R.string.source_view_caption));
            }
        }
        // This call both updates mMeterSource and saves the selection to preferences.
        setMetersFilter(newSelection);
    }

    private void registerContentObservers() {
        // The Handler binds to the calling thread, which is the main thread when called from
        // onResume, so onChange callbacks are delivered there.
        Handler handler = new Handler();
        ContentResolver contentResolver = context.getContentResolver();

        mMeterObserver = new MeterObserver(handler);
        // Passing true also delivers changes made to URIs beneath the meter URI. A new observer is
        // created on each call, and onPause unregisters the latest one.
        contentResolver.registerContentObserver(AppContracts.Meters.CONTENT_URI_METER, true, mMeterObserver);
    }

    private void unregisterContentObservers() {
        context.getContentResolver().unregisterContentObserver(mMeterObserver);
    }

    /**
     * Reacts to changes in the meters provider by rebuilding the source list after a new meter has
     * been inserted.
     */
    private class MeterObserver extends ContentObserver {

        public MeterObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument callback forwards to the two-argument form with a null uri, so all
            // handling lives in one place.
            this.onChange(selfChange, null);
            Log.e(TAG, "~~~~~~" + selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LogUtils.logd(TAG, "onChange observed for uri=" + uri);

            // The selection is refreshed only when the stored observer action is
            // "insert_new_meter" and the changed path equals the meters content URI path.
            if ("insert_new_meter".equals(PrefsUtils.getObserverAction(getActivity())) && uri.getPath().equals(AppContracts.Meters.CONTENT_URI.getPath())) {
                updateSelectedMetersTask().execute();
            }
        }
    }

    protected static boolean isCustomDateRange() {
        // Custom ranges are recognised solely by a "/" anywhere in the string.
        return mDateRange.contains("/");
    }

    protected static boolean isAllDateRange() {
        return mDateRange.equalsIgnoreCase("all days");
    }

    protected static int getSelectionNumberOfDays(Context context) {
        long finalDiff = 0;
        // For the "all days" and custom branches, the millisecond difference is divided down to
        // whole days and truncated. For example, a span of 172,800,000 ms gives 2 days, and a
        // 36-hour span gives 1 day.
        if (isAllDateRange()) {
            long diff = mRecordsMaxDate - mRecordsMinDate;
            finalDiff = diff / 1000 / 60 / 60 / 24;
        } else if (isCustomDateRange()) {
            long[] selection = Utils.getStartAndEndDatesFromCustomRange(context, mDateRange);
            long diff = selection[1] - selection[0];
            finalDiff = diff / 1000 / 60 / 60 / 24;
        } else {
            // A preset range is converted directly to a day count by Utils.
            finalDiff = Utils.getDateRangeFromStringValue(context, mDateRange);
        }
        return (int) finalDiff;
    }

    protected static Calendar getSelectionStartDate(Context context) {
        Calendar start = GregorianCalendar.getInstance();
        // For "all days", the start is the earliest reading from the last entries load.
        if (isAllDateRange()) {
            start.setTimeInMillis(mRecordsMinDate);
        } else if (isCustomDateRange()) {
            long[] selection = Utils.getStartAndEndDatesFromCustomRange(context, mDateRange);
            start.setTimeInMillis(selection[0]);
        } else {
            // For a preset range, the start is the end date moved back by the preset's day count.
            // A preset resolving to 7 starts seven calendar days before the end date.
            start.setTimeInMillis(getSelectionEndDate(context).getTimeInMillis());
            start.add(Calendar.DAY_OF_MONTH, -getSelectionNumberOfDays(context));
        }
        // The start is truncated to local midnight in every branch, whereas getSelectionEndDate
        // keeps its time of day.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    protected static Calendar getSelectionEndDate(Context context) {
        Calendar end = GregorianCalendar.getInstance();
        if (isAllDateRange()) {
            end.setTimeInMillis(mRecordsMaxDate);
        } else if (isCustomDateRange()) {
            long[] selection = Utils.getStartAndEndDatesFromCustomRange(context, mDateRange);
            end.setTimeInMillis(selection[1]);
        } else {
            // The end of a preset range is whatever Utils.getEndDateFromToday returns, independent
            // of any loaded readings.
            end.setTimeInMillis(Utils.getEndDateFromToday());
        }
        return end;
    }

        /**
         * Both permission callbacks are left empty.
         */
        @Override
        public void permissionGranted ( int requestCode, String permission){
        }

        @Override
        public void permissionDenied ( int requestCode, String permission){
        }

        /**
         * This method is registered in onAttach but does nothing when a sync completes.
         */
        @Override
        public void syncCompleteEvent () {
        }

        protected void DisplayCustomDateRangeDialog () {
            // This overload opens the dialog with fromDate 0 and the id from getReportStringId.
            DisplayCustomDateRangeDialog(0, getReportStringId());
        }

        protected void DisplayCustomDateRangeDialog ( int fromDate, String reportId){
            // DialogFragment.show() will take care of adding the fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Any dialog already tagged "CustomDateRange" is removed in the same transaction, so
            // only one is ever shown. The back-stack entry lets Back dismiss the new dialog.
            Fragment prev = getFragmentManager().findFragmentByTag("CustomDateRange");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack("CustomDateRange");

            // Create and show the dialog.
            CustomDateRangeFragment.newInstance(fromDate, reportId).show(ft, "CustomDateRange");
        }

        /**
         * Unlike getLoadMeterTask, this task saves the full source list as the selection, so a
         * newly inserted meter starts out selected. Only the query runs in the background, and the
         * cursor is read on the main thread.
         */
        private AsyncTask<Void, Void, Cursor> updateSelectedMetersTask () {
            return new AsyncTask<Void, Void, Cursor>() {
                @Override
                protected Cursor doInBackground(Void... params) {
                    return MetersProviderContract.getActivePairedMeters(context);
                }


                @Override
                public void onPostExecute(Cursor result) {
                    // The default entries come first and paired meters are appended after them.
                    // The list receives trimmed names, while mMeterIdMap keeps the untrimmed ones.
                    final ArrayList<String> sources = Utils.getDefaultMeterList(context);
                    mMeterIdMap = new HashMap<Integer, String>();

                    if (result != null && result.getCount() > 0) {
                        String meterName = null;
                        int meterId = 0;

                        while (result.moveToNext()) {
                            meterName = result.getString(result.getColumnIndex("meter_name"));
                            // This meter model is listed by its serial number
                            if (meterName.equals("TRUE METRIX AIR")) {
                                // For this model, the name is replaced by the meter_serial column
                                // value before both the map and the list are filled.
                                meterName = result.getString(result.getColumnIndex("meter_serial"));
                            }
                            meterId = result.getInt(result.getColumnIndex("_id"));
                            mMeterIdMap.put(meterId, meterName);
                            sources.add(meterName.trim());
                        }
                    }
                    // The cursor is closed here whether or not it had rows.
                    if (result != null && !result.isClosed()) {
                        result.close();
                    }
                    // Saving every source as selected replaces any filter the user chose earlier.
                    PrefsUtils.setSelectedSources(context, sources);

                    mMeterSource = sources;
                    setAvailableSources(sources);
                    setAvailableSourcesMap(mMeterIdMap);


                    // The caption is recomputed from the just-saved selection, which now equals
                    // all sources, so it shows the plain caption.
                    updateSourceView();
                }
            };
        }

        /**
         * Builds the same list as updateSelectedMetersTask but entirely in the background and
         * without saving it as the selection. mMeterIdMap is assigned on the worker thread and
         * only shared in onPostExecute.
         */
        private AsyncTask<Void, Void, ArrayList<String>> getLoadMeterTask () {
            return new AsyncTask<Void, Void, ArrayList<String>>() {

                @Override
                protected ArrayList<String> doInBackground(Void... params) {

                    // The cursor is read and closed inside doInBackground, so it never reaches the
                    // main thread.
                    Cursor result = MetersProviderContract.getActivePairedMeters(context);

                    final ArrayList<String> sources = Utils.getDefaultMeterList(context);

                    mMeterIdMap = new HashMap<Integer, String>();

                    if (result != null && result.getCount() > 0) {
                        String meterName = null;
                        int meterId = 0;

                        while (result.moveToNext()) {
                            meterName = result.getString(result.getColumnIndex("meter_name"));
                            // This meter model is listed by its serial number
                            if (meterName.equals("TRUE METRIX AIR")) {
                                meterName = result.getString(result.getColumnIndex("meter_serial"));
                            }
                            meterId = result.getInt(result.getColumnIndex("_id"));
                            mMeterIdMap.put(meterId, meterName);
                            sources.add(meterName.trim());
                        }
                    }
                    if (result != null && !result.isClosed()) {
                        result.close();
                    }
                    return sources;
                }


                @Override
                public void onPostExecute(ArrayList<String> result) {

                    // These run on the main thread once the list is built, so the dialog and the
                    // caption use the fresh list.
                    setAvailableSources(result);
                    setAvailableSourcesMap(mMeterIdMap);

                    updateSourceView();
                }
            };
        }

        @Override
        public void setAvailableSourcesMap (HashMap < Integer, String > map) {
            mMeterIdMap = map;
            SourcesHelper.getInstance().setSourcesMap(mMeterIdMap);
        }

        private void updateSourceView () {
            // The meter tasks can finish after the view is destroyed, and in that case there is
            // nothing to update.
            if (getView() == null) return;

            TextView sourceText = (TextView) getView().findViewById(R.id.source_view);

            if (sourceText != null) {
                List<String> selected = PrefsUtils.getSelectedSources(getActivity());
                // When either list is null or empty, the caption is left as it was. Otherwise, a
                // saved selection shorter than the available list shows the filter text.
                if (mAvailableSources != null &&
                        selected != null &&
                        !mAvailableSources.isEmpty() &&
                        !selected.isEmpty()) {
                    if (selected.size() < mAvailableSources.size()) {
                        sourceText.setText(getActivity().getString(R.string.source_filter_text));
                    } else {
                        sourceText.setText(getActivity().getString(R.string.source_view_caption));
                    }
                }
            }
        }

        /**
         * This is the default report id passed to the custom date dialog.
         */
        public String getReportStringId () {
            return "report";
        }
    }
