/*
 * Holds one period's glucose reading summary: the average, standard deviation and readings per
 * day, plus the share of readings above, within, below and in the hypo range, each as an overall
 * value and as pre and post values. fromCursor is the main producer. It reads raw counts and a
 * glucose sum from one aggregate query row and turns the counts into rounded percentages of the
 * total. It then converts the average to the preferred unit and finally passes the item to
 * CalcUtils. The average is converted once, when it is stored. The standard deviation is stored as
 * given and converted only when read while the unit is MMOL.
 */
package com.renvirix.tmair.Model;

import android.content.Context;
import android.database.Cursor;

import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.utils.CalcUtils;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

import java.lang.reflect.Field;

public class DataSummaryItem {
    /**
     * Log tag. It is also a declared static field, so toString lists it with the instance fields.
     */
    private static final String TAG = DataSummaryItem.class.getSimpleName();
    
    private String dataUploaded;
    private double readingAverage;
    private double percentAboveTarget;
    private double percentAboveTargetPre;
    private double percentAboveTargetPost;

    private double percentWithinTarget;
    private double percentWithinTargetPre;
    private double percentWithinTargetPost;

    private double percentBelowTarget;
    private double percentBelowTargetPre;
    private double percentBelowTargetPost;

    private double percentHypoTarget;
    private double percentHypoTargetPre;
    private double percentHypoTargetPost;
    private double readingsPerDay;
    private double numberOfReadings;
    private double standardDeviation;
    private String description;
    /**
     * Defaults to MGDL, so an item whose unit is never set returns its standard deviation
     * unconverted.
     */
    private UnitOfMeasure mUnitOfMeasure = UnitOfMeasure.MGDL;

    public void setUnitOfMeasure(UnitOfMeasure uom) {
        mUnitOfMeasure = uom;
    }

    public UnitOfMeasure getUnitOfMeasure() {
        return mUnitOfMeasure;
    }

    /**
     * fromCursor fills these two from the premeal and postmeal counts, using the same helper and
     * total-count divisor as the target percentages.
     */
    private double premealAverageReadings;
    private double postmealAverageReadings;

    /**
     * fromCursor never fills this; the full constructor sets it to 0, and only setPercentHiTarget
     * changes it.
     */
    private double percentHiTarget;

    public double getPercentHiTarget() {
        return percentHiTarget;
    }

    public void setPercentHiTarget(double percentHiTarget) {
        this.percentHiTarget = percentHiTarget;
    }

    public String getDataUploaded() {
        return dataUploaded;
    }

    public void setDataUploaded(String dataUploaded) {
        this.dataUploaded = dataUploaded;
    }

    public double getReadingAverage() {
        return readingAverage;
    }

    public void setReadingAverage(double readingAverage) {
        this.readingAverage = readingAverage;
    }

    public double getPercentAboveTarget() {
        return percentAboveTarget;
    }

    public double getPercentAboveTargetPre() {
        return percentAboveTargetPre;
    }

    public double getPercentAboveTargetPost() {
        return percentAboveTargetPost;
    }

    public void setPercentAboveTarget(double percentAboveTarget) {
        this.percentAboveTarget = percentAboveTarget;
    }

    public void setPercentAboveTargetPre(double percentAboveTargetPre) {
        this.percentAboveTargetPre = percentAboveTargetPre;
    }

    public void setPercentAboveTargetPost(double percentAboveTargetPost) {
        this.percentAboveTargetPost = percentAboveTargetPost;
    }

    public double getPercentWithinTarget() {
        return percentWithinTarget;
    }

    public double getPercentWithinTargetPre() {
        return percentWithinTargetPre;
    }

    public double getPercentWithinTargetPost() {
        return percentWithinTargetPost;
    }

    public void setPercentWithinTarget(double percentWithinTarget) {
        this.percentWithinTarget = percentWithinTarget;
    }

    public void setPercentWithinTargetPre(double percentWithinTargetPre) {
        this.percentWithinTargetPre = percentWithinTargetPre;
    }

    public void setPercentWithinTargetPost(double percentWithinTargetPost) {
        this.percentWithinTargetPost = percentWithinTargetPost;
    }

    public double getPercentBelowTarget() {
        return percentBelowTarget;
    }

    public double getPercentBelowTargetPre() {
        return percentBelowTargetPre;
    }

    public double getPercentBelowTargetPost() {
        return percentBelowTargetPost;
    }

    public void setPercentBelowTarget(double percentBelowTarget) {
        this.percentBelowTarget = percentBelowTarget;
    }

    public void setPercentBelowTargetPre(double percentBelowTargetPre) {
        this.percentBelowTargetPre = percentBelowTargetPre;
    }

    public void setPercentBelowTargetPost(double percentBelowTargetPost) {
        this.percentBelowTargetPost = percentBelowTargetPost;
    }

    public double getPercentHypoTarget() {
        return percentHypoTarget;
    }

    public double getPercentHypoTargetPre() {
        return percentHypoTargetPre;
    }

    public double getPercentHypoTargetPost() {
        return percentHypoTargetPost;
    }

