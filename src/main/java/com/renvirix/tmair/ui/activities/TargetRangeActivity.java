/*
 * Connects the stored target ranges to SliderActivity: the ranges are a TargetRangeItem array kept
 * as Gson JSON in preferences, where index 1 holds the upper and lower targets and index 3 the
 * hypoglycemic one. onCreate seeds missing ranges with defaults and passes those three values as
 * extras, and onActivityResult gives a successful result to updateTargetRanges. That method pulls
 * colliding targets apart, derives the bounds of indexes 0 and 2 from them, and saves the whole
 * array back, so the array must have at least four entries.
 */
package com.renvirix.tmair.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

import java.util.Set;

/**
 * Has no layout of its own: it loads the stored ranges, opens SliderActivity with request code
 * 1024, saves whatever comes back and closes.
 */
public class TargetRangeActivity extends Activity {
    private static final String TAG = TargetRangeActivity.class.getSimpleName();
    /**
     * Loaded once in onCreate and edited in place by updateTargetRanges before being saved.
     */
    private TargetRangeItem[] targetRanges;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing ranges are replaced by defaults and saved at once, so the array is not null from
        // here on.
        targetRanges = PrefsUtils.getGlucoseTargetRanges(TargetRangeActivity.this, false);
        if (targetRanges == null) {
            targetRanges = Utils.getDefaultRanges(this);
            storeGlucoseTargetRanges(targetRanges);
        }

        Intent intent = new Intent(this, SliderActivity.class);

        // Values travel as strings, which SliderActivity parses with Integer.parseInt.
        intent.putExtra("upper_target", targetRanges[1].getValue());
        intent.putExtra("lower_target", targetRanges[1].getLowerValue());
        intent.putExtra("hypoglycemic_target", targetRanges[3].getValue());


        // A recreated activity still has the slider it started open above it.
        if (savedInstanceState == null) {
            startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Serialises the whole array with Gson and overwrites the stored JSON; a null array saves
     * nothing.
     */
    private void storeGlucoseTargetRanges(TargetRangeItem[] ranges) {
        if (ranges != null) {
            Gson gson = new Gson();
            String json = gson.toJson(ranges);
            PrefsUtils.setGlucoseTargetRanges(TargetRangeActivity.this, json);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the slider's request code is handled; a result with any other code leaves this
        // activity open.
        if (requestCode == Constants.ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    updateTargetRanges(data);
                }

            }
            // Nothing is saved without a result, but this layout-less screen still closes.
            finish();
        }

    }

    public void updateTargetRanges(Intent intent) {

        // Keys are only logged; each target falls back to its stored value when its extra is
        // absent.
        Set<String> s = intent.getExtras().keySet();
        String upper_target = null;
        for (String key : s) {
            LogUtils.logd(TAG, "key=" + key + "; val=" + intent.getStringExtra(key));
        }

        upper_target = targetRanges[1].getValue();
        String lower_target = targetRanges[1].getLowerValue();
        String hypo_target = targetRanges[3].getValue();

        if (intent.hasExtra("upper_target")) {
            upper_target = intent.getStringExtra("upper_target");
        }
        if (intent.hasExtra("lower_target")) {
            lower_target = intent.getStringExtra("lower_target");
        }
        if (intent.hasExtra("hypoglycemic_target")) {
            hypo_target = intent.getStringExtra("hypoglycemic_target");
        }

        // Equal targets are pushed upward while hypo stays put: 100/100/100 becomes 103/101/100,
        // and upper = lower = 120 with hypo 70 becomes upper 122; the string comparisons work
        // because the slider sends String.valueOf output.
        if ((upper_target.equals(lower_target)) && (lower_target.equals(hypo_target))) {
            upper_target = String.valueOf(Integer.parseInt(upper_target) + 3);
            lower_target = String.valueOf(Integer.parseInt(lower_target) + 1);
        } else if (upper_target.equals(lower_target)) {
            upper_target = String.valueOf(Integer.parseInt(upper_target) + 2);
        }

        // Index 2 covers the gap between hypo and lower, e.g. lower 80, hypo 55 gives 56 to 79;
        // when lower equals hypo (lower then becomes hypo + 1) or is one above it, both ends are
        // set to the hypo value, so lower 70, hypo 70 gives lower 71 and index 2 at 70/70.
        if (lower_target.equals(hypo_target)) {
            lower_target = String.valueOf(Integer.parseInt(lower_target) + 1);
            targetRanges[2].setLowerValue(hypo_target);
            targetRanges[2].setValue(hypo_target);
        } else {
            if (Integer.parseInt(lower_target) - Integer.parseInt(hypo_target) == 1) {
                targetRanges[2].setLowerValue(hypo_target);
                targetRanges[2].setValue(hypo_target);
            } else {
                targetRanges[2].setValue(String.valueOf(Integer.parseInt(lower_target) - 1));
                targetRanges[2].setLowerValue(String.valueOf(Integer.parseInt(hypo_target) + 1));
            }
        }

        LogUtils.logd(TAG, "setting upper target=" + upper_target);
        LogUtils.logd(TAG, "setting lower target=" + lower_target);
        LogUtils.logd(TAG, "setting hypo target=" + hypo_target);

        // Index 0 begins one above the upper target, e.g. upper 180 gives 181.
        targetRanges[0].setLowerValue(String.valueOf(Integer.parseInt(upper_target) + 1));
        targetRanges[1].setValue(upper_target);
        targetRanges[1].setLowerValue(lower_target);
        targetRanges[3].setValue(hypo_target);

        storeGlucoseTargetRanges(targetRanges);
        finish();
    }
}
