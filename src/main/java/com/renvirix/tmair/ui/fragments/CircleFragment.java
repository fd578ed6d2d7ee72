/*
 * Shows one page of home statistics for the readings that pass the current meter and date filters.
 * The statistics loader reports to this fragment; setData then computes the standard deviation on
 * a background thread, and updateView fills the legend labels, the last-sync line and a ring
 * chart. Choosing a date range in the spinner, changing the meter filter, resuming, or a completed
 * sync each rerun the loader through loadData. onCreateView must run before any data arrives,
 * because updateView and updateHomePieChart use the label fields and the root view it assigns. The
 * fragment registers for sync events in onResume and unregisters in onPause.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.renvirix.tmair.Model.DataClass;
import com.renvirix.tmair.Model.DataSummaryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.ui.activities.MeterEnabledActivity;
import com.renvirix.tmair.utils.CalcUtils;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.SyncCompleteListener;
import com.renvirix.tmair.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * A simple UI to view user input, change date range, filter and view statistics data points  
 * <p/>
 * Use the {@link CircleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CircleFragment extends SelectionFragment 
	implements AdapterView.OnItemSelectedListener, SyncCompleteListener {
	/**
	 * Log tag for every LogUtils.logd call in this class.
	 */
	private static final String TAG = CircleFragment.class.getSimpleName();

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	public static final String ARG_PAGE = "page";

	private String mParam1;
	private String mParam2;
	/**
	 * Read from the ARG_PAGE argument in onCreate; Bundle.getInt yields 0 when the key is absent,
	 * and newInstance only stores the two string parameters.
	 */
	private int mPageNumber;
	private TextView mSourceFilter;
	// main screen labels
	private TextView mAboveValue;
	private TextView mWithinValue;
	private TextView mBelowValue;
	private TextView mHypoValue;
	private TextView mResultsValue;
	private TextView mAvgValue;
	private TextView mStdDevValue;
	private TextView mLastSyncValue;
	/**
	 * Host activity captured in onCreate; it supplies prefs, string lookups and the content
	 * resolver for the rest of the class.
	 */
	private Context _context;
	private Spinner  date_range;
	
	/**
	 * Rebuilt on each chart update from the four target percentages; it may be null, and then the
	 * chart keeps its own brushes.
	 */
	private com.lorvotor.graphics.BrushPalette mResultsBrushPalette;
	/**
	 * Inflated root of the page; updateHomePieChart looks up the chart frame in it, so it must be
	 * set before data arrives.
	 */
	private ViewGroup view;
	
	private OnFragmentInteractionListener mListener;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment CircleFragment.
	 */
	public static CircleFragment newInstance(String param1, String param2) {
		CircleFragment fragment = new CircleFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	
	public CircleFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null here, so the fragment needs an arguments Bundle, as
		// newInstance provides.
		mPageNumber = getArguments().getInt(CircleFragment.ARG_PAGE);
		this._context = getActivity();
		setHasOptionsMenu(true);
		getActivity().setTitle(getResources().getString(R.string.home));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
		// fire off the loader to load the data
		loadData();

		// collect references to the rest of the labels
		mAboveValue   = (TextView)view.findViewById(R.id.circle_legend_above_value);
		mWithinValue  = (TextView)view.findViewById(R.id.circle_legend_within_value);
		mBelowValue   = (TextView)view.findViewById(R.id.circle_legend_below_value);
		mHypoValue    = (TextView)view.findViewById(R.id.circle_legend_hypo_value);
		mResultsValue = (TextView)view.findViewById(R.id.circle_legend_results_value);
		mAvgValue     = (TextView)view.findViewById(R.id.circle_legend_avg_value);
		mStdDevValue  = (TextView)view.findViewById(R.id.circle_legend_stddev_value);
		mLastSyncValue= (TextView)view.findViewById(R.id.tv_last_upload_date_value);

		date_range = (Spinner) view.findViewById(R.id.date_range);
		date_range.setOnItemSelectedListener(this);

		mSourceFilter = (TextView)view.findViewById(R.id.source_view);
		mSourceFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSourceSelectionDialog(v).show();
			}
		});
	
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// a good time to put the listener on!
		((MeterEnabledActivity)getActivity()).addSyncCompleteListener(this);
		// make sure the base class is capturing the latest values
		super.setDaysFilter(PrefsUtils.getDateRange(context));

		// Default range list from resources, used only when no custom range has been saved.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				_context, R.array.date_range,R.layout.support_simple_spinner_dropdown_item);
		
		// Once a custom range is stored, the spinner shows the list from CalcUtils instead, so the
		// saved range text can be matched by getIndex.
		if(PrefsUtils.getCustomDateRange(_context) !=null){
			date_range.setAdapter(
					new ArrayAdapter<String>(_context,
							R.layout.support_simple_spinner_dropdown_item,
							CalcUtils.getDateRangeModifiedList(_context)));
		}else{
			date_range.setAdapter(adapter);
		}
		
		// getIndex falls back to 0, so an unmatched stored range selects the first entry.
		if(PrefsUtils.getDateRange(_context)!=null){
			( date_range).setSelection(getIndex(date_range,PrefsUtils.getDateRange(_context)));
		}
		// Runs again after the filter was refreshed above, so the statistics reflect the stored
		// range.
		loadData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((MeterEnabledActivity)getActivity()).removeSyncCompleteListener(this);
	}
	
	private void loadData() {
		LogUtils.logd(TAG, "firing the loader");
		// The statistics loader is reused. Restarting an existing loader makes it pick up the current
		// filters; the first call only initialises it.
		Loader<Object> loader = getLoaderManager().getLoader(Constants.LoaderId.STATISTICS);
		if (loader != null) {
			getLoaderManager().restartLoader(Constants.LoaderId.STATISTICS,
					null, this);
		} else {
			getLoaderManager().initLoader(Constants.LoaderId.STATISTICS,
					null, this);
		}
	}
	
	@Override
	public void setDaysFilter(String filtered) {
		super.setDaysFilter(filtered);
		loadData();

	}
	
	@Override
	public void setMetersFilter(List<String> meters) {
		super.setMetersFilter(meters);
		loadData();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items are inflated into the given menu with the activity's inflater, and only while the
		// fragment is attached.
		if ((menu != null) && (null != getActivity())) {
			MenuInflater menuInflater = getActivity().getMenuInflater();
			menuInflater.inflate(R.menu.home, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (id == R.id.action_help) {
			// adding to the back stack will allow using back going backward
			
			
			
			Locale locale = getResources().getConfiguration().locale;
			
			Log.e("Loca cuuu",locale.getDisplayLanguage() +" "+ locale.getDisplayName());
			HelpFragment helpFragment;
			
			// getDisplayLanguage names the language in the device's default locale, so this
			// matches only when that locale is Spanish; the Spanish help page is then chosen.
			if(locale.getDisplayLanguage().equals("espa\u00f1ol")){
				 helpFragment = HelpFragment.newInstance("HelpFragment",
							"Inicio.htm");
			}else{
				 helpFragment = HelpFragment.newInstance("HelpFragment",

				"home.htm");
			}
			
			helpFragment.setTargetFragment(this, 1);
			transaction.replace(R.id.container_frame, helpFragment).addToBackStack(
					"HelpFragment");
			// Unlike commit, this does not throw when the activity state has already been saved,
			// but the change can be lost if the activity is restored.
			transaction.commitAllowingStateLoss();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// required for the ScreenSlide adapter to work properly
	public int getPageNumber() {
		return mPageNumber;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		if(parent!=null){
			
				// The selected item view can be null, for example with an empty adapter, hence the
				// check before reading its text.
				TextView t = (TextView) view;
				
				if(t!=null){
					
					String s = t.getText().toString();
						
					int defaultIndex = getIndex(date_range, s);
					
					// Both branches store the chosen text in prefs; the custom entry opens the
					// custom range dialog instead of applying a filter, while any other entry goes
					// to setDaysFilter, which reloads the statistics.
					if (s.equalsIgnoreCase(getResources().getString(R.string.custom))) {
						( date_range).setSelection(defaultIndex);
						
						PrefsUtils.setDateRange(context, s);
						DisplayCustomDateRangeDialog(
								0, "home");

					} else {
						( date_range).setSelection(defaultIndex);
						PrefsUtils.setDateRange(context, s);
						setDaysFilter(s);
					}
				
			}
		}
	
		
	}
	
	 

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}
	
	/**
	 * Matches ignoring case and keeps the last matching position; for entries "7 days" and "30
	 * days", "30 DAYS" gives 1. A null spinner or no match gives 0.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 0;

		if (spinner != null) {
			for (int i = 0; i < spinner.getCount(); i++) {
				if (spinner.getItemAtPosition(i).toString()
						.equalsIgnoreCase(myString)) {
					index = i;
				}
			}
		}
		return index;
	}
	
	private void updateDataFilter() {
	}
	
	private void updateView(DataSummaryItem item) {
		LogUtils.logd(TAG, "updateView()");
		
		if (item != null) {
			StringBuffer buf = new StringBuffer();
			buf.append("EEEE, MMMM d, yyyy");
			buf.append(" '");
			buf.append(_context.getString(R.string.data_last_sync_at));
			buf.append("' ");
			
			// Fetching the date and time format as per device settings.
			java.text.DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(getActivity());
			java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
	        int time_format = 0;
	        
	        
			try {
				time_format = Settings.System.getInt(_context.getContentResolver(), Settings.System.TIME_12_24);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			switch (time_format) {
			default:
				buf.append("h:mm a");
				break;
			case 24:
				buf.append("HH:mm");
				break;
			}
			SimpleDateFormat sdf;
			Locale spanish = new Locale("es","ES");
			
			// The weekday is formatted in Spanish (es_ES) when Utils.isSpanishLanguage is true,
			// else in the default locale.
			if(Utils.isSpanishLanguage()){
			
			 sdf = new SimpleDateFormat("EEEE",spanish);
			
			}else{
				 sdf = new SimpleDateFormat("EEEE");
			}
			// A stored value of 0 means no sync has happened yet and shows the "never" text;
			// otherwise the weekday, long date, the "at" string and the time are joined in device
			// formats.
			long dateLastSynced = PrefsUtils.getDateLastSynced(_context);

			if (dateLastSynced == 0) {
				mLastSyncValue.setText(_context.getResources().getString(R.string.data_last_sync_never));
			} else {
				StringBuffer lastSyncText = new StringBuffer();
				lastSyncText.append(sdf.format(dateLastSynced));
				lastSyncText.append(", ");
				lastSyncText.append((dateFormat.format(dateLastSynced)));
				lastSyncText.append(" ");
				lastSyncText.append(_context.getString(R.string.data_last_sync_at));
				lastSyncText.append(" ");
				lastSyncText.append(timeFormat.format(dateLastSynced));
				mLastSyncValue.setText(lastSyncText.toString());
			}
			
			// The int casts truncate rather than round, so 66.9 percent is shown as "66%".
			mResultsValue.setText(String.valueOf((int) item.getNumberOfReadings()));
			mStdDevValue.setText(String.valueOf(item.getStandardDeviation()));
			mAboveValue.setText(String.valueOf((int) item.getPercentAboveTarget()) + "%");
			mWithinValue.setText(String.valueOf((int) item.getPercentWithinTarget()) + "%");
			mBelowValue.setText(String.valueOf((int) item.getPercentBelowTarget()) + "%");
			mHypoValue.setText(String.valueOf((int) item.getPercentHypoTarget()) + "%");
			// Readings per day are shown through Utils.getRoundedNumber with 2 as the second
			// argument.
			mAvgValue.setText(String.valueOf(Utils.getRoundedNumber(item.getReadingsPerDay(), 2)));
			updateHomePieChart(item);
		}
	}
	
	/**
	 * The four category percentages feed both the chart data and the palette, in the same order
	 * above, within, below, hypo.
	 */
	private void updateHomePieChart(DataSummaryItem item) {
		java.util.List<DataClass> data = new java.util.ArrayList<DataClass>();
		data.add(new DataClass("Above", item.getPercentAboveTarget()));
		data.add(new DataClass("Within", item.getPercentWithinTarget()));
		data.add(new DataClass("Below", item.getPercentBelowTarget()));
		data.add(new DataClass("Hypo", item.getPercentHypoTarget()));
		
		mResultsBrushPalette = com.renvirix.tmair.utils.Utils
				.getPalette(
						context,
						item.getPercentAboveTarget(),
						item.getPercentWithinTarget(),
						item.getPercentBelowTarget(),
						item.getPercentHypoTarget());
		
		com.lorvotor.controls.PieChartView piechart = new com.lorvotor.controls.PieChartView(
				context);
		piechart.setDataSource(data);
		// These name the DataClass properties the chart reads for slice labels and values.
		piechart.setLabelMemberPath("category");
		piechart.setValueMemberPath("value1Int");
		piechart.setRadiusFactor(1);
		piechart.setInnerExtent(60);
		piechart.setSweepDirection(com.lorvotor.controls.SweepDirection.CLOCKWISE);
		piechart.setLabelsPosition(com.lorvotor.controls.LabelsPosition.NONE);
		piechart.setOthersCategoryThreshold(0.0);
		piechart.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		
		if (mResultsBrushPalette != null) {
			piechart.setBrushes(mResultsBrushPalette);
			piechart.setOutlines(mResultsBrushPalette);
		}
		FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.chart_frame);
		
		if (frameLayout != null) {
			// Clearing first keeps repeated updates from stacking charts and labels in the frame.
			frameLayout.removeAllViews();
			// With no readings the chart is left out and only the no-results text is shown.
			if (item.getNumberOfReadings() > 0.0) {
				frameLayout.addView(piechart);
				
				// add the child for the text value
				String chartValue = "";
				// The unit label comes from the preferred unit in prefs, while the value branch
				// below uses the item's own unit.
				String unitLabel = UnitOfMeasure.getByValue(PrefsUtils.getUOM(_context)).getLabel();
				
				
				// Averages at or above the upper bound show "Hi", those at or below the lower
				// bound but above zero show "Lo", and exactly zero shows "--"; mg/dL values are
				// truncated to int while mmol values keep their decimals.
				if (item.getUnitOfMeasure() == UnitOfMeasure.MGDL) {
					if (item.getReadingAverage() >= Constants.MGDL_UPPER_BOUND_STATISTICS) {
						chartValue = "Hi";
					} else if ((item.getReadingAverage() <= Constants.MGDL_LOWER_BOUND_STATISTICS) && (item.getReadingAverage() > 0.0)) {
						chartValue = "Lo";
					} else if (item.getReadingAverage() == 0.0) {
						chartValue = "--";
					} else {
						chartValue = String.valueOf((int) item.getReadingAverage());
					}
				} else {
					if (item.getReadingAverage() >= Constants.MMOL_UPPER_BOUND_STATISTICS) {
						chartValue = "Hi";
					} else if (item.getReadingAverage() <= Constants.MMOL_LOWER_BOUND_STATISTICS  
							&& (item.getReadingAverage() > 0.0)) {
						chartValue = "Lo";
					} else if (item.getReadingAverage() == 0.0) {
						chartValue = "--";
					} else {
						chartValue = String.valueOf(item.getReadingAverage());
					}
				}
				
				TextView tvValue = new TextView(context);
				tvValue.setTypeface(null, Typeface.BOLD);
				tvValue.setText(chartValue);
				tvValue.setTextSize(48);
				tvValue.setTextColor(Color.BLACK);
				tvValue.setGravity(Gravity.CENTER);
				
				frameLayout.addView(tvValue);
				
				
				TextView tvAverage = new TextView(context);
				// Five lines with four leading newlines push the unit label below the centred
				// value in the same frame.
				tvAverage.setLines(5);
				tvAverage.setTypeface(null, Typeface.BOLD);
				tvAverage.setText("\n\n\n\n"+unitLabel);
				tvAverage.setTextSize(14);
				tvAverage.setTextColor(Color.BLACK);
				tvAverage.setGravity(Gravity.CENTER);
				
				frameLayout.addView(tvAverage);
				
			} else {
				TextView tvAverage = new TextView(context);
				tvAverage.setTypeface(null, Typeface.BOLD);
				tvAverage.setText(_context.getString(R.string.label_no_results));
				tvAverage.setTextSize(46);
				tvAverage.setTextColor(Color.BLACK);
				tvAverage.setGravity(Gravity.CENTER);
				
				frameLayout.addView(tvAverage);
			}
		}
	}
	
	@Override
	public void setData(DataSummaryItem item) {
		
		// item must be non-null, since its toString is called here before anything else.
		LogUtils.logd(TAG, "setData() fired; item=" + item.toString());
		super.setData(item);
		
		// running this query in the background
		// AsyncTask is the easiest way to get a background thread off and running
		// you must extend this class to the one you see below, and fill in two param methods
		new AsyncTask<Void, Void, Double>() {

			@Override
			protected Double doInBackground(Void... params) {
				double stdDev;
				// Uses the current meter and date filters from the base class, so it matches the
				// loaded summary. context stays set after the fragment detaches.
				stdDev = CalcUtils.getStandardDeviation(DataEntryItemProviderContract.getReadingsForStdDev(
						context, mMeterSource, mDateRange));
				LogUtils.logd(TAG, "standard deviation cursor returned " + stdDev);
				return stdDev;
			}

			// Called on the UI thread once the background result is ready.
			@Override
			public void onPostExecute(Double stdDev) {
				updateDataWithStandardDeviation(stdDev);
			}

		}.execute();
		
	}

	/**
	 * Writes the new deviation into the summary item held by the base class, then redraws the page
	 * with it.
	 */
	private void updateDataWithStandardDeviation(Double std_dev){
	
		
		// get the currently stored item
		final DataSummaryItem item = getSummaryItem();
		// update the standard dev
		item.setStandardDeviation(Utils.getRoundedNumber(std_dev, 1));
		
		// set it back into base class
		super.setData(item);
		
		// update the UI, unless the fragment left its activity while the task ran
		if (getActivity() == null) {
			return;
		}
		// Called from onPostExecute, which is already on the UI thread, so runOnUiThread runs
		// updateView at once.
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				updateView(item);
			}
		});
	}
	
	/***
	 * Callback when a sync has completed
	 ***/
	@Override
	public void syncCompleteEvent() {
		// do a reload from the local storage, there should be new data
		loadData();
		
	}
	
	/**
	 * Callback type taking a Uri, declared as the type of the mListener field.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