    public void setPercentHypoTarget(double percentHypoTarget) {
        this.percentHypoTarget = percentHypoTarget;
    }

    public void setPercentHypoTargetPre(double percentHypoTargetPre) {
        this.percentHypoTargetPre = percentHypoTargetPre;
    }

    public void setPercentHypoTargetPost(double percentHypoTargetPost) {
        this.percentHypoTargetPost = percentHypoTargetPost;
    }

    public double getReadingsPerDay() {
        return readingsPerDay;
    }

    public void setReadingsPerDay(double readingsPerDay) {
        this.readingsPerDay = readingsPerDay;
    }

    public double getNumberOfReadings() {
        return numberOfReadings;
    }

    public void setNumberOfReadings(double numberOfReadings) {
        this.numberOfReadings = numberOfReadings;
    }

    public double getStandardDeviation() {
        // In MMOL mode, each call divides the stored mg/dL value by the conversion factor and
        // rounds to one decimal place. In MGDL mode, the stored value is returned as is. Switching
        // the unit after setting the value therefore changes what later calls return.
        return getUnitOfMeasure() == UnitOfMeasure.MMOL ? Utils.getRoundedNumber(standardDeviation / Constants.UnitOfMeasure.MGDL_MMOL_CONVERSION_FACTOR, 1) : standardDeviation;
    }

