/*
 * Lets the user drag three markers on a vertical 0–300 scale to set upper, lower and hypoglycemic
 * targets, then hands the three numbers back to the caller as string extras. onCreate reads the
 * unit preference, setup turns the screen height into a pixels-per-unit scale and starting
 * offsets, and addViews builds four stacked colored bands, a 13-label legend and three SliderViews
 * from those offsets, so setup must run first. Each slider reports drags through sliderAdjusted,
 * which maps the y coordinate back to a value, stores both, and resizes the bands in updateViews.
 * Back with no help page open, or Up, packs the current values in getResults and finishes with
 * RESULT_OK.
 */
package com.renvirix.tmair.ui.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renvirix.tmair.R;
import com.renvirix.tmair.enums.SliderViewTarget;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.interfaces.SliderAdjustmentInterface;
import com.renvirix.tmair.ui.fragments.HelpFragment;
import com.renvirix.tmair.ui.views.SliderView;
import com.renvirix.tmair.ui.views.UOMAdjustedTextView;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.SliderBound;
import com.renvirix.tmair.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Implements SliderAdjustmentInterface so each SliderView can report drags to sliderAdjusted, and
 * the help page's listener interface, whose callback does nothing here.
 */
public class SliderActivity extends AppCompatActivity implements SliderAdjustmentInterface , HelpFragment.OnFragmentInteractionListener {
	private static final String TAG = SliderActivity.class.getSimpleName();

	private FrameLayout mContentLayout;
	private RelativeLayout mRangesLayout;
	private LayoutInflater mInflater;

	private View mUpperRangeView;
	private View mGoodRangeView;
	private View mLowerRangeView;
	private View mHypoRangeView;

	private SliderView mUpperTargetSlider;
	private SliderView mLowerTargetSlider;
	private SliderView mHypoTargetSlider;

	private LinearLayout mNumberLayout;
	private TextView mSliderUomTextView;

	private HashMap<Integer, Integer> mPixelTargetMap;
	private HashMap<Integer, Integer> mTargetPixelmap;
	/**
	 * One SliderBound per value step, starting at the bottom of the usable height (index 0) and
	 * climbing; getTargetForPixels turns the index of the matching bound into a value.
	 */
	private ArrayList<SliderBound> mBounds;

