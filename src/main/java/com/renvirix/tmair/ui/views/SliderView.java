/*
 * A draggable tab for a vertical range slider. Dragging moves the tab's parent layout inside a
 * FrameLayout by changing its top margin, and the activity turns that pixel offset into a target
 * value shown on the tab. onFinishInflate wires the touch listener and the labels, so
 * setViewTarget must come after inflation because it writes to mTargetLabel. setActivityCallback
 * must be called before any drag, because onTouch and canMoveView call into the activity and the
 * other two sliders. Each move is accepted only if canMoveView passes it against the container
 * edges, the neighbouring sliders' positions, fixed bounds and the neighbouring values.
 */
package com.renvirix.tmair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvirix.tmair.R;
import com.renvirix.tmair.enums.SliderViewTarget;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.ui.activities.SliderActivity;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.Utils;

/**
 * This CustomView class is used by Slider Tabs.  It defines the display properties in terms of
 * target caption and target value text area.
 */
public class SliderView extends RelativeLayout implements View.OnTouchListener {
    private static final String TAG = SliderView.class.getSimpleName();

    /**
     * Selects the caption and which ordering rules canMoveView applies.
     */
    private SliderViewTarget mViewTarget;
    private LinearLayout mTabLayout;
    private SliderActivity mSliderActivity;

    /**
     * Parsed from the text. canMoveView converts it from mg/dL when the unit is MMOL, so it is
     * held in mg/dL.
     */
    private int mTargetValue;

    private TextView mTargetLabel;
    private UOMAdjustedTextView mTargetValueLabel;
    private String mTargetValueText;

