package com.renvirix.tmair.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataEntryItemProviderContract {

    private static final String TAG = DataEntryItemProviderContract.class.getSimpleName();

    private static  String[] getDefaultProjection() {
        String[] projection = {"_id", "de_id",
                "de_datetime", "de_glucose_value",
                "de_notes", "de_site",
                "de_tags", "de_type",
                "de_uom", "de_meter",
                "de_updated", "de_hour",
                "de_control", "de_user_tags",
                "de_timezone", "de_meter_name"};

        return projection;
    }

    // statistical projection based on target ranges
    private static  String[] getStatisticalProjection() {
        // COUNT skips NULL, so each CASE counts only rows that meet its condition. The tag tests
        // need de_tags to equal exactly "PREMEAL" or "POSTMEAL", upper case as readings store them.
        String highAllWhere = "COUNT(CASE WHEN de_glucose_value >= %s THEN 1 ELSE null END)";
        String highPreWhere = "COUNT(CASE WHEN de_glucose_value >= %s AND de_tags = '" + "PREMEAL" + "' THEN 1 ELSE null END)";
        String highPostWhere = "COUNT(CASE WHEN de_glucose_value >= %s AND de_tags = '" + "POSTMEAL" + "' THEN 1 ELSE null END)";

        String inLowAllRange = "COUNT(CASE WHEN de_glucose_value <= %s AND de_glucose_value >= %s THEN 1 ELSE null END)";
        String inLowPreRange = "COUNT(CASE WHEN de_glucose_value <= %s AND de_glucose_value >= %s AND de_tags = '" + "PREMEAL" + "'  THEN 1 ELSE null END)";
        String inLowPostRange = "COUNT(CASE WHEN de_glucose_value <= %s AND de_glucose_value >= %s AND de_tags = '" + "POSTMEAL" + "'  THEN 1 ELSE null END)";

        String inHighAllRange = "COUNT(CASE WHEN de_glucose_value <= %s AND de_glucose_value >= %s THEN 1 ELSE null END)";
        String inHighPreRange = "COUNT(CASE WHEN de_glucose_value <= %s AND de_glucose_value >= %s AND de_tags = '" + "PREMEAL" + "'  THEN 1 ELSE null END)";
        String inHighPostRange = "COUNT(CASE WHEN de_glucose_value <= %s AND de_glucose_value >= %s AND de_tags = '" + "POSTMEAL" + "'  THEN 1 ELSE null END)";

        String lowAllWhere = "COUNT(CASE WHEN de_glucose_value <= %s THEN 1 ELSE null END)";
        String lowPreWhere = "COUNT(CASE WHEN de_glucose_value <= %s AND de_tags = '" + "PREMEAL" + "' THEN 1 ELSE null END)";
        String lowPostWhere = "COUNT(CASE WHEN de_glucose_value <= %s AND de_tags = '" + "POSTMEAL" + "' THEN 1 ELSE null END)";

        String totalReadings = "COUNT(*)";
        String totalSum = "SUM(de_glucose_value)";

        String preSum = "COUNT(CASE WHEN de_tags = '" + "PREMEAL" + "' THEN 1 ELSE null END)";
        String postSum = "COUNT(CASE WHEN de_tags = '" + "POSTMEAL" + "' THEN 1 ELSE null END)";
        String averageReading = "AVG(de_glucose_value)";
        // A quoted literal, not a column, so the query returns the value as given.
        String daysBack = "'%s'";

        // Column order is the cursor contract: 0-2 high (all, premeal, postmeal), 3-5 normal, 6-8
        // target high, 9-11 low, 12 row count, 13 glucose sum, 14-15 premeal and postmeal counts,
        // 16 average, 17 day count. Readers use these positions, so adding or reordering a column
        // shifts every index after it.
        String[] projection = {highAllWhere, highPreWhere, highPostWhere, inLowAllRange, inLowPreRange,
                                inLowPostRange, inHighAllRange, inHighPreRange, inHighPostRange, lowAllWhere, lowPreWhere,
                                lowPostWhere, totalReadings, totalSum, preSum, postSum, averageReading, daysBack};
        return projection;
    }

    /**
     * Fills the %s slots of the array passed in and returns that same array, so it must get a
     * fresh array from getStatisticalProjection. Index use of targetRanges: 0 high, 1 normal, 2
     * target high, 3 low; fewer than four entries throws, and a non-numeric value throws
     * NumberFormatException.
     */
    private static String[] getProjectionWithRanges(String[] projection, TargetRangeItem[] targetRanges, String daysBack) {
        // the upper value of the high range must still be numeric
        Double.parseDouble(targetRanges[0].getValue());
        // low of high range
        double highPreLowerValue = Double.parseDouble(targetRanges[0].getLowerValue());

        // high of normal
        double highNormal = Double.parseDouble(targetRanges[1].getValue());
        // low of normal
        double normalLowerValue = Double.parseDouble(targetRanges[1].getLowerValue());

        // high of low
        double lowHighValue = Double.parseDouble(targetRanges[3].getValue());

        // Doubles go into the SQL through %s, so 180 is written as 180.0.
        double targetHigh = Double.parseDouble(targetRanges[2].getValue());
        double targetHighLowerValue = Double.parseDouble(targetRanges[2].getLowerValue());
        // Equal bounds mean the target high range is not used. Upper 0 and lower 999 give "<= 0.0
        // AND >= 999.0", which no value can meet, so columns 6-8 count 0.
        if (targetHigh == targetHighLowerValue){
            // not in use
            targetHigh = 0.0;
            targetHighLowerValue = 999.0;
        }

        //where:
        projection[0] = String.format(projection[0], highPreLowerValue);
        projection[1] = String.format(projection[1], highPreLowerValue);
        projection[2] = String.format(projection[2], highPreLowerValue);

        // Both bounds are inclusive, and so is the high threshold at 0-2. With a normal upper of
        // 180.0 and a high lower of 180.0, a reading of 180 is counted in both normal and high.
        projection[3] = String.format(projection[3], highNormal, normalLowerValue);
        projection[4] = String.format(projection[4], highNormal, normalLowerValue);
        projection[5] = String.format(projection[5], highNormal, normalLowerValue);

        projection[6] = String.format(projection[6], targetHigh, targetHighLowerValue);
        projection[7] = String.format(projection[7], targetHigh, targetHighLowerValue);
        projection[8] = String.format(projection[8], targetHigh, targetHighLowerValue);

        projection[9] = String.format(projection[9], lowHighValue);
        projection[10] = String.format(projection[10], lowHighValue);
        projection[11] = String.format(projection[11], lowHighValue);

        // Column 17 is a quoted constant, so every row returns the day count as text, for example
        // '30'.
        projection[17] = String.format(projection[17], daysBack);

        for (String proj: projection
             ) {
            LogUtils.logd(TAG, "projection=" + proj);
        }

        return projection;
    }

    /**
     * No selection, so the aggregates cover every row, control readings included. The day column
     * counts from the oldest reading to now.
     */
    public static Cursor getStats(Context context,  TargetRangeItem[] targetRanges) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = AppContracts.DataEntries.CONTENT_URI;
        String[] projection = getStatisticalProjection();
        int numberOfDays = getNumberOfDaysInHistory(context);
        projection = getProjectionWithRanges(projection, targetRanges, String.valueOf(numberOfDays));

        return contentResolver.query(contentUri, projection, null, null, null);
    }

    /**
     * A null contributingMeters means no meter filter and an empty list matches nothing. Control
     * readings are always left out. Column 17 holds the length of the chosen range in days.
     */
    public static CursorLoader getStatsLoader(Context context, List<String> contributingMeters, String readingRange, TargetRangeItem[] targetRanges) {

        LogUtils.logd(TAG, "meters=" + contributingMeters + "; lastNumberOfDays=" + readingRange);
        // content uri
        Uri contentUri = AppContracts.DataEntries.CONTENT_URI;
        // projection
        String [] projection;
        String mSelection = "";
        StringBuilder selection = new StringBuilder();

        if (contributingMeters != null && !contributingMeters.isEmpty()){
            // show just valid meters

            // iterate the metername/manual selections in order to determine if any that are invalid were selected
            // for a situation, for example, where the values stored for targetmeters in the data entries table no longer
            // correspond to any meters (deleted meter or uninstalled app) or data values (deleted manual entries or deleted meter readings)
            // this will always be the case where the manual entry data is deleted (because manual readings in data entries are it's own value)
            ArrayList<String> meterSerialsAndManual = getMeterIdsFromName(context, contributingMeters);


            // The values are meter _id strings from getMeterIdsFromName, or "Manual". They are
            // joined with OR and wrapped in parentheses below, so the later AND clauses apply to
            // the whole group.
            for (String meterSerialOrManual : meterSerialsAndManual) {
                // must be a valid meter serial from a valid entry in Meters table (or Manual)
                if (!meterSerialOrManual.isEmpty()) {

                    if (!selection.toString().isEmpty()) {
                        selection.append(" OR ");
                    }

                    if (meterSerialOrManual.equals("Manual")){
                        // manual entries have a type of 0
                        selection.append(String.format("%s = '%s'", "de_type", 0));
                    }
                    else {
                        selection.append(String.format("%s = '%s'", "de_meter", meterSerialOrManual));
                    }
                }
            }
        } else if (contributingMeters != null){
            // nothing is checked
            if (!selection.toString().isEmpty()){
                selection.append(" AND ");
            }
            selection.append("1=0");
        }

        if (!selection.toString().isEmpty()){
            selection.insert(0, "(");
            selection.append(")");
        }

        // if 'readingRange' contains a '/', then it is a custom range
        int daysAgo = 0;
        long startDate = 0;
        long endDate = 0;
        boolean handledCustom = false;

        // A '/' marks a custom range. If either returned date is 0, the relative range is used
        // instead.
        if (readingRange.contains("/")){
            long[] customRange = Utils.getStartAndEndDatesFromCustomRange(context, readingRange);
            startDate = customRange[0];
            endDate = customRange[1];
            if (startDate != 0 && endDate != 0) {
                // Whole days, rounded down. A start and end 7 days 23 hours apart give 7.
                daysAgo = (int) ((endDate - startDate) / 1000 / Constants.SECONDS_PER_DAY);
                handledCustom = true;
            }
        }

        if (!handledCustom) {
            daysAgo = Utils.getDateRangeFromStringValue(context, readingRange);

            if (readingRange != null) {
                LogUtils.logd(TAG, "days=" + daysAgo);
                startDate = Utils.getXDaysFromToday(daysAgo);
                endDate = Utils.getEndDateFromToday();
            }
        }


        // The range is half-open, start <= de_datetime < end. The end bound is applied only when a
        // start bound is set.
        if (startDate > 0) {
            if (!selection.toString().isEmpty()){
                selection.append(" AND ");
            }
            // from today
            selection.append(String.format("%s >= '%s'", "de_datetime", startDate));
            if (endDate > 0) {
                if (!selection.toString().isEmpty()){
                    selection.append(" AND ");
                }
                // before end date
                selection.append(String.format("%s < '%s'", "de_datetime", endDate));
            }
        }

        // always exclude QPP entries from those that are selected
        if (!selection.toString().isEmpty()){
            selection.append(" AND ");
        }
        selection.append(String.format("%s = '%s'", "de_control", "0"));

        if (!selection.toString().isEmpty()){
            mSelection = selection.toString();
        }

        projection = getStatisticalProjection();
        projection = getProjectionWithRanges(projection, targetRanges, String.valueOf(daysAgo));

        LogUtils.logd(TAG, "query=" + mSelection);
        // query and return cursor
        return new CursorLoader(context, contentUri, projection, mSelection, null, null);
    }

    public static CursorLoader getReadingsLoader(Context context, List<String> contributingMeters, Date startDate, Date endDate){
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        return getReadingsLoader(context, contributingMeters, startTime, endTime);
    }

    // get readings loader for a relative range, accounts for custom ranges
    public static CursorLoader getReadingsLoader(Context context, List<String> contributingMeters, String readingRange){
        // The relative range is worked out first and then replaced by the custom dates when both
        // are non-zero.
        int daysAgo = Utils.getDateRangeFromStringValue(context, readingRange);
        long startTime = Utils.getXDaysFromToday(daysAgo);
        long endTime = Utils.getEndDateFromToday();
        // check for custom date range
        if (readingRange.contains("/")){
            long[] customRange = Utils.getStartAndEndDatesFromCustomRange(context, readingRange);
            if (customRange[0] != 0 && customRange[1] != 0) {
                startTime = customRange[0];
                endTime = customRange[1];
            }
        }

        return getReadingsLoader(context, contributingMeters, startTime, endTime);
    }

    /**
     * Returns meters-table _id values as strings, not serials. "Manual" is passed through as a
     * marker, and a meter matches on its trimmed serial or its name. Only paired meters are
     * checked, so a name with no paired meter adds nothing.
     */
    public static ArrayList<String> getMeterIdsFromName(Context context, List<String> names){
        // iterate through and get id strings
        ArrayList<String> selectedIds = new ArrayList<>();

        if (names.contains("Manual")){
            selectedIds.add("Manual");
        }

        String meterName;
        String meterSerial;
        int meterId;

        // only care about paired meters for the names
        Cursor meterCursor = MetersProviderContract.getPairedMeters(context);
        if (meterCursor != null && meterCursor.getCount() != 0) {
            // a meter is selected when either its serial or its name is in the list
            while (meterCursor.moveToNext()) {
                meterName = meterCursor.getString(meterCursor.getColumnIndex("meter_name"));
                meterSerial = meterCursor.getString(meterCursor.getColumnIndex("meter_serial"));
                meterId = meterCursor.getInt(meterCursor.getColumnIndex("_id"));

                LogUtils.logd(TAG, "meterSerial =" + meterSerial);
                LogUtils.logd(TAG, "meterSerial length=" + meterSerial.length());
                if (names.contains(meterSerial.trim()) || names.contains(meterName)) {
                    // A single add even when both serial and name match, so each meter appears at
                    // most once.
                    selectedIds.add(String.valueOf(meterId));
                }
            }
        }
        if (meterCursor != null && !meterCursor.isClosed()){
            meterCursor.close();
        }

        return selectedIds;
    }

    /**
     * Defaults excludeControl to true, so control readings are left out.
     */
    public static CursorLoader getReadingsLoader(Context context, List<String> contributingMeters, long startDate, long endDate){
        return getReadingsLoader(context, contributingMeters, startDate, endDate, true);
    }

    /**
     * Same filters as getStatsLoader, but startDate and endDate are given directly. A startDate of
     * 0 or less turns off the date filter. Results come newest first.
     */
    public static CursorLoader getReadingsLoader(Context context, List<String> contributingMeters, long startDate, long endDate, boolean excludeControl){

        // content uri
        Uri contentUri = AppContracts.DataEntries.CONTENT_URI;
        // projection
        String [] projection = getDefaultProjection();
        String mSelection = "";
        StringBuilder selection = new StringBuilder();

        if (contributingMeters != null && !contributingMeters.isEmpty()){
            // show just valid meters

            // iterate the metername/manual selections in order to determine if any that are invalid were selected
            // for a situation, for example, where the values stored for targetmeters in the data entries table no longer
            // correspond to any meters (deleted meter or uninstalled app) or data values (deleted manual entries or deleted meter readings)
            // this will always be the case where the manual entry data is deleted (because manual readings in data entries are it's own value)
            ArrayList<String> meterSerialsAndManual = getMeterIdsFromName(context, contributingMeters);

            for (String meterSerialOrManual : meterSerialsAndManual) {
                // must be a valid meter serial from a valid entry in Meters table (or Manual)
                if (!meterSerialOrManual.isEmpty()) {

                    if (!selection.toString().isEmpty()) {
                        selection.append(" OR ");
                    }

                    if (meterSerialOrManual.equals("Manual")){
                        // manual entries have a type of 0
                        selection.append(String.format("%s = '%s'", "de_type", 0));
                    }
                    else {
                        selection.append(String.format("%s = '%s'", "de_meter", meterSerialOrManual));
                    }
                }
            }
        } else if (contributingMeters != null){
            // nothing is checked
            if (!selection.toString().isEmpty()){
                selection.append(" AND ");
            }
            selection.append("1=0");
        }

        if (!selection.toString().isEmpty()){
            selection.insert(0, "(");
            selection.append(")");
        }

         // validate
        if (startDate > 0 ){
            if (!selection.toString().isEmpty()){
                selection.append(" AND ");
            }
            // at or after start date
            selection.append(String.format("%s >= '%s'", "de_datetime", startDate));
            // Used only when a start date is set. The end is exclusive.
            if (endDate > 0) {
                selection.append(String.format(" AND %s < '%s'", "de_datetime", endDate));
            }
        }

        if (excludeControl){
            // when set, control readings are excluded
            if (!selection.toString().isEmpty()){
                selection.append(" AND ");
            }
            selection.append(String.format("%s = '%s'", "de_control", "0"));
        }

        if (!selection.toString().isEmpty()){
            mSelection = selection.toString();
        }

        LogUtils.logd(TAG, "mSelection=" + mSelection);
        // sort order
        String sortOrder = "de_datetime" + " COLLATE LOCALIZED DESC";
        // query and return cursor
        return new CursorLoader(context, contentUri, projection, mSelection, null, sortOrder);
    }

    // get readings for a date range, with optional meters restriction
    // will NOT restrict by last number of readings
    public static Cursor getReadings(Context context, List<String> contributingMeters, Date startDate, Date endDate, boolean excludeControl){
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        return getReadings(context, contributingMeters, startTime, endTime, excludeControl);
    }

    /**
     * A custom range takes priority. If it fails to parse, this falls back to the relative range
     * ending today.
     */
    public static Cursor getReadingsForStdDev(Context context, List<String> contributingMeters, String readingRange){

        // check for custom date range
        if (readingRange.contains("/")) {
            long[] customRange = Utils.getStartAndEndDatesFromCustomRange(context, readingRange);
            if (customRange[0] != 0 && customRange[1] != 0) {
                return getReadingsForStdDev(context, contributingMeters, customRange[0], customRange[1]);
            }
        }

        int daysAgo = Utils.getDateRangeFromStringValue(context, readingRange);

        long startTime = Utils.getXDaysFromToday(daysAgo);
        long endTime = Utils.getEndDateFromToday();
        return getReadingsForStdDev(context, contributingMeters, startTime, endTime);
    }

    /**
     * Runs from the oldest de_datetime to now. Whole days are rounded down, then 2 is added, so a
     * first reading 10.5 days ago gives 12.
     */
    public static int getNumberOfDaysInHistory(Context context){
        String df = "min_time";
        Cursor cursor = context.getContentResolver().query(AppContracts.DataEntries.CONTENT_URI, new String[]{"MIN("+ "de_datetime" + ") as " + df}, null, null, null );
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            long minTime = cursor.getLong(0);
            long maxTime = System.currentTimeMillis();

            LogUtils.logd(TAG, "maxTime=" + maxTime);
            LogUtils.logd(TAG, "minTime=" + minTime);

            cursor.close();

            if (minTime == 0){
                return 0;
            }

            // The result is cast to int, so a span too large for an int will wrap.
            long days = ((maxTime - minTime)/1000/Constants.SECONDS_PER_DAY) + 2;
            LogUtils.logd(TAG, "returning days=" + days);

            return ((int)days);
        }

        return 0;
    }

    // get glucose values for a date range, with optional meters restriction, control readings excluded
    public static Cursor getReadingsForStdDev(Context context, List<String> contributingMeters, long startDate, long endDate){
        // Returns only the glucose column, with control readings left out.
        return getReadings(context, new String[]{"de_glucose_value"}, contributingMeters, startDate, endDate, true);
    }

    // get readings for a date range, with optional meters restriction
    // will NOT restrict by last number of readings
    public static Cursor getReadings(Context context, List<String> contributingMeters, long startDate, long endDate, boolean excludeControl){
        return getReadings(context, null, contributingMeters, startDate, endDate, excludeControl);
    }

    // get readings for a date range, with optional meters restriction
    // will NOT restrict by last number of readings
    public static Cursor getReadings(Context context, String []projection, List<String> contributingMeters, long startDate, long endDate, boolean excludeControl){

        // content uri
        Uri contentUri = AppContracts.DataEntries.CONTENT_URI;

        // projection
        if (projection == null) {
            // A null projection gets the full default column set.
            projection = getDefaultProjection();
        }

        String mSelection = "";
        StringBuilder selection = new StringBuilder();

        if (contributingMeters != null && !contributingMeters.isEmpty()){
            // show just valid meters

            // iterate the metername/manual selections in order to determine if any that are invalid were selected
            // for a situation, for example, where the values stored for targetmeters in the data entries table no longer
            // correspond to any meters (deleted meter or uninstalled app) or data values (deleted manual entries or deleted meter readings)
            // this will always be the case where the manual entry data is deleted (because manual readings in data entries are it's own value)
            ArrayList<String> meterSerialsAndManual = getMeterIdsFromName(context, contributingMeters);

            for (String meterSerialOrManual : meterSerialsAndManual) {
                // must be a valid meter serial from a valid entry in Meters table (or Manual)
                if (!meterSerialOrManual.isEmpty()) {

                    if (!selection.toString().isEmpty()) {
                        selection.append(" OR ");
                    }

                    if (meterSerialOrManual.equals("Manual")){
                        // manual entries have a type of 0
                        selection.append(String.format("%s = '%s'", "de_type", 0));
                    }
                    else {
                        selection.append(String.format("%s = '%s'", "de_meter", meterSerialOrManual));
                    }
                }
            }
        } else if (contributingMeters != null){
            // nothing is checked
            if (!selection.toString().isEmpty()){
                selection.append(" AND ");
            }
            selection.append("1=0");
        }

        if (!selection.toString().isEmpty()){
            selection.insert(0, "(");
            selection.append(")");
        }

        if (startDate > 0 ){
            if (!selection.toString().isEmpty()){
                selection.append(" AND ");
            }
            // at or after start date
            selection.append(String.format("%s >= '%s'", "de_datetime", startDate));
            if (endDate > 0) {
                if (!selection.toString().isEmpty()){
                    selection.append(" AND ");
                }
                selection.append(String.format("%s < '%s'", "de_datetime", endDate));
            }
        }

        if (excludeControl){
            // when set, control readings are excluded
            if (!selection.toString().isEmpty()){
                selection.append(" AND ");
            }
            selection.append(String.format("%s = '%s'", "de_control", "0"));
        }

        if (!selection.toString().isEmpty()){
            mSelection = selection.toString();
        }

        // sort order
        String sortOrder = "de_datetime" + " COLLATE LOCALIZED DESC";
        // query and return cursor
        return context.getContentResolver().query(contentUri, projection, mSelection, null, sortOrder);
    }

    /**
     * The id is passed as a bound argument, not written into the SQL.
     */
    public static Cursor getReadingById(Context context, String deId){
        // content uri
        Uri contentUri = AppContracts.DataEntries.CONTENT_URI;
        // projection
        String [] projection = getDefaultProjection();
        String mSelection = "_id" + " = ?";
        return context.getContentResolver().query(contentUri, projection, mSelection, new String[]{deId}, null);
    }

    /**
     * Sends everything in one bulkInsert call. A result of 0 is logged as an error, which also
     * happens for an empty list.
     */
    public static int insertNewReadings(Context context, List<DataEntryItem> readings){

        int recordsInserted = 0;
        // use content provider object
        ContentResolver contentResolver = context.getContentResolver();
        // set up bulk insert
        Uri mContentURI = AppContracts.DataEntries.CONTENT_URI_BULK;
        // create contentValues list
        ArrayList<ContentValues> contentValuesList =new ArrayList<ContentValues>();

        // cycle through each reading and add to list
        for (DataEntryItem reading : readings) {
            // The true flag passed here differs from the single insert and update paths.
            contentValuesList.add(reading.getContentValues(context, true));
        }

        // convert to an array (of same size as list)
        ContentValues[] contentValuesArray = contentValuesList.toArray(new ContentValues[contentValuesList.size()]);

        LogUtils.logd(TAG, "performing bulk insert on URI " + mContentURI);
        recordsInserted = contentResolver.bulkInsert(mContentURI, contentValuesArray);

        if (recordsInserted == 0){
            LogUtils.logd(TAG, "there was an error inserting the records");
        }

        return recordsInserted;
    }

    public static Uri insertNewReading(Context context, DataEntryItem reading) {

        // Returns null when the insert throws or the provider returns no uri.
        Uri uri = null;
        // use content provider object
        ContentResolver contentResolver = context.getContentResolver();
        Uri mContentURI = AppContracts.DataEntries.CONTENT_URI;

        ContentValues cv = reading.getContentValues(context);
        LogUtils.logd(TAG, "inserting at contenturi=" + mContentURI);

        try{
            uri = contentResolver.insert(mContentURI, cv);
        } catch (Exception e){
            LogUtils.logd(TAG, "caught exception on insert: " + e.getMessage());
        }

        return uri;

    }

    public static int updateReading(Context context, DataEntryItem reading) {

        int rows = 0;
        // use content provider object
        ContentResolver contentResolver = context.getContentResolver();
        Uri mContentURI = AppContracts.DataEntries.CONTENT_URI;
        ContentValues cv = reading.getContentValues(context);
        LogUtils.logd(TAG, "updating record id=" + reading.get_id());

        try{
            // The update is matched on _id only. A failure gives 0 rows.
            String where = String.format("%s = '%s'", "_id", reading.get_id());
            rows = contentResolver.update(mContentURI, cv, where, null);
        } catch (Exception e){
            LogUtils.logd(TAG, "caught exception on update: " + e.getMessage());
        }

        LogUtils.logd(TAG, "rows updated=" + rows);
        return rows;
    }

    /**
     * de_type 1 marks meter-sourced rows, and manual rows have 0.
     */
    public static boolean meterSourcedRecordsExist(Context context){
        // check for records that have a de_type of meter
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = AppContracts.DataEntries.CONTENT_URI;
        String [] projection = {"_id"};
        String where =String.format("%s = '%s'", "de_type", 1);
        Cursor cursor = contentResolver.query(contentUri, projection, where, null, null);
        boolean recordsExist = false;

        if (cursor != null && cursor.getCount() != 0){
            int rows = cursor.getCount();
            cursor.close();

            if (rows > 0){
                recordsExist = true;
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return recordsExist;
    }

    public static boolean recordsExist(Context context){
        // check for records of any type, manual or meter
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = AppContracts.DataEntries.CONTENT_URI;
        String [] projection = {"_id"};
        Cursor cursor = contentResolver.query(contentUri, projection, null, null, null);
        boolean recordsExist = false;

        if (cursor != null && cursor.getCount() != 0){
            int rows = cursor.getCount();
            cursor.close();

            if (rows > 0){
                recordsExist = true;
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return recordsExist;
    }

    /**
     * Deletes every row in the table. The count is only logged.
     */
    public static void purgeAllGlucoseRecords(Context context){
        int rows = -1;
        // use content provider object
        ContentResolver contentResolver = context.getContentResolver();
        Uri mContentURI = AppContracts.DataEntries.CONTENT_URI;

        try{
            rows = contentResolver.delete(mContentURI, null, null);
        } catch (Exception e){
            LogUtils.logd(TAG, "caught exception on delete: " + e.getMessage());
        }

        if (rows > 0){
            LogUtils.logd(TAG, "delete successful, rows=" + rows);
        }
    }

    // purge records for the specified meter
    public static void purgeMeterRecords(Context context, int meterId){
        int rows = -1;
        // use content provider object
        ContentResolver contentResolver = context.getContentResolver();
        Uri mContentURI = AppContracts.DataEntries.CONTENT_URI;
        // Deletes only meter-sourced rows for this meter id. Manual entries stay.
        String where = String.format("%s = '%s' AND %s = '%s'", "de_type", 1,
                    "de_meter", String.valueOf(meterId));

        try{
            rows = contentResolver.delete(mContentURI, where, null);
        } catch (Exception e){
            LogUtils.logd(TAG, "caught exception on delete: " + e.getMessage());
        }

        if (rows > 0){
            LogUtils.logd(TAG, "delete successful, rows=" + rows);
        }
    }

    // purge all records at or before a specified date
    public static int purgeMeterRecordsFromDate(Context context, long startDate){
        // Deletes rows of every type, manual included, up to and including startDate. Returns -1
        // when delete throws and 0 when nothing matches.
        int rows = -1;
        LogUtils.logd(TAG, "purgeMeterRecordsFromDate; startDate=" + startDate);
        // use content provider object
        ContentResolver contentResolver = context.getContentResolver();
        Uri mContentURI = AppContracts.DataEntries.CONTENT_URI;
        // where clause
        String where = String.format("%s <= '%s'","de_datetime", startDate);
        LogUtils.logd(TAG, "whereClause=" + where);

        try{
            rows = contentResolver.delete(mContentURI, where, null);
        } catch (Exception e){
            LogUtils.logd(TAG, "caught exception on delete: " + e.getMessage());
        }

        if (rows > 0){
            LogUtils.logd(TAG, "delete successful, rows=" + rows);
        }

        return rows;
    }

    // get uom stored in DB
    public static int getStoredUom(Context context){
        int uom = -1;

        // content uri
        Uri contentUri = AppContracts.DataEntries.CONTENT_URI;
        // projection
        String [] projection = {"de_uom"};
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);

        // No sort order is given, so the value comes from whichever row the provider returns
        // first. An empty table gives -1.
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            uom = cursor.getInt(cursor.getColumnIndex("de_uom"));
        }

        if (cursor != null){
            cursor.close();
        }
        return uom;
    }

    /**
     * Get the string meter  type (glucose meter model) of the glucose meter stored in the dataentries db
     */
    public static String getActiveMeterType(Context context){
        String type = "";

        // content uri
        Uri contentUri = AppContracts.DataEntries.CONTENT_URI;
        // projection
        String [] projection = {"de_meter_name"};
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);

        // The first returned row decides the value, with no ordering. An empty table gives an
        // empty string.
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            type = cursor.getString(cursor.getColumnIndex("de_meter_name"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return type;
    }
}