	/**
	 * Current targets in scale units (0 to UPPER_BOUND); they start from the Constants defaults or
	 * the launching intent's extras and are what getResults returns.
	 */
	private int UPPER_TARGET=0;
	private int LOWER_TARGET=0;
	private int HYPOGLYCEMIC_TARGET=0;
	/**
	 * Height of one legend label: VIEW_HEIGHT split into SEGMENTS equal parts, truncated to whole
	 * pixels.
	 */
	private int SEGMENT_PIXELS = 0;
	private int SEGMENTS =0;
	/**
	 * Usable height, the screen height minus 50 px; every offset and band height is measured
	 * inside it.
	 */
	private int VIEW_HEIGHT=0;
	private int VIEW_WIDTH=0;
	/**
	 * Pixels per scale unit, VIEW_HEIGHT / UPPER_BOUND kept as a double, e.g. 1200 / 300 = 4.0.
	 */
	private double PIXELS_PER_TARGET=0;
	/**
	 * The legend runs from UPPER_BOUND down to LOWER_BOUND in INTERVAL steps; UPPER_BOUND also
	 * fixes the scale and is the value returned for drags near the very top.
	 */
	private static final int UPPER_BOUND=300;
	private static final int LOWER_BOUND=0;
	private static final int INTERVAL=25;
	/**
	 * Pixel height of each target above the bottom of VIEW_HEIGHT; updateViews turns the
	 * differences between them into band heights.
	 */
	private int OFFSET_UPPER_TARGET=0;
	private int OFFSET_LOWER_TARGET=0;
	private int OFFSET_HYPOGLYCEMIC=0;
	/**
	 * Starts as mg/dL; onCreate switches it to mmol before setup runs, because setup reads it.
	 */
	private UnitOfMeasure mCurrentUom = UnitOfMeasure.MGDL;
	/**
	 * Height given to every slider, also subtracted when converting between a slider's top margin
	 * and its offset.
	 */
	public static int SLIDER_VIEW_HEIGHT = 100;
	private HelpFragment mHelpFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slider);
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(R.string.range_adjust_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

		mContentLayout = (FrameLayout) findViewById(R.id.content);
		mRangesLayout = (RelativeLayout) findViewById(R.id.rangesLayout);
		mNumberLayout = (LinearLayout) findViewById(R.id.segmentView);
		mSliderUomTextView = (TextView) findViewById(R.id.slider_uom);
		// Only MMOL changes anything; any other stored unit keeps the mg/dL default and the label
		// from the layout.
		UnitOfMeasure curUom = UnitOfMeasure.getByValue(PrefsUtils.getUOM(this));
		if (curUom == UnitOfMeasure.MMOL) {
			mCurrentUom = UnitOfMeasure.MMOL;
			mSliderUomTextView.setText(R.string.mmol);
		}
		mInflater = LayoutInflater.from(this);
		// setup must come before addViews, which sizes the bands and places the sliders from the
		// VIEW_HEIGHT and offsets that setup computes.
		setup();
		addViews();
	}

	@Override
	public void onBackPressed() {
			LogUtils.logd(TAG, "onBackPressed()");
		// Only the help page is ever put on this back stack, so a non-empty stack means help is
		// open and Back closes it; otherwise Back returns the current targets. The page is looked
		// up in its container, since after a rotation it is a restored instance, not mHelpFragment.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(getFragmentManager().findFragmentById(R.id.content_mainframe));
			transaction.commit();
			getFragmentManager().popBackStack();
		} else {
			getResults();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.menu_target_range, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		FragmentTransaction transaction;
		switch (id) {
			case R.id.action_help:

				transaction = getFragmentManager().beginTransaction();

				// Get current display language
				String curLanguage = getResources().getConfiguration().locale.getDisplayLanguage();

				// The Spanish help page is chosen only when the locale's display language reads
				// exactly "español"; every other language gets the English page.
				if (curLanguage.equals("español"))
					mHelpFragment = HelpFragment.newInstance("HelpFragment", "Ajustes.htm");
				else
					mHelpFragment = HelpFragment.newInstance("HelpFragment", "settings.htm");

				// add layers the help page over the content, and the back-stack entry is what
				// onBackPressed counts to decide whether Back closes help.
				transaction = transaction.add(R.id.content_mainframe, mHelpFragment);
				transaction.addToBackStack("HelpFragment");
				transaction.commit();
			break;
			case android.R.id.home:
				// Up returns the targets exactly as Back does when no help page is open.
				getResults();
				break;
			default:
				return super.onOptionsItemSelected(item);

		}
		return true;
	}

	/**
	 * Sends the three targets as decimal strings under the keys TargetRangeActivity reads, then
	 * finishes; a target whose slider never moved goes back with its starting value.
	 */
	public void getResults() {
		LogUtils.logd(TAG, "getResults() fired");

		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("upper_target", String.valueOf(UPPER_TARGET));
		b.putString("lower_target", String.valueOf(LOWER_TARGET));
		b.putString("hypoglycemic_target", String.valueOf(HYPOGLYCEMIC_TARGET));

		intent.putExtras(b);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void sliderAdjusted(SliderViewTarget target,  int yCoord) {

		// The value comes from the drag position; the offset below inverts the placement used in
		// addViews (topMargin = VIEW_HEIGHT - offset - SLIDER_VIEW_HEIGHT), so with VIEW_HEIGHT
		// 1200 a yCoord of 470 gives offset 630.
		int sliderTarget = getTargetForPixels(yCoord);

		LogUtils.logd(TAG, "sliderAdjusted: target="+target+"; yCoord="+yCoord+"; sliderTarget="+sliderTarget);

		// Only the dragged target's value and offset change; the other two keep theirs.
		switch (target) {
			case UPPER_TARGET:
				OFFSET_UPPER_TARGET = VIEW_HEIGHT - yCoord-SLIDER_VIEW_HEIGHT;
				UPPER_TARGET = sliderTarget;
				break;
			case LOWER_TARGET:
				OFFSET_LOWER_TARGET = VIEW_HEIGHT - yCoord-SLIDER_VIEW_HEIGHT;
				LOWER_TARGET = sliderTarget;
				break;
			case HYPO_TARGET:
				OFFSET_HYPOGLYCEMIC = VIEW_HEIGHT - yCoord-SLIDER_VIEW_HEIGHT;
				HYPOGLYCEMIC_TARGET = sliderTarget;
				break;
		}
		updateViews();
	}

	private void setup() {
		//Get the Total usable heights
		VIEW_HEIGHT = Utils.getScreenHeight(SliderActivity.this) - 50;
		VIEW_WIDTH = Utils.getScreenWidth(SliderActivity.this);
		LogUtils.logd(TAG, "viewheight=" + VIEW_HEIGHT);

		//Get number of segments to break the usable Screen
		SEGMENTS = 12;

		LogUtils.logd(TAG, "SEGMENTS="+SEGMENTS);
		//Square pixels per Segment
		SEGMENT_PIXELS = VIEW_HEIGHT / SEGMENTS;
		LogUtils.logd(TAG, "SEGMENT_PIXELS="+SEGMENT_PIXELS);
		PIXELS_PER_TARGET = (double)VIEW_HEIGHT / UPPER_BOUND;
		LogUtils.logd(TAG, "PIXELS_PER_TARGET="+PIXELS_PER_TARGET);
		mPixelTargetMap = new HashMap<Integer, Integer>();
		mTargetPixelmap = new HashMap<Integer, Integer>();

		mBounds = new ArrayList<SliderBound>();

		// Builds the ladder from VIEW_HEIGHT down to 0 in PIXELS_PER_TARGET steps, bound i
		// spanning VIEW_HEIGHT - i*step down to one step lower; 1200 and 4.0 give 301 bounds, the
		// last from 0 to -4, and with an inexact step the rounding in the running double can
		// change the count by one.
		for (double d=VIEW_HEIGHT; d>=0; ) {
			SliderBound bound = new SliderBound();
			bound.upper=d;
			bound.lower=d-PIXELS_PER_TARGET;
			LogUtils.logd(TAG, "adding upper="+bound.upper+"; lower="+bound.lower);
			mBounds.add(bound);
			d -= PIXELS_PER_TARGET;
		}



		//Default values
		UPPER_TARGET=Constants.DEFAULT_UPPER_TARGET;
		LOWER_TARGET=Constants.DEFAULT_LOWER_TARGET;
		HYPOGLYCEMIC_TARGET=Constants.DEFAULT_HYPOGLYCEMIC_TARGET;

		// Each extra is optional and read as a String; Integer.parseInt throws
		// NumberFormatException on non-numeric text, so senders must pass plain integers.
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				Set<String> s = getIntent().getExtras().keySet();
				for (String key : s) {
					LogUtils.logd(TAG, "found extra with key="+key+"; val=" + getIntent().getStringExtra(key));
				}
				if (getIntent().hasExtra("upper_target")) {
					String val = getIntent().getStringExtra("upper_target");
					if (val!=null) {
						UPPER_TARGET = Integer.parseInt(val.trim());
					}
				}
				if (getIntent().hasExtra("lower_target")) {
					String val = getIntent().getStringExtra("lower_target");
					if (val!=null) {
						LOWER_TARGET = Integer.parseInt(val.trim());
					}
				}
				if (getIntent().hasExtra("hypoglycemic_target")) {
					String val = getIntent().getStringExtra("hypoglycemic_target");
					if (val!=null) {
						HYPOGLYCEMIC_TARGET = Integer.parseInt(getIntent().getStringExtra("hypoglycemic_target").trim());
					}
				}
			}
		}

		LogUtils.logd(TAG, "mCurrentUom="+mCurrentUom+"; LOWER_TARGET="+LOWER_TARGET);
		// In mmol mode only, a hypoglycemic target exactly one below the lower target is moved one
		// further down, e.g. lower 70 and hypo 69 become hypo 68.
		if (mCurrentUom==UnitOfMeasure.MMOL) {

			LogUtils.logd(TAG, "mCurrentUom="+mCurrentUom+"; LOWER_TARGET="+LOWER_TARGET);
			if (HYPOGLYCEMIC_TARGET == LOWER_TARGET-1) {
				HYPOGLYCEMIC_TARGET = HYPOGLYCEMIC_TARGET-1;
			}
		}

		LogUtils.logd(TAG, "mCurrentUom="+mCurrentUom+"; LOWER_TARGET="+LOWER_TARGET);

		// Starting offsets come from the values; sliderAdjusted later replaces each with one
		// derived from a drag position.
		OFFSET_UPPER_TARGET = getPixelsForTarget(UPPER_TARGET);
		OFFSET_LOWER_TARGET = getPixelsForTarget(LOWER_TARGET);
		OFFSET_HYPOGLYCEMIC = getPixelsForTarget(HYPOGLYCEMIC_TARGET);

		LogUtils.logd(TAG, "offset_upper_target=" + OFFSET_UPPER_TARGET);
		LogUtils.logd(TAG, "offset_lower_target=" + OFFSET_LOWER_TARGET);
		LogUtils.logd(TAG, "offset_hypo=" + OFFSET_HYPOGLYCEMIC);

	}

	/**
	 * Scans bounds from the bottom up and returns index + 1 for the first one whose withinBounds
	 * accepts the pixel, so at 4.0 px per unit y = 1198 gives 1 and y = 630 gives 143; the last
	 * bound is never tested, and with no match y under 10 returns UPPER_BOUND and anything else 0.
	 */
	public int getTargetForPixels(int pixels) {

		for (int i=0; i<mBounds.size()-1; i++) {
			if (mBounds.get(i).withinBounds(pixels)) {
				LogUtils.logd(TAG, "getTargetForPixels("+pixels+") returning i="+i);
				return i+1;
			}
		}
		if (pixels<10) {
			return UPPER_BOUND;
		}
		return 0;

	}

	/**
	 * given a target value return the pixel value
	 */
	public int getPixelsForTarget(int target) {

		LogUtils.logd(TAG, "getPixelsForTarget: "+target+"; returning "+(int)(PIXELS_PER_TARGET*target));

		// Scales the value and subtracts a fixed 90 px, e.g. target 180 at 4.0 px per unit gives
		// 720 - 90 = 630; the logged figure is the one before the subtraction.
		return ((int)(PIXELS_PER_TARGET*target))-90;
	}

	private void updateViews() {
		// Heights are changed in place on the existing layout params, e.g. VIEW_HEIGHT 1200 with
		// offsets 630, 190 and 130 gives bands of 570, 440 and 60 px; they stay non-negative only
		// while VIEW_HEIGHT ≥ upper ≥ lower ≥ hypo offset.
		mUpperRangeView.getLayoutParams().height = VIEW_HEIGHT - OFFSET_UPPER_TARGET;
		mGoodRangeView.getLayoutParams().height = OFFSET_UPPER_TARGET - OFFSET_LOWER_TARGET;
		mLowerRangeView.getLayoutParams().height = OFFSET_LOWER_TARGET - OFFSET_HYPOGLYCEMIC;

		// Hypoglycemic view height stretches to take up the remainder of visible screen
		mHypoRangeView.requestLayout();
	}



	private void addViews() {

		// The four bands are chained top to bottom by BELOW rules on view ids, so each id set here
		// must be the one the next band refers to.
		mUpperRangeView = new View(SliderActivity.this);
		mUpperRangeView.setBackgroundColor(getResources().getColor(R.color.yellow_range));
		mUpperRangeView.setId(R.id.view_upper_range);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, VIEW_HEIGHT - OFFSET_UPPER_TARGET);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		mRangesLayout.addView(mUpperRangeView, layoutParams);

		mGoodRangeView = new View(SliderActivity.this);
		mGoodRangeView.setBackgroundColor(getResources().getColor(R.color.green_range));
		mGoodRangeView.setId(R.id.view_good_range);
		layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, OFFSET_UPPER_TARGET - OFFSET_LOWER_TARGET);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.view_upper_range);
		mRangesLayout.addView(mGoodRangeView, layoutParams);

		mLowerRangeView = new View(SliderActivity.this);
		mLowerRangeView.setBackgroundColor(getResources().getColor(R.color.np_primary_orange));
		// The lower band carries the id view_hypo_range, and the last band anchors below that id.
		mLowerRangeView.setId(R.id.view_hypo_range);
		layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, OFFSET_LOWER_TARGET - OFFSET_HYPOGLYCEMIC);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.view_good_range);
		mRangesLayout.addView(mLowerRangeView, layoutParams);


		mHypoRangeView = new View(SliderActivity.this);
		mHypoRangeView.setBackgroundColor(getResources().getColor(R.color.red_range));
		mHypoRangeView.setId(R.id.view_low_range);
		// MATCH_PARENT height lets the last band fill everything below the lower band, which is
		// why updateViews never sizes it.
		layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		layoutParams.addRule(RelativeLayout.BELOW, R.id.view_hypo_range);
		mRangesLayout.addView(mHypoRangeView, layoutParams);


		int fontSize = getResources().getInteger(R.integer.slider_screen_legend_text_size);
		LogUtils.logd(TAG, "font size="+fontSize);

		// Labels 300, 275 … 0, thirteen in all, each SEGMENT_PIXELS tall, stacked top to bottom in
		// mNumberLayout.
		for (int i=UPPER_BOUND; i>=LOWER_BOUND; i-=INTERVAL) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, SEGMENT_PIXELS);
			UOMAdjustedTextView uTv = new UOMAdjustedTextView(SliderActivity.this);
			uTv.setViewText(String.valueOf(i));
			uTv.setGravity(Gravity.CENTER);
			uTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			uTv.setTypeface(null, Typeface.BOLD);

			mNumberLayout.addView(uTv, params);
		}


		//Add Target Views
		mUpperTargetSlider = (SliderView)mInflater.inflate(R.layout.slider_target, null);
		// Sliders are inflated without a parent, so their size and position come only from the
		// FrameLayout params given to addView.
		mUpperTargetSlider.setTargetValueText(String.valueOf(UPPER_TARGET));
		mUpperTargetSlider.setViewTarget(SliderViewTarget.UPPER_TARGET);
		mUpperTargetSlider.setActivityCallback(SliderActivity.this);
		// topMargin = VIEW_HEIGHT - pixels - SLIDER_VIEW_HEIGHT, e.g. VIEW_HEIGHT 1200 and target
		// 180 give 1200 - 630 - 100 = 470.
		int targetOffset = VIEW_HEIGHT - getPixelsForTarget(UPPER_TARGET);
		LogUtils.logd(TAG, "upper targetOffset="+targetOffset);
		FrameLayout.LayoutParams uflp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, SLIDER_VIEW_HEIGHT);
		uflp.topMargin = targetOffset-SLIDER_VIEW_HEIGHT;
		mContentLayout.addView(mUpperTargetSlider, uflp);

		// The lower slider uses the slider_target_right layout; the other two share slider_target.
		mLowerTargetSlider = (SliderView)mInflater.inflate(R.layout.slider_target_right, null);
		mLowerTargetSlider.setTargetValueText(String.valueOf(LOWER_TARGET));
		mLowerTargetSlider.setViewTarget(SliderViewTarget.LOWER_TARGET);
		mLowerTargetSlider.setActivityCallback(SliderActivity.this);
		targetOffset = VIEW_HEIGHT - getPixelsForTarget(LOWER_TARGET);

		FrameLayout.LayoutParams lflp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, SLIDER_VIEW_HEIGHT);
		lflp.topMargin=targetOffset-SLIDER_VIEW_HEIGHT;
		mContentLayout.addView(mLowerTargetSlider, lflp);

		mHypoTargetSlider = (SliderView)mInflater.inflate(R.layout.slider_target, null);
		mHypoTargetSlider.setTargetValueText(String.valueOf(HYPOGLYCEMIC_TARGET));
		mHypoTargetSlider.setViewTarget(SliderViewTarget.HYPO_TARGET);
		mHypoTargetSlider.setActivityCallback(SliderActivity.this);
		targetOffset = VIEW_HEIGHT - getPixelsForTarget(HYPOGLYCEMIC_TARGET);

		FrameLayout.LayoutParams hflp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, SLIDER_VIEW_HEIGHT);
		hflp.topMargin=targetOffset-SLIDER_VIEW_HEIGHT;
		mContentLayout.addView(mHypoTargetSlider, hflp);

	}

	/**
	 * These getters return null until addViews has run inside onCreate.
	 */
	public SliderView getUpperTargetSliderView() {
		return mUpperTargetSlider;
	}

	public SliderView getLowerTargetSliderView() {
		return mLowerTargetSlider;
	}

	public SliderView getHypoTargetSliderView() {
		return mHypoTargetSlider;
	}

	public UnitOfMeasure getCurrentUom() {
		return mCurrentUom;
	}

	/**
	 * Required by the help page's listener interface; nothing from it needs handling here.
	 */
	@Override
	public void onFragmentInteraction(Uri uri) {
	}

}