    /**
     * dx and dy are the offset between the finger's raw position and the layout's margins at
     * ACTION_DOWN, which keeps the grab point fixed during the drag.
     */
    private float dx = 0, dy = 0;
    private float xCoord = 0, yCoord = 0;
    private float currentLeftMargin = 0, currentTopMargin = 0;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mTabLayout = (LinearLayout) findViewById(R.id.slider_target_tab);
        mTabLayout.setOnTouchListener(this);
        addLabels();
    }

    private void addLabels() {

        mTargetLabel = (TextView) findViewById(R.id.target_caption);
        mTargetValueLabel = (UOMAdjustedTextView) findViewById(R.id.target_value);
        // Text set through setTargetValueText before inflation is only stored while the label is
        // null, so it is applied here.
        mTargetValueLabel.setViewText(mTargetValueText);
    }

    public void setTargetValueText(String value) {
        mTargetValueText = value;
        // parseInt throws NumberFormatException for non-integer text such as a decimal, so callers
        // must pass whole numbers.
        mTargetValue = Integer.parseInt(value);
        if (mTargetValueLabel != null)
            mTargetValueLabel.setViewText(mTargetValueText);
    }

    public int getTargetValue() {
        return mTargetValue;
    }

    public void setViewTarget(SliderViewTarget target) {
        mViewTarget = target;

        // Switching on a null target throws NullPointerException.
        switch (mViewTarget) {
            case UPPER_TARGET:
                mTargetLabel.setText(getResources().getString(R.string.range_upper_target));
                break;
            case LOWER_TARGET:
                mTargetLabel.setText(getResources().getString(R.string.range_lower_target));
                break;
            case HYPO_TARGET:
                mTargetLabel.setText(getResources().getString(R.string.range_hypoglycemic));
                break;
            default:
                break;
        }
    }

    public void setActivityCallback(SliderActivity activity) {
        mSliderActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The casts assume the touched tab sits in a RelativeLayout that is itself inside a
        // FrameLayout.
        RelativeLayout targetLayout = (RelativeLayout)v.getParent();
        FrameLayout containerLayout = (FrameLayout)targetLayout.getParent();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)targetLayout.getLayoutParams();
        float delta;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // For example, a finger at raw y 500 on a layout with topMargin 300 gives dy 200,
                // and a later move to y 540 gives a new top margin of 340.
                dx = event.getRawX() - layoutParams.leftMargin;
                dy = event.getRawY() - layoutParams.topMargin;
                break;

            case MotionEvent.ACTION_MOVE:

                xCoord = event.getRawX();
                yCoord = event.getRawY();

                LogUtils.logd(TAG, "ACTION_MOVE; yCoord=" + yCoord + "; dy=" + dy);

                // delta is the candidate top margin, not a change from the previous position.
                delta = yCoord - dy;
                if(canMoveView(v, containerLayout, delta))
                {
                    LogUtils.logd(TAG, "delta=" + delta);
                    currentTopMargin = yCoord - dy;
                    layoutParams.topMargin = (int)currentTopMargin;

                    targetLayout.setLayoutParams(layoutParams);

                    // The value is computed, the activity is told the new pixel position, and then
                    // setTargetValueText updates both the label and mTargetValue.
                    int result = mSliderActivity.getTargetForPixels((int) currentTopMargin);
                    mSliderActivity.sliderAdjusted(mViewTarget, (int) currentTopMargin);

                    setTargetValueText(String.valueOf(result));
                }

                break;

            default:
                // Other actions, such as up or cancel, are not consumed, and dx and dy keep their
                // last values.
                return false;
        }

        return true;
    }

    private boolean canMoveView(View v, FrameLayout parentContainer, float delta) {
        LogUtils.logd(TAG, "canMoveView(); v=" + v + "; delta=" + delta);

        // Rejects any position where the tab would start above the container's top or reach its
        // bottom.
        if((delta < parentContainer.getTop()) || ((v.getHeight() + delta) >= parentContainer.getBottom()))
            return false;

        // Smaller y is higher on screen, so the pixel order is upper, then lower, then hypo. Upper
        // must stay above the lower tab's top, lower must sit between upper's bottom and hypo's
        // top, and hypo must not rise above lower's top.
        if(mViewTarget == SliderViewTarget.UPPER_TARGET && (delta >= mSliderActivity.getLowerTargetSliderView().getTop()))
            return false;

        if(mViewTarget == SliderViewTarget.LOWER_TARGET && ((int)delta <= mSliderActivity.getUpperTargetSliderView().getBottom() || (int)delta > mSliderActivity.getHypoTargetSliderView().getTop()))
            return false;

        if(mViewTarget == SliderViewTarget.HYPO_TARGET && (delta < mSliderActivity.getLowerTargetSliderView().getTop()))
            return false;

        // The candidate margin is turned into a value before the move is accepted, so the value
        // checks below judge the new position.
        int sliderTargetVal = mSliderActivity.getTargetForPixels((int)delta);
        LogUtils.logd(TAG, "sliderTargetVal=" + sliderTargetVal);
        double targetForSlider = sliderTargetVal;
        double upperTarget = mSliderActivity.getUpperTargetSliderView().getTargetValue();
        double hypoTarget = mSliderActivity.getHypoTargetSliderView().getTargetValue();
        double lowerTarget = mSliderActivity.getLowerTargetSliderView().getTargetValue();

        // In MMOL mode, all four values are converted and rounded to one decimal. Two mg/dL values
        // that round to the same mmol figure then compare equal, and the strict comparisons below
        // reject the move.
        if (mSliderActivity.getCurrentUom() == UnitOfMeasure.MMOL) {
            targetForSlider = Utils.getRoundedNumber(Utils.convertMgdlToMmol(targetForSlider), 1);
            upperTarget = Utils.getRoundedNumber(Utils.convertMgdlToMmol(upperTarget), 1);
            hypoTarget = Utils.getRoundedNumber(Utils.convertMgdlToMmol(hypoTarget), 1);
            lowerTarget = Utils.getRoundedNumber(Utils.convertMgdlToMmol(lowerTarget), 1);
        }

        if (mViewTarget == SliderViewTarget.UPPER_TARGET) {
            // The fixed bounds are always checked on the raw mg/dL value, whatever unit is shown.
            if (sliderTargetVal > Constants.NORMAL_UPPER_BOUND) return false;

            LogUtils.logd(TAG, "lower target value=" + mSliderActivity.getLowerTargetSliderView().getTargetValue());
            if (targetForSlider <= lowerTarget)
                return false;
        }

        if (mViewTarget == SliderViewTarget.LOWER_TARGET) {
            if (sliderTargetVal < Constants.NORMAL_LOWER_BOUND) return false;

            LogUtils.logd(TAG, "upper target slider view getTargetValue(): " + mSliderActivity.getUpperTargetSliderView().getTargetValue());
            // Lower must stay strictly between hypo and upper.
            if (targetForSlider >= upperTarget
                    || targetForSlider <= hypoTarget)
                return false;
        }

        if (mViewTarget == SliderViewTarget.HYPO_TARGET) {
            if (sliderTargetVal < Constants.HYPO_LOWER_BOUND || sliderTargetVal > Constants.HYPO_UPPER_BOUND) return false;

            // Hypo must stay strictly below lower.
            if (targetForSlider >= lowerTarget)
                return false;
        }

        // Reached only when every position, bound and ordering check has passed.
        return true;
    }

}