    public void setStandardDeviation(double standardDeviation) {
        this.standardDeviation = standardDeviation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPercentLoTarget() {
        return percentLoTarget;
    }

    public void setPercentLoTarget(double percentLoTarget) {
        this.percentLoTarget = percentLoTarget;
    }

    /**
     * Neither fromCursor nor the full constructor sets this, so it stays 0 unless
     * setPercentLoTarget is called.
     */
    private double percentLoTarget;

    /**
     * Leaves every numeric field at 0 and the strings null; fromCursor starts from this state and
     * fills fields only when there are readings.
     */
    public DataSummaryItem() {
    }

    /**
     * Each overall percentage is also copied into its pre and post fields, so pre and post equal
     * the overall share until their own setters are called. The date goes to dataUploaded, and hi,
     * premeal and postmeal are set to 0. The unit stays at its MGDL default.
     */
    public DataSummaryItem(
            String date,
            double readingsAverage,
            double percentAboveTarget,
            double percentWithinTarget,
            double percentBelowTarget,
            double percentHypoTarget,
            double readingsPerDay,
            double numberOfReadings,
            double standardDeviation,
            String description
    ) {
        dataUploaded = date;
        this.readingAverage = readingsAverage;
        this.percentAboveTarget = percentAboveTarget;
        this.percentAboveTargetPre = percentAboveTarget;
        this.percentAboveTargetPost = percentAboveTarget;

        this.percentWithinTarget = percentWithinTarget;
        this.percentWithinTargetPre = percentWithinTarget;
        this.percentWithinTargetPost = percentWithinTarget;

        this.percentBelowTarget = percentBelowTarget;
        this.percentBelowTargetPre = percentBelowTarget;
        this.percentBelowTargetPost = percentBelowTarget;

        this.percentHypoTarget = percentHypoTarget;
        this.percentHypoTargetPre = percentHypoTarget;
        this.percentHypoTargetPost = percentHypoTarget;

        this.readingsPerDay = readingsPerDay;
        this.numberOfReadings = numberOfReadings;
        this.standardDeviation = standardDeviation;
        this.description = description;
        percentHiTarget = 0;
        premealAverageReadings = 0;
        postmealAverageReadings = 0;
    }

    public double getPremealAverageReadings() {
        return premealAverageReadings;
    }

    public void setPremealAverageReadings(double AverageReadings) {
        this.premealAverageReadings = AverageReadings;
    }

    public double getPostmealAverageReadings() {
        return postmealAverageReadings;
    }

    public void setPostmealAverageReadings(double AverageReadings) {
        this.postmealAverageReadings = AverageReadings;
    }


    /**
     * Columns are read by position, 0 to 17, so the query must return them in exactly this order.
     * readingCount is the total reading count and the divisor for every percentage. When
     * readingCount is 0, the item keeps 0 in every numeric field and only the unit is set.
     */
    public static DataSummaryItem fromCursor(Context context, Cursor cursor) {
        double aboveCount = cursor.getDouble(0);
        double aboveCountPre = cursor.getDouble(1);
        double aboveCountPost = cursor.getDouble(2);
        double withinCount = cursor.getDouble(3);
        double withinCountPre = cursor.getDouble(4);
        double withinCountPost = cursor.getDouble(5);
        double belowCount = cursor.getDouble(6);
        double belowCountPre = cursor.getDouble(7);
        double belowCountPost = cursor.getDouble(8);
        double hypoCount = cursor.getDouble(9);
        double hypoCountPre = cursor.getDouble(10);
        double hypoCountPost = cursor.getDouble(11);
        double readingCount = cursor.getDouble(12);
        double glucoseSum = cursor.getDouble(13);
        double premealCount = cursor.getDouble(14);
        double postmealCount = cursor.getDouble(15);
        // This value is discarded, but the column must still be present so that dayCount stays at
        // index 17.
        cursor.getDouble(16);
        // Divisor for readings per day; the glucose and count columns before it are the ones the
        // percentages use.
        double dayCount = cursor.getDouble(17);

        DataSummaryItem summaryItem = new DataSummaryItem();
        // The unit comes from the stored preference, so the same cursor row yields a different
        // average and standard deviation depending on that setting.
        summaryItem.setUnitOfMeasure(UnitOfMeasure.getByValue(PrefsUtils.getUOM(context)));

        // Too few readings for a standard deviation
        if (readingCount < 2) {
            summaryItem.setStandardDeviation(0.0d);
        }

        if (glucoseSum == Double.NaN) {
            glucoseSum = 0;
        }

        // Calculate the Average
        if (readingCount > 0) {
            double sum = glucoseSum;
            double count = readingCount;
            // The sum is in mg/dL. For example, a glucoseSum of 1200 over 10 readings gives 120
            // before any unit conversion.
            double average = sum / count;

            LogUtils.logd(TAG, String.format("mItemSum=%s, mItemCount=%s, mAverage=%s", sum, count, average));

            if (summaryItem.getUnitOfMeasure() == UnitOfMeasure.MMOL) {
                // For MMOL, the mean is divided by the conversion factor and rounded to one
                // decimal place. The MGDL branch uses the helper's default rounding.
                summaryItem.setReadingAverage(Utils.getRoundedNumber(average/Constants.UnitOfMeasure.MGDL_MMOL_CONVERSION_FACTOR, 1));
            } else {
                summaryItem.setReadingAverage(Utils.getRoundedNumber(average));
            }

            // Pre and post counts are divided by the total readingCount, not by their own pre or
            // post subtotals, so a pre and post pair only adds up to the overall share when they
            // cover all readings.
            summaryItem.setPercentAboveTarget(Utils.getRoundedPercentage(aboveCount, count));
            summaryItem.setPercentAboveTargetPre(Utils.getRoundedPercentage(aboveCountPre, count));
            summaryItem.setPercentAboveTargetPost(Utils.getRoundedPercentage(aboveCountPost, count));
            summaryItem.setPercentBelowTarget(Utils.getRoundedPercentage(belowCount, count));
            summaryItem.setPercentBelowTargetPre(Utils.getRoundedPercentage(belowCountPre, count));
            summaryItem.setPercentBelowTargetPost(Utils.getRoundedPercentage(belowCountPost, count));
            summaryItem.setPercentWithinTarget(Utils.getRoundedPercentage(withinCount, count));
            summaryItem.setPercentWithinTargetPre(Utils.getRoundedPercentage(withinCountPre, count));
            summaryItem.setPercentWithinTargetPost(Utils.getRoundedPercentage(withinCountPost, count));
            summaryItem.setPercentHypoTarget(Utils.getRoundedPercentage(hypoCount, count));
            summaryItem.setPercentHypoTargetPre(Utils.getRoundedPercentage(hypoCountPre, count));
            summaryItem.setPercentHypoTargetPost(Utils.getRoundedPercentage(hypoCountPost, count));

            // Stored as the raw count, without rounding, unlike the derived values around it.
            summaryItem.setNumberOfReadings(readingCount);

            // Uses the same percentage helper and divisor as the target shares, so the premeal and
            // postmeal fields hold values on the same scale as those shares.
            summaryItem.setPostmealAverageReadings(Utils.getRoundedPercentage(postmealCount, count));

            summaryItem.setPremealAverageReadings(Utils.getRoundedPercentage(premealCount, count));
            double days = dayCount;
            // For example, 10 readings over 4 days gives 2.5. If dayCount is 0, the double division
            // yields Infinity rather than throwing.
            summaryItem.setReadingsPerDay(Utils.getRoundedNumber(count /days, 2));
            // Runs only after every percentage is set, so it works on the final rounded values.
            // Like the rest of this block, it is skipped when readingCount is 0.
            CalcUtils.adjustPercentagesTo100(summaryItem);
        }
        return summaryItem;
    }

    @Override
    public String toString() {
        // Lists every field the class itself declares, found by reflection, including static ones
        // such as TAG, as "(type) name = value" pairs. If reflection throws, the stack trace is
        // printed and the text built so far is returned, so the output may stop mid-list.
        StringBuilder builder = new StringBuilder();

        try {
            // Resolves to the object's runtime class, so for a subclass only that subclass's own
            // declared fields would be listed.
            Class<?> cls = Class.forName(this.getClass().getName());
            Field[] fields = cls.getDeclaredFields();

            builder.append(this.getClass().getSimpleName() + " [ ");
            for (Field field : fields) {
                String fieldName = field.getName();
                String fieldType = field.getType().toString();
                // Concatenating with an empty string turns a null field into the text "null"
                // instead of throwing.
                String val = field.get(this) + "";

                builder.append("(" + fieldType + ") " + fieldName + " = " + val + ", ");
            }
            builder.append("]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.toString();
    }
}
