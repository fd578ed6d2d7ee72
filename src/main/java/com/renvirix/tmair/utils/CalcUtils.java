/*
 * Computes glucose statistics from user readings and from the target ranges stored through
 * PrefsUtils. GenerateSummary sorts a list of readings into bands by threshold and turns the
 * counts into integer percentages, overall and for readings tagged pre-meal or post-meal. It then
 * calls adjustPercentagesTo100 so that each four-band group sums to 100. ReturnTargetRange places
 * one reading into a single range item, and getStandardDeviation computes the sample standard
 * deviation of a cursor column. The remaining helpers convert units, format a day heading and
 * build the list of date range choices.
 */
package com.renvirix.tmair.utils;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.Model.DataSummaryItem;
import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.enums.UnitOfMeasure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalcUtils {
	private final static String TAG = CalcUtils.class.getSimpleName();
	
	private static Context _context;
	
	/**
	 * Returns the value converted to mmol/L when the stored unit preference equals MMOL's value;
	 * for any other preference it returns the input unchanged, widened to double.
	 */
	public static double getValueInUOM(Context context, int mgdValue) {
        if (PrefsUtils.getUOM(context) == UnitOfMeasure.MMOL.getValue()) {
            //compute for mmol
            return Utils.convertMgdlToMmol(mgdValue);
        }

        return mgdValue;
	}
	
	/**
	 * Returns null for a null or empty list, so callers must handle a missing summary. Otherwise
	 * each reading is counted in every band it falls in, and each count is divided by the list
	 * size. Thresholds are looked up by range id: 5 is the lower limit, 3 hypo, 2 target, 1 the
	 * mid upper bound, 0 the high limit and 4 the very high limit.
	 */
	public static DataSummaryItem GenerateSummary(List<DataEntryItem> dataEntryItems, int dateRangeFilter, Context context) {
        if (dataEntryItems == null)
            return null;

        if (dataEntryItems.size() == 0)
            return null;

        // Threshold strings taken from the target range items. A null value means no item had that
        // id, and the band test guarded by it is skipped below.
        String hypo = null;
        String lowLimit = null;
        String target = null;
        String hi = null;
        String highLimit = null;
        String highHighLimit = null;

        Gson gson = new Gson();
        DataSummaryItem summary = new DataSummaryItem("0", 0, 0, 0, 0, 0, 0, 0, 0, "");

        int reallyHi = 0;
        int beforeMealCnt = 0;
        double lo = 0.0f;
        int afterMealCnt = 0;
        double midZoneBA = 0.0;
        double midZonePreML = 0.0;
        double midZonePostML = 0.0;
        double hiBA = 0.0;
        double hiPreML = 0.0;
        double hiPostML = 0.0;
        double targetBA = 0.0;
        double targetPreML = 0.0;
        double targetPostML = 0.0;
        double hypoBA = 0.0;
        double hypoPreML = 0.0;
        double hypoPostML = 0.0;

        // Range ids for each threshold; the loop below compares them as strings against
        // TargetRangeItem ids.
        int targetIdxLO = 5;
        int targetIdxLow = 3;
        int targetIdxTargetRealHI = 2;
        int targetIdxTargetRealLO = 1;
        int targetIdxHI = 0;
        int targetIdxHyper = 4;
        TargetRangeItem[] targetRanges = PrefsUtils.getGlucoseTargetRanges(context, false);

        //GET Target ranges
        if (targetRanges != null) {

            for (TargetRangeItem targetRangeItem : targetRanges) {
                if (targetRangeItem.getId().equals(String.valueOf(targetIdxLO))){ //LO
                    lowLimit = targetRangeItem.getValue();
                }

                if (targetRangeItem.getId().equals(String.valueOf(targetIdxLow))){ //HYPO
                    // When several items carry the hypo id, the first one is always taken. A later
                    // one replaces it only if it is larger and the held value is above the lower
                    // limit.
                    if (hypo != null) {

                        if (Double.parseDouble(hypo) < Double.parseDouble(targetRangeItem.getValue())
                                && Double.parseDouble(hypo) > Double.parseDouble(lowLimit)) {
                            hypo = targetRangeItem.getValue();
                        }
                    } else {
                        hypo = targetRangeItem.getValue();
                    }
                }

                if (targetRangeItem.getId().equals(String.valueOf(targetIdxTargetRealHI))){ //Target-Real-HI
                    // A "--" value marks an unset target and is ignored. Among several target
                    // items the largest wins, so 100 followed by 110 keeps 110.
                    if (!targetRangeItem.getValue().equalsIgnoreCase("--")) {
                        if (target != null) {

                            if (Double.parseDouble(target) < Double.parseDouble(targetRangeItem.getValue())) {
                                target = targetRangeItem.getValue();
                            }
                        } else {
                            target = targetRangeItem.getValue();
                        }
                    }
                }

                if (targetRangeItem.getId().equals(String.valueOf(targetIdxTargetRealLO))){
                    hi = targetRangeItem.getValue();
                }

                if (targetRangeItem.getId().equals(String.valueOf(targetIdxHI))){ //HI
                    highLimit = targetRangeItem.getValue();
                }

                if (targetRangeItem.getId().equals(String.valueOf(targetIdxHyper))){ //HYPER
                    highHighLimit = targetRangeItem.getValue();
                }

            }
        }

        //count readings per range
        for (DataEntryItem dataEntry : dataEntryItems) {

            // The raw value is compared directly against the parsed thresholds, with no unit
            // conversion.
            double glucoseValue = dataEntry.getRawGlucoseValue();

            boolean isBeforeMeal = false;
            boolean isAfterMeal = false;

            if (dataEntry.getUserTags() != null) {
                // User tags are a comma-separated list, and a PREMEAL or POSTMEAL entry anywhere
                // in it sets the flag, ignoring case. Entries are not trimmed, so a tag with
                // surrounding spaces does not match. A reading can be both pre-meal and post-meal.
                String[] _userTags = dataEntry.getUserTags().split(",");

                if (_userTags.length > 0) {
                    for (String _userTag : _userTags) {
                        if ("PREMEAL".equalsIgnoreCase(_userTag)) {
                            isBeforeMeal = true;
                        }
                        if ("POSTMEAL".equalsIgnoreCase(_userTag)) {
                            isAfterMeal = true;
                        }
                    }
                }
            }


            // Unlike the list above, this single tag field must equal PREMEAL or POSTMEAL as a
            // whole. It can only set a flag, never clear one.
            String tags = dataEntry.getTags();
            if (tags != null) {
                if ("PREMEAL".equalsIgnoreCase(tags)) {
                    isBeforeMeal = true;
                }
                if ("POSTMEAL".equalsIgnoreCase(tags)) {
                    isAfterMeal = true;
                }
            }

            // This count does not exclude the other bands, so a reading can be counted here and in
            // the hypo band as well.
            if (lowLimit != null) {
                if (glucoseValue <= Double.parseDouble(lowLimit)) {
                    lo++;
                }
            }

            if (hypo != null) {
                if (glucoseValue <= Double.parseDouble(hypo)) {
                    hypoBA++;
                    if (isBeforeMeal) hypoPreML++;
                    if (isAfterMeal) hypoPostML++;
                }
            }

            // The target band is (hypo, target]. With hypo 70 and target 100, a reading of 85
            // lands here, and 70 counts as hypo only.
            if (target != null) {
                if (glucoseValue <= Double.parseDouble(target) && glucoseValue > Double.parseDouble(hypo)) {
                    targetBA++;
                    if (isBeforeMeal) targetPreML++;
                    if (isAfterMeal) targetPostML++;
                }
            }

            if (hi != null) {
                // With hypo 70, target 100 and a mid bound of 180, a reading of 150 counts as mid.
                if (target != null || hypo != null) {
                    // The mid band is (target, hi]. When target is unset ("--") it starts at hypo,
                    // as the normal range does in ReturnTargetRange.
                    if (glucoseValue <= Double.parseDouble(hi) && glucoseValue > Double.parseDouble(target != null ? target : hypo)) {
                        midZoneBA++;
                        if (isBeforeMeal) midZonePreML++;
                        if (isAfterMeal) midZonePostML++;
                    }
                }
            }

            // The above band is every reading over the mid upper bound, counted only when the high
            // limit item exists. With a mid bound of 180, a reading of 181 lands here.
            if (highLimit != null) {
                if (glucoseValue > Double.parseDouble(hi)) {
                    hiBA++;
                    if (isBeforeMeal) hiPreML++;
                    if (isAfterMeal) hiPostML++;
                }
            }

            // The very high count takes readings over the high limit. It is counted only when the
            // very high item exists, and it overlaps the above band.
            if (highHighLimit != null) {
                if (glucoseValue > Double.parseDouble(highLimit)) {
                    reallyHi++;
                }
            }

            // These tagged counts are the denominators for the pre-meal and post-meal percentages
            // below.
            if (isBeforeMeal) {
                beforeMealCnt++;
            }

            if (isAfterMeal) {
                afterMealCnt++;
            }

        }

        // Percentages are rounded to the nearest integer, so 1 of 3 readings gives 33.33, stored
        // as 33.
        int percentReallyHi = (int) Math.round(((double) reallyHi * 100) / dataEntryItems.size());
        summary.setPercentHiTarget(percentReallyHi); //HI ABA
        double _sum = (double) reallyHi * 100;
        LogUtils.logi(TAG, "HI=" + _sum / dataEntryItems.size());

        int percentTargetBA = (int) Math.round((targetBA * 100) / dataEntryItems.size());
        // These divide by the tagged count rather than by the list size. With no tagged readings
        // the result is 0.0 / 0, which is NaN, and Math.round of NaN yields 0.
        int percentTargetPreML = (int) Math.round((targetPreML * 100) / beforeMealCnt);
        int percentTargetPostML = (int) Math.round((targetPostML * 100) / afterMealCnt);
        _sum = targetBA * 100;
        summary.setPercentBelowTarget(percentTargetBA); //BAL
        summary.setPercentBelowTargetPre(percentTargetPreML); //BAL
        summary.setPercentBelowTargetPost(percentTargetPostML); //BAL
        LogUtils.logi(TAG, "BELOW=" + _sum / dataEntryItems.size());

        int percentMidBA = (int) Math.round((midZoneBA * 100) / dataEntryItems.size());
        int percentMidPreML = (int) Math.round((midZonePreML * 100) / beforeMealCnt);
        int percentMidPostML = (int) Math.round((midZonePostML * 100) / afterMealCnt);
        _sum = midZoneBA * 100;
        summary.setPercentWithinTarget(percentMidBA); //ABA
        summary.setPercentWithinTargetPre(percentMidPreML); //ABA
        summary.setPercentWithinTargetPost(percentMidPostML); //ABA
        LogUtils.logi(TAG, "WITHIN=" + _sum / dataEntryItems.size());


        int percentHiBA = (int) Math.round((hiBA * 100) / dataEntryItems.size());
        int percentHiPreML = (int) Math.round((hiPreML * 100) / beforeMealCnt);
        int percentHiPostML = (int) Math.round((hiPostML * 100) / afterMealCnt);
        _sum = hiBA * 100;
        summary.setPercentAboveTarget(percentHiBA); //ABA
        summary.setPercentAboveTargetPre(percentHiPreML); //ABA
        summary.setPercentAboveTargetPost(percentHiPostML); //ABA
        LogUtils.logi(TAG, "ABOVE=" + _sum / dataEntryItems.size());

        int percentHypoBA = (int) Math.round((hypoBA * 100) / dataEntryItems.size());
        int percentHypoPreML = (int) Math.round((hypoPreML * 100) / beforeMealCnt);
        int percentHypoPostML = (int) Math.round((hypoPostML * 100) / afterMealCnt);
        _sum = hypoBA * 100;
        summary.setPercentHypoTarget(percentHypoBA); //ABA
        summary.setPercentHypoTargetPre(percentHypoPreML); //ABA
        summary.setPercentHypoTargetPost(percentHypoPostML); //ABA
        LogUtils.logi(TAG, "HYPO=" + _sum / dataEntryItems.size());


        // The lower-limit percentage, like the very high one, is reported by itself and is not
        // part of any group adjusted to 100.
        int percentLo = (int) Math.round((lo * 100) / dataEntryItems.size());
        _sum = lo * 100;
        summary.setPercentLoTarget(percentLo); //BAL
        LogUtils.logi(TAG, "LO=" + _sum / dataEntryItems.size());


        summary.setNumberOfReadings(dataEntryItems.size());

        // Only the above, within, below and hypo percentages of each group are corrected here.
        adjustPercentagesTo100(summary);

        return summary;
    }
	

    /**
     * Formats a millisecond timestamp as weekday, month name, day and year in the given zone,
     * using the default locale for the names, then upper-cases the result. TimeZone.getTimeZone
     * falls back to GMT for an unknown id.
     */
    public static String ReturnDateTime (long timestamp, String timeZoneId) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return sdf.format(timestamp).toUpperCase(Locale.getDefault());
    }

    /**
     * Picks the one range item a reading belongs to by walking the thresholds upward through hypo,
     * low, normal and over, with hiRange as the catch-all. Ids here are 0 over, 1 normal, 2 low, 3
     * hypo, 4 hi and 5 lo. With hypo 70, low 80, normal 180 and over 250, a reading of 75 gives
     * low, 120 normal, 200 over and 300 hi.
     */
    public static TargetRangeItem ReturnTargetRange(DataEntryItem dataEntryItem, Context context) {
        TargetRangeItem overRange = null;
        TargetRangeItem normalRange = null;
        TargetRangeItem hypoRange = null;
        TargetRangeItem loRange = null;
        TargetRangeItem lowRange = null;
        TargetRangeItem hiRange = null;

        final int TARGET_OVER = 0;
        final int TARGET_LO = 5;
        final int TARGET_NORMAL = 1;
        final int TARGET_LOW = 2;
        final int TARGET_HYPO = 3;
        final int TARGET_HI = 4;

        TargetRangeItem[] targetRanges = PrefsUtils.getGlucoseTargetRanges(context);

        if (targetRanges != null) {

            for (TargetRangeItem targetRangeItem : targetRanges) {
                if (targetRangeItem.getId().equals(String.valueOf(TARGET_OVER))) {
                    overRange = targetRangeItem;
                } else if (targetRangeItem.getId().equals(String.valueOf(TARGET_HYPO))) {
                    hypoRange = targetRangeItem;
                } else if (targetRangeItem.getId().equals(String.valueOf(TARGET_NORMAL))) {
                    normalRange = targetRangeItem;
                } else if (targetRangeItem.getId().equals(String.valueOf(TARGET_LOW))) {
                    lowRange = targetRangeItem;
                } else if (targetRangeItem.getId().equals(String.valueOf(TARGET_HI))) {
                    hiRange = targetRangeItem;
                } else if (targetRangeItem.getId().equals(String.valueOf(TARGET_LO))) {
                    loRange = targetRangeItem;
                }
            }

        }

        // Glucose values of exactly 0 or 999 return the lo item before any threshold is read.
        if (dataEntryItem.getGlucoseValue() == 0 || dataEntryItem.getGlucoseValue() == 999) {
            return loRange;
        }

        if (dataEntryItem.getGlucoseValue() > 0 && (dataEntryItem.getGlucoseValue() <= Double.parseDouble(hypoRange.getValue()))) {
            return hypoRange;
        } else {
            // A "--" bound is skipped, and the normal interval then starts directly at the
            // hypo bound.
            if (!lowRange.getValue().equalsIgnoreCase("--")) {
                if ((dataEntryItem.getGlucoseValue() > Double.parseDouble(hypoRange.getValue())) && (dataEntryItem.getGlucoseValue() <= Double.parseDouble(lowRange.getValue()))) {
                    return lowRange;
                }
                if (!lowRange.getValue().equalsIgnoreCase("--")) {
                    if (dataEntryItem.getGlucoseValue() > Double.parseDouble(lowRange.getValue()) && dataEntryItem.getGlucoseValue() <= Double.parseDouble(normalRange.getValue())) {
                        return normalRange;
                    }
                }
            } else {
                // With low unset, (hypo, normal] maps to normal, so 75 with hypo 70 and normal 180
                // gives normal.
                if (dataEntryItem.getGlucoseValue() > Double.parseDouble(hypoRange.getValue()) && dataEntryItem.getGlucoseValue() <= Double.parseDouble(normalRange.getValue())) {
                    return normalRange;
                }
            }

            // The over band is (normal, over]. Any reading not matched so far, including one above
            // the over bound, returns hiRange.
            if (dataEntryItem.getGlucoseValue() > Double.parseDouble(normalRange.getValue()) && dataEntryItem.getGlucoseValue() <= Double.parseDouble(overRange.getValue())) {
                return overRange;
            } else {
                return hiRange;
            }
        }
    }

    /**
     * Returns null when no custom date range is stored. Otherwise it returns a copy of the
     * date_range array with the custom range's name inserted just before the entry that matches
     * the custom string, ignoring case, so [a, custom] becomes [a, name, custom].
     */
    public static List<String> getDateRangeModifiedList(Context context) {
        List<String> modifiedDateRanges = null;

        String[] dataDateRanges = context.getResources().getStringArray(R.array.date_range);

        if (PrefsUtils.getCustomDateRange(context) != null) {
            modifiedDateRanges = new ArrayList<String>();

            for (String dateRange : dataDateRanges) {
                if (dateRange.equalsIgnoreCase(context.getResources().getString(R.string.custom))) {
                    modifiedDateRanges.add(PrefsUtils.getCustomDateRange(context).getName());
                }
                modifiedDateRanges.add(dateRange);
            }
        }

        return modifiedDateRanges;
    }

    /**
     * Computes the sample standard deviation, dividing by n − 1, of column 0, reading rows from
     * the cursor's current position onward. Fewer than two rows return 0, so n − 1 is never zero.
     * The cursor is closed on every path, so callers must not reuse it. For 2, 4 and 6 the mean is
     * 4 and the squared differences 4, 0 and 4 sum to 8; 8 / 2 = 4, giving a result of 2.
     */
    public static double getStandardDeviation(Cursor cursor) {
        if (cursor == null || cursor.getCount() < 2) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return 0.0D;
        }

        ArrayList<Double> values = new ArrayList<Double>();

        while (cursor.moveToNext()) {
            values.add(cursor.getDouble(0));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        int _size = values.size();
        double average = 0.0;
        for (Double val : values) {
            average += val;
        }

        average = average / _size;

        double sumOfSquaredDifferences = 0.0D;

        ArrayList<Double> squares = new ArrayList<Double>();
        for (Double _entry : values) {
            double square = Math.pow(_entry - average, 2.0);

            sumOfSquaredDifferences += square;

            squares.add(square);
        }

        return Math.sqrt(sumOfSquaredDifferences / (values.size() - 1));
    }


    /**
     * Forces integer percentages to sum to 100 by putting the whole difference on one entry. A
     * shortfall is added to the smallest positive entry, the first one on ties, and an excess is
     * taken from the largest entry. [33, 33, 33, 0] sums to 99 and becomes [34, 33, 33, 0]; [51,
     * 17, 17, 17] sums to 102 and becomes [49, 17, 17, 17]. Returns false and leaves the array as
     * it is when the sum is already 100 or not positive.
     */
    public static boolean adjustPercentagesTo100(int[] percentages) {

        //sum percentages
        int sum = 0;

        int smallestVal = Integer.MAX_VALUE;
        int indexSmallest = 0;

        int biggestVal = Integer.MIN_VALUE;
        int indexBiggest = 0;

        for (int index = 0; index < percentages.length; index++) {
            int percentage = percentages[index];
            sum += percentage;

            // Zero entries are skipped, so an empty band never receives the shortfall. A positive
            // sum guarantees that at least one positive entry exists.
            if (percentage < smallestVal && percentage > 0) {
                smallestVal = percentage;
                indexSmallest = index;
            }

            if (percentage > biggestVal) {
                biggestVal = percentage;
                indexBiggest = index;
            }
        }

        if (sum == 100 || sum <= 0) { //if already 100 or all values of zero, do not do anything
            return false;
        }

        if (sum < 100) {
            percentages[indexSmallest] += (100 - sum);
        }

        if (sum > 100) {
            percentages[indexBiggest] -= (sum - 100);
        }

        return true;
    }

    /**
     * Applies the array form to the overall, pre-meal and post-meal groups in turn, in the order
     * hi, within, below, hypo. Values are cast to int, dropping any fraction, and are written back
     * only when a group changed.
     */
    public static void adjustPercentagesTo100(DataSummaryItem dataSummaryItem) {
        //BA
        int[] percentagesBA = new int[4];
        percentagesBA[0] = (int) dataSummaryItem.getPercentAboveTarget(); //hi
        percentagesBA[1] = (int) dataSummaryItem.getPercentWithinTarget(); //target
        percentagesBA[2] = (int) dataSummaryItem.getPercentBelowTarget(); //low
        percentagesBA[3] = (int) dataSummaryItem.getPercentHypoTarget(); //hypo

        boolean adjusted = adjustPercentagesTo100(percentagesBA);

        if (adjusted) {
            //set back
            dataSummaryItem.setPercentAboveTarget(percentagesBA[0]); //hi
            dataSummaryItem.setPercentWithinTarget(percentagesBA[1]); //target
            dataSummaryItem.setPercentBelowTarget(percentagesBA[2]); //low
            dataSummaryItem.setPercentHypoTarget(percentagesBA[3]); //hypo
        }

        //PRE-ML
        int[] percentagesPreML = new int[4];
        percentagesPreML[0] = (int) dataSummaryItem.getPercentAboveTargetPre(); //hi
        percentagesPreML[1] = (int) dataSummaryItem.getPercentWithinTargetPre(); //mid
        percentagesPreML[2] = (int) dataSummaryItem.getPercentBelowTargetPre(); //low
        percentagesPreML[3] = (int) dataSummaryItem.getPercentHypoTargetPre(); //hypo
        adjusted = adjustPercentagesTo100(percentagesPreML);

        if (adjusted) {
            //set back
            dataSummaryItem.setPercentAboveTargetPre(percentagesPreML[0]); //hi
            dataSummaryItem.setPercentWithinTargetPre(percentagesPreML[1]); //mid
            dataSummaryItem.setPercentBelowTargetPre(percentagesPreML[2]); //low
            dataSummaryItem.setPercentHypoTargetPre(percentagesPreML[3]); //hypo
        }


        //POST-ML
        int[] percentagesPostML = new int[4];
        percentagesPostML[0] = (int) dataSummaryItem.getPercentAboveTargetPost(); //hi
        percentagesPostML[1] = (int) dataSummaryItem.getPercentWithinTargetPost(); //mid
        percentagesPostML[2] = (int) dataSummaryItem.getPercentBelowTargetPost(); //low
        percentagesPostML[3] = (int) dataSummaryItem.getPercentHypoTargetPost(); //hypo

        adjusted = adjustPercentagesTo100(percentagesPostML);

        if (adjusted) {
            //set back
            dataSummaryItem.setPercentAboveTargetPost(percentagesPostML[0]); //hi
            dataSummaryItem.setPercentWithinTargetPost(percentagesPostML[1]); //mid
            dataSummaryItem.setPercentBelowTargetPost(percentagesPostML[2]); //low
            dataSummaryItem.setPercentHypoTargetPost(percentagesPostML[3]); //hypo
        }

    }
}
