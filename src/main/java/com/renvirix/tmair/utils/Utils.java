package com.renvirix.tmair.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import com.lorvotor.graphics.BrushPalette;
import com.renvirix.tmair.Model.Brushes;
import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();


    /**
     * 24 × 60 × 60 × 1000 = 86,400,000. Added to a local midnight, it reaches the next midnight
     * except across a daylight-saving change, where the day has 23 or 25 hours.
     */
    public static final int MILLI_SECONDS_PER_DAY = 86400000;

    public static final int LAST_7_DAYS = 7;
    public static final int LAST_14_DAYS = 14;

    public static final int LAST_30_DAYS = 30;
    public static final int LAST_60_DAYS = 60;
    public static final int LAST_90_DAYS = 90;
    public static final int LAST_120_DAYS = 120;

    /**
     * 0 stands for all days. getDateRangeFromStringValue resolves "all days" to the history length
     * instead.
     */
    public static final int ALL_DAYS = 0;

    public static TargetRangeItem[] getDefaultRanges(Context mContext) {
        TargetRangeItem[] defaultRanges = new TargetRangeItem[6];
        // The array index i++ is evaluated before the right-hand side, so i - 1 equals the slot
        // being filled. Ids run "0" to "5" and match array positions.
        int i = 0;
        // All values are mg/dL, e.g. Normal is 130 and 80.
        defaultRanges[i++] = new TargetRangeItem(String.valueOf(i - 1), mContext.getString(R.string.above_normal), String.valueOf(Constants.Ranges.ABOVE_NORMAL_UPPER_BOUND), UnitOfMeasure.MGDL, mContext.getString(R.string.above_normal_description), String.valueOf(Constants.Ranges.ABOVE_NORMAL_LOWER_BOUND));
        defaultRanges[i++] = new TargetRangeItem(String.valueOf(i - 1), mContext.getString(R.string.Normal), String.valueOf(Constants.Ranges.NORMAL_UPPER_BOUND), UnitOfMeasure.MGDL, mContext.getString(R.string.Normal_description), String.valueOf(Constants.Ranges.NORMAL_LOWER_BOUND));
        defaultRanges[i++] = new TargetRangeItem(String.valueOf(i - 1), mContext.getString(R.string.BelowNormal), String.valueOf(Constants.Ranges.BELOW_NORMAL_UPPER_BOUND), UnitOfMeasure.MGDL, mContext.getString(R.string.BelowNormal_description), String.valueOf(Constants.Ranges.BELOW_NORMAL_LOWER_BOUND));
        defaultRanges[i++] = new TargetRangeItem(String.valueOf(i - 1), mContext.getString(R.string.Hypoglycemic), String.valueOf(Constants.Ranges.HYPO_UPPER_BOUND), UnitOfMeasure.MGDL, mContext.getString(R.string.Hypoglycemic_description), String.valueOf(Constants.Ranges.HYPO_LOWER_BOUND));
        defaultRanges[i++] = new TargetRangeItem(String.valueOf(i - 1), mContext.getString(R.string.hi), String.valueOf(Constants.Ranges.HI_BOUND), UnitOfMeasure.MGDL, mContext.getString(R.string.hi), String.valueOf(Constants.Ranges.ABOVE_NORMAL_LOWER_BOUND));
        defaultRanges[i++] = new TargetRangeItem(String.valueOf(i - 1), mContext.getString(R.string.lo), String.valueOf(Constants.Ranges.LO_BOUND), UnitOfMeasure.MGDL, mContext.getString(R.string.lo), String.valueOf(Constants.Ranges.BELOW_HYPO_LOWER_BOUND));

        return defaultRanges;
    }

    /**
     * converts the mmol value represented by the argument to a mgdl value
     */
    public static int convertMmolToMgdl(double mmol) {
        // multiply the mmol value by 18, round to nearest whole number, then cast to int
        return (int)getRoundedNumber(mmol * Constants.UnitOfMeasure.MGDL_MMOL_CONVERSION_FACTOR, 0);
    }

    /**
     * converts the mgdl value represented by the argument to a mmol value
     */
    public static double convertMgdlToMmol(double mgdl) {
        // divide the mgdl value by 18
        return mgdl / Constants.UnitOfMeasure.MGDL_MMOL_CONVERSION_FACTOR;
    }

    /**
     * Rounds the value specified; assumes zero decimal places
     */
    public static double getRoundedNumber(double value) {
        // Half-up to a whole number: 2.5 gives 3.0 and 2.4 gives 2.0.
        return getRoundedNumber(value, 0);
    }

    /**
     * Returns the value specified, rounded to the number of decimal places specified
     */
    public static double getRoundedNumber(double value, int decimalPlaces) {
        DecimalFormat df = null;

        // if the decimalPlaces argument = 0 then we want a whole number without decimal places
        if (decimalPlaces == 0) {
            // Pattern "#" formats with no fraction digits, e.g. 7.25 × 18 = 130.5 becomes "131".
            df = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.US));
        }
        // else if we want the value to be rounded decimalPlaces places
        else if (decimalPlaces >= 1) {
            // build a format string such as #.### for example if we're rounding to 3 places
            StringBuffer sb = new StringBuffer();
            sb.append("#.");
            for (int c = 0; c < decimalPlaces; c++) {
                sb.append("#");
            }

            // The '#' digits drop trailing zeros: 7.25 to one place gives "7.3", and 7.0 gives
            // "7". US symbols keep the '.' separator that Double.valueOf reads back below, whatever
            // the device's locale.
            df = new DecimalFormat(sb.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        }
        // Important!  By default, number formatters are round half-even; and we want to round to nearest
        // whole number if the fractional portion >= .5
        df.setRoundingMode(RoundingMode.HALF_UP);
        return (java.lang.Double.valueOf(df.format(value).trim()));
    }

    public static double getRoundedPercentage(double numerator, double denominator) {
        // Rounded half-up to a whole percent: 1 of 8 is 12.5, which gives 13, and 1 of 3 gives 33.
        double percentValue = (numerator * 100) / denominator;
        return getRoundedNumber(percentValue);
    }

    /**
     * converts the value and lower value of each target range item from mgdl to mmol;
     */
    public static void convertTargetRangesToMmol(TargetRangeItem[] tr) {
        double convertedValue = 0.0;
        for (TargetRangeItem item : tr) {
            // Items are changed in place, so the caller's array holds mmol strings afterwards.
            // "130" becomes about 7.222 with no rounding.
            convertedValue = Utils.convertMgdlToMmol(Double.parseDouble(item.getValue()));
            item.setValue(String.valueOf(convertedValue));
            convertedValue = Utils.convertMgdlToMmol(Double.parseDouble(item.getLowerValue()));
            item.setLowerValue(String.valueOf(convertedValue));
        }
    }

    /**
     * Returns the number of days represented by a date range string; defaults to seven days
     */
    public static int getDateRangeFromStringValue(Context context, String dateRange) {
        // Matches lowercased English or Spanish labels. Any other text, including a 7-day label,
        // falls to the 7-day default.
        switch (dateRange.toLowerCase(Locale.getDefault())) {
            case "14 days":
            case "14 días":
                return Utils.LAST_14_DAYS;
            case "30 days":
            case "30 días":
                return Utils.LAST_30_DAYS;
            case "60 days":
            case "60 días":
                return Utils.LAST_60_DAYS;
            case "90 días":
            case "90 days":
                return Utils.LAST_90_DAYS;
            case "120 días":
            case "120 days":
                return Utils.LAST_120_DAYS;
            case "all days":
            case "todo":
                return DataEntryItemProviderContract.getNumberOfDaysInHistory(context);
        }
        return Utils.LAST_7_DAYS;
    }

    /**
     * @param customDate two dates in the format MM/dd/yy separated by the custom date delimiter
     */
    public static long[] getStartAndEndDatesFromCustomRange(Context context, String customDate) {
        // Stays {0, 0} unless both dates parse, so callers can test either element for 0.
        long[] dateParams = {0, 0};

        // split treats this resource as a regular expression.
        String datePattern = context.getResources().getString(R.string.custom_date_delimiter);


        String[] dateParts = customDate.split(datePattern);

        // Parsed in the default time zone, so the start is local midnight of the first date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
        long startDate = 0;
        try {
            LogUtils.logd(TAG, "dateParts[0]=" + dateParts[0]);
            startDate = dateFormat.parse(dateParts[0]).getTime();
            LogUtils.logd(TAG, "startDate=" + startDate);
        } catch (Exception mpe) {
            LogUtils.logd(TAG, "caught exception parsing dates=" + mpe.getMessage());
        }

        long endDate = 0;
        try {
            // Without a delimiter, dateParts[1] throws an index exception. The catch below leaves
            // endDate at 0.
            LogUtils.logd(TAG, "dateParts[1]=" + dateParts[1]);
            // One calendar day is added so the end is the midnight after the last date, also when
            // that day has 23 or 25 hours. Readings on that last day are included.
            Calendar end = Calendar.getInstance();
            end.setTime(dateFormat.parse(dateParts[1]));
            end.add(Calendar.DAY_OF_MONTH, 1);
            endDate = end.getTimeInMillis();
            LogUtils.logd(TAG, "endDate=" + endDate);
        } catch (Exception mpe) {
            LogUtils.logd(TAG, "caught exception parsing dates=" + mpe.getMessage());
        }

        if (startDate != 0 && endDate != 0) {
            dateParams[0] = startDate;
            dateParams[1] = endDate;
        }

        return dateParams;
    }

    /**
     * Obtains the current date as a long value; but sets the HOUR, MIN, SECONDS and MILLISECONDS to zero
     * and adds 1 day; that way, the endDate value is midnight AFTER now;
     */
    public static long getEndDateFromToday() {
        Calendar c = GregorianCalendar.getInstance();
        c.set(GregorianCalendar.HOUR_OF_DAY, 0);
        c.set(GregorianCalendar.MINUTE, 0);
        c.set(GregorianCalendar.SECOND, 0);
        c.set(GregorianCalendar.MILLISECOND, 0);
        c.add(GregorianCalendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    /**
     * Calculates a Date 'X' days a way from today and returns the value as a long
     */
    public static long getXDaysFromToday(int dayRange) {
        // get date 'X' days ago
        Calendar nowbuddy = GregorianCalendar.getInstance();
        nowbuddy.setTimeInMillis(getEndDateFromToday());
        // Counted back from the coming midnight, so 7 covers today and the six days before it. 0
        // returns that midnight.
        nowbuddy.add(GregorianCalendar.DAY_OF_YEAR, dayRange * -1);

        return nowbuddy.getTimeInMillis();
    }

    /**
     * Returns a list of strings representing the official meters supported
     * currently
     */
    public static ArrayList<String> getDefaultMeterList(Context mContext) {
        ArrayList<String> meterList = new ArrayList<String>();

        String[] strMeterValues = mContext.getResources().getStringArray(R.array.meters);

        for (int i = 0; i < strMeterValues.length; i++) {
            // The returned array is trimmed in place before copying.
            strMeterValues[i] = strMeterValues[i].trim();
        }

        meterList.addAll(Arrays.asList(strMeterValues));

        return meterList;

    }

    public static Point getDisplaySize(Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return size;
    }

    public static int getScreenHeight(Activity a) {
        return Utils.getDisplaySize(a).y;
    }

    public static int getScreenWidth(Activity a) {
        return Utils.getDisplaySize(a).x;
    }

    /**
     * Retrieves the default date/time format in either 12 or 24 hour style
     * according to device configuration.
     */
    public static String getLocalizedDateTimeFormat() {
        SimpleDateFormat formatDateTime = new SimpleDateFormat();

        return formatDateTime.toLocalizedPattern();
    }

    /**
     * Method which returns the date format which will be something like "MM/dd/yyyy" or "dd-MM-yyyy" retrieved
     * from calling getLocalizedDateTimeFormat()
     */
    public static String getLocalizedDateFormat() {
        String dateTimeFormat = getLocalizedDateTimeFormat();

        String[] res = dateTimeFormat.split(" ");
        // Keeps the text before the first space. This relies on the localized pattern putting the
        // date part first.
        return res[0];
    }

    /**
     * Method to check if an input string is numeric or not. Exception throwing is slow, so this
     * method should be used carefully if the number of input is large.
     */
    public static boolean isNumeric(String inputString) {

        try {
            // Strings such as "NaN" and "Infinity" count as numeric. A null input throws
            // NullPointerException, which is not caught here.
            Double.parseDouble(inputString);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public static String getTimezoneOffset() {
        // Returns the zone ID, not a numeric offset.
        return TimeZone.getDefault().getID();
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True only when at least one activity matches under MATCH_DEFAULT_ONLY.
        return list.size() > 0;
    }

    public static boolean isSamsungDevice(){
        LogUtils.logd(TAG, "isSamsungDevice() ? " + Build.MANUFACTURER);
        // Case-insensitive comparison of the manufacturer string.
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung"));
    }

    public static boolean isSpanishLanguage() {
        // Compares the language name as displayed in the default locale, so it needs exactly
        // "español".
        if (Locale.getDefault().getDisplayLanguage().equals("español"))
            return true;
        return false;
    }

    public static Calendar dateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static Calendar createEventDate(int year, int month, int date, int hourOfDay, int minute) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(GregorianCalendar.YEAR, year);
        // MONTH is zero-based: 0 is January.
        cal.set(GregorianCalendar.MONTH, month);
        cal.set(GregorianCalendar.DAY_OF_MONTH, date);
        cal.set(GregorianCalendar.HOUR, hourOfDay);
        cal.set(GregorianCalendar.MINUTE, minute);
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MILLISECOND, 0);

        return cal;
    }

    public static BrushPalette getPalette2(Context context, double lowCount, double normalCount, double highCount, double veryHighCount) {
        BrushPalette mPalette = new BrushPalette();

        // A brush is added only for a nonzero count, in the order low, normal, high, very high.
        // Palette positions line up with the nonempty categories only.
        if (lowCount > 0) {
            mPalette.getBrushes().add(Brushes.GetBrush(context.getResources().getColor(R.color.primary_yellow)));
        }

        if (normalCount > 0) {
            mPalette.getBrushes().add(Brushes.GetBrush(context.getResources().getColor(R.color.primary_green)));
        }

        if (highCount > 0) {
            mPalette.getBrushes().add(Brushes.GetBrush(context.getResources().getColor(R.color.primary_orange)));
        }

        if (veryHighCount > 0) {
            mPalette.getBrushes().add(Brushes.GetBrush(context.getResources().getColor(R.color.primary_red)));
        }

        return mPalette;

    }

        public static BrushPalette getPalette(Context context, double lowCount, double normalCount, double highCount, double veryHighCount) {
        BrushPalette mPalette = new BrushPalette();

        // Same filtering and order as getPalette2.
        if (lowCount > 0) {
            mPalette.getBrushes().add(Brushes.GetBrush(context.getResources().getColor(R.color.primary_yellow)));
        }

        if (normalCount > 0) {
            mPalette.getBrushes().add(Brushes.GetBrush(context.getResources().getColor(R.color.primary_green)));
        }

        if (highCount > 0) {
            mPalette.getBrushes().add(Brushes.GetBrush(context.getResources().getColor(R.color.primary_orange)));
        }

        if (veryHighCount > 0) {
            mPalette.getBrushes().add(Brushes.GetBrush(context.getResources().getColor(R.color.primary_red)));
        }

        return mPalette;

    }

    public static BrushPalette getOutlinePalette(Context context, double lowCount, double normalCount, double highCount, double veryHighCount) {
        BrushPalette mPalette = new BrushPalette();

        // Same filtering as the fill palettes, so the outline brush count matches theirs.
        if (lowCount > 0) {
            mPalette.getBrushes().add(Brushes.White);
        }

        if (normalCount > 0) {
            mPalette.getBrushes().add(Brushes.White);
        }

        if (highCount > 0) {

            mPalette.getBrushes().add(Brushes.White);
        }

        if (veryHighCount > 0) {
            mPalette.getBrushes().add(Brushes.White);
        }

        return mPalette;

    }
}
