/*
 * Exposes the app's SQLite tables for data entries, meters and prefs through content URIs, mapping
 * each URI pattern to an integer code that query, getType, insert, delete, update and bulkInsert
 * switch on. query, insert, delete and update share one lazily opened database handle held in a
 * static field and reopen it when it is null or closed, while bulkInsert opens its own writable
 * database for one transaction. Most writes record an observer action string through PrefsUtils
 * before or after notifying the content resolver, so observers can tell what kind of change
 * happened. A static helper builds a six-row glucose target range table from stored preferences.
 */
package com.renvirix.tmair.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;

import java.util.HashMap;

public class AppProvider extends ContentProvider {

    private final String TAG = AppProvider.class.getSimpleName();
    private AppDatabaseHelper mOpenHelper;
    /**
     * Static, so every instance of this provider in the process shares the handle; it is opened
     * readable by query and writable by the write methods, whichever runs first while it is
     * closed.
     */
    private static SQLiteDatabase db;

    /**
     * Match codes returned by sUriMatcher: 1 for search suggestions, 1xx for data entry URIs, 2xx
     * for meter and prefs URIs.
     */
    private static final int SEARCH_SUGGEST = 1;
    private static final int DATA_ENTRIES = 100;
    private static final int DATA_ENTRY_ID = 101;
    private static final int DATA_ENTRIES_BETWEEN = 102;
    private static final int DATA_ENTRIES_STATS = 103;
    private static final int DATA_ENTRIES_BULK = 104;
    private static final int METERS = 200;
    private static final int METER_ID = 201;
    private static final int DATA_ENTRIES_METER_ID = 202;
    private static final int PREFS = 203;
    /**
     * Set in onCreate and used by notifyChange and resetDatabase, so neither may run before
     * onCreate.
     */
    private static Context context;

    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Build and return a {@link UriMatcher} that catches all {@link Uri}
     * variations supported by this {@link ContentProvider}.
     */
    private static UriMatcher buildUriMatcher() {
        // NO_MATCH is the code returned for the root and any path not registered below, which
        // every switch in this class sends to its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.renvirix.tmair.providers";
        // data entries
        matcher.addURI(authority, "data_entries", DATA_ENTRIES);
        // The "#" wildcard matches only a numeric segment, so "data_entries/bulk" is not taken by
        // this pattern and reaches DATA_ENTRIES_BULK instead.
        matcher.addURI(authority, "data_entries" + "/#", DATA_ENTRY_ID);
        // Matches paths such as data_entries/between/1000/2000, where path segments 2 and 3 hold
        // the two numeric datetime bounds read by query and delete.
        matcher.addURI(authority, "data_entries" + "/between/#/#", DATA_ENTRIES_BETWEEN);

        // bulk insert data entries
        matcher.addURI(authority, "data_entries" + "/bulk", DATA_ENTRIES_BULK);

        // meters
        matcher.addURI(authority, "data_meters", METERS);
        // Segment 1 of data_meters/7 is the meter _id read by query, delete and update.
        matcher.addURI(authority, "data_meters" + "/#", METER_ID);
        // meter data entries
        matcher.addURI(authority, "data_meters" + "/data_entry/#", DATA_ENTRIES_METER_ID);

        // os search suggestions
        matcher.addURI(authority, "search_suggest_query", SEARCH_SUGGEST);
        // The "*" wildcard matches any text, so suggestion queries with a typed term reach the
        // same code; query has no branch for it and returns null.
        matcher.addURI(authority, "search_suggest_query/*", SEARCH_SUGGEST);

        // prefs
        matcher.addURI(authority, "data_prefs", PREFS);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Stores the context statically so notifyChange can reach the content resolver without
        // going through the instance.
        context = getContext();
        mOpenHelper = new AppDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The readable database is opened only when no open handle exists yet; if a write method
        // opened it first, the writable handle is reused here.
        if (db == null || !db.isOpen()) db = mOpenHelper.getReadableDatabase();

        SQLiteQueryBuilder entriesQB = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case DATA_ENTRIES:
                entriesQB.setTables("dataEntryItems");
                return entriesQB.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder, null);
            case DATA_ENTRY_ID:
                entriesQB.setTables("dataEntryItems");
                // The id comes from path segment 1 and is ANDed by the query builder with any
                // caller selection.
                entriesQB.appendWhere("_id" + " =" + uri.getPathSegments().get(1));
                return entriesQB.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder, null);
            case DATA_ENTRIES_BETWEEN:
                entriesQB.setTables("dataEntryItems");
                // The bounds are wrapped in quotes and compared with de_datetime, so
                // data_entries/between/100/200 yields the condition de_datetime between '100' AND
                // '200'.
                entriesQB.appendWhere(" de_datetime" +
                        " between " +
                        "'" + uri.getPathSegments().get(2) + "'" +
                        " AND " + "'" + uri.getPathSegments().get(3) + "'");
                // Any sortOrder from the caller is replaced, so range results always come back
                // newest first.
                sortOrder = "de_datetime" + " DESC ";
                return entriesQB.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder, null);
            case METERS:
                entriesQB.setTables("meters");
                return entriesQB.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder, null);
            case METER_ID:
                entriesQB.setTables("meters");
                entriesQB.appendWhere("_id" + " =" + uri.getPathSegments().get(1));
                return entriesQB.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder, null);
            case DATA_ENTRIES_METER_ID:
                // Path data_meters/data_entry/7 has segment 2 equal to "7", and this branch reads
                // the meters row with _id 7, not the dataEntryItems table.
                entriesQB.setTables("meters");
                entriesQB.appendWhere("_id" + " =" + uri.getPathSegments().get(2));
                return entriesQB.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder, null);
            case PREFS:
                entriesQB.setTables("prefs");
                return entriesQB.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder, null);
            default:
                // Unmatched URIs and the search suggestion code return no cursor rather than
                // throwing.
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case DATA_ENTRIES:
                return "vnd.android.cursor.dir/vnd.nipro.data_entries";
            case DATA_ENTRY_ID:
                return "vnd.android.cursor.item/vnd.nipro.data_entry";
            case METERS:
                return "vnd.android.cursor.dir/vnd.nipro.meters";
            case METER_ID:
                return "vnd.android.cursor.item/vnd.nipro.meter";
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case PREFS:
                return "vnd.android.cursor.dir/vnd.nipro.prefs";
            default:
                // The between, bulk and meter data entry URIs have no MIME type here and land in
                // this branch.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (db == null || !db.isOpen()) db = mOpenHelper.getWritableDatabase();

        long rowId;
        final int match = sUriMatcher.match(uri);
        // Change notifications ask for a network sync unless AppContracts reports that the URI
        // carries its caller-is-sync-adapter parameter.
        boolean syncToNetwork = !AppContracts.hasCallerIsSyncAdapterParameter(uri);
        Uri returnUri = uri;
        try {
            switch (match) {
                case DATA_ENTRIES:
                    db.insertOrThrow("dataEntryItems", null, values);
                    notifyChange(uri, syncToNetwork);
                    // The returned URI is built from the de_id value the caller supplied, not from
                    // the row id SQLite assigned.
                    returnUri = AppContracts.DataEntries.buildDataEntriesUri(values.getAsString("de_id"));
                    PrefsUtils.setObserverAction(getContext(), "insert");
                    break;
                case METERS:
                    rowId = db.insertOrThrow("meters", null, values);
                    LogUtils.logd(TAG, "rowId=" + rowId);
                    PrefsUtils.setObserverAction(getContext(), "insert_new_meter");
                    notifyChange(uri, syncToNetwork);
                    returnUri = AppContracts.Meters.buildMetersUri(values.getAsString("meter_id"));
                    break;
                case PREFS:
                    db.insertOrThrow("prefs", null, values);
                    // Prefs inserts set no observer action and send no change notification.
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        } catch (Exception e) {
            LogUtils.logd(TAG, "exception caught=" + e.getMessage());
            e.printStackTrace();
            returnUri = null;
        }

        return returnUri;
    }

    private void notifyChange(Uri uri, boolean syncToNetwork) {
        context.getContentResolver().notifyChange(uri, null, syncToNetwork);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (db == null || !db.isOpen()) db = mOpenHelper.getWritableDatabase();

        final int match = sUriMatcher.match(uri);
        switch (match) {
            case DATA_ENTRIES_BETWEEN:
                // The caller's selection is parenthesised before the range is ANDed on, so a
                // selection of de_meter=? with args ["5"] on data_entries/between/100/200 becomes
                // (de_meter=?) AND de_datetime between ? AND ? with args ["5","100","200"].
                selection = (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "")
                        + "de_datetime" + " between ? AND ?";
                // appendSelectionArgs adds the two bounds after the caller's arguments, matching
                // the placeholder order in the selection built above.
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[]{uri.getPathSegments().get(2), uri.getPathSegments().get(3)});
                break;
            case METER_ID:
                final String mid = uri.getPathSegments().get(1);
                selection = "_id" + "=" + mid
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            case DATA_ENTRIES_METER_ID:
                // Segment 2 of data_meters/data_entry/7 is the meter id; the delete below removes
                // that row from meters.
                final String did = uri.getPathSegments().get(2);
                selection = "_id" + "=" + did
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            default:
                break;
        }

        if (selection == null) {
            // Passing "1" as the where clause makes SQLiteDatabase.delete remove every row and
            // still return the number removed, which a null clause would not report.
            selection = "1";
        }
        int rowsDeleted = 0;

        if (sUriMatcher.match(uri) == DATA_ENTRIES_BETWEEN) {
            rowsDeleted = db.delete("dataEntryItems", selection, selectionArgs);
            PrefsUtils.setObserverAction(getContext(), "delete_between");
        } else {
            // Codes handled by no branch, such as DATA_ENTRY_ID, delete nothing and return 0, yet
            // still record the delete action and send the notification.
            if (sUriMatcher.match(uri) == DATA_ENTRIES)
                rowsDeleted = db.delete("dataEntryItems", selection, selectionArgs);
            if (sUriMatcher.match(uri) == PREFS)
                rowsDeleted = db.delete("prefs", selection, selectionArgs);
            PrefsUtils.setObserverAction(getContext(), "delete");
            if (match == METERS || match == METER_ID || match == DATA_ENTRIES_METER_ID) {
                // delete the rows of the meters table
                rowsDeleted = db.delete("meters", selection, selectionArgs);

                if ((null == selection) && (null == selectionArgs)) {
                    PrefsUtils.setObserverAction(getContext(), "delete_meter_data");
                }
            }

        }

        // This notification always passes sync false, unlike insert and update, which go through
        // notifyChange.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtils.logd(TAG, "update(uri=" + uri + ", values=" + values.toString() + "), selection=" + selection + "; selectionArgs=" + selectionArgs);
        if (db == null || !db.isOpen()) db = mOpenHelper.getWritableDatabase();

        String table = "";
        switch (sUriMatcher.match(uri)) {
            case DATA_ENTRIES:
                table = "dataEntryItems";
                break;
            case DATA_ENTRY_ID:
                table = "dataEntryItems";
                final String id = uri.getPathSegments().get(1);
                // The id from the path is combined with any caller selection, giving for example
                // _id ==7 AND (meter_id=?).
                selection = "_id" + " ==" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            case METERS:
                table = "meters";
                break;
            case METER_ID:
                table = "meters";
                final String mid = uri.getPathSegments().get(1);
                selection = "_id" + " ==" + mid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            default:
                break;
        }

        LogUtils.logd(TAG, "post branch match=" + table + "; values=" + values.toString() + "; selection=" + selection + "; selectionArgs=" + selectionArgs);
        final int count = db.update(table, values, selection, selectionArgs);
        // Update notifications always request a network sync, regardless of the
        // caller-is-sync-adapter parameter.
        notifyChange(uri, true);
        return count;
    }


    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int match = sUriMatcher.match(uri);
        long rowId;
        HashMap<String, Integer> meterHash = null;
        SQLiteDatabase sqlDB;
        String tableName = null;
        switch (match) {
            case METERS:
                tableName = "meters";
                break;
            case DATA_ENTRIES_BULK:
                tableName = "dataEntryItems";
                break;
            default:
                break;
        }

        int rowsInserted = 0;
        // A fresh helper supplies this writable database, separate from the static db used by the
        // other methods.
        sqlDB = new AppDatabaseHelper(getContext()).getWritableDatabase();
        // All inserts and sequence updates run in one transaction, so an SQLException on any row
        // rolls back every row in the batch.
        sqlDB.beginTransaction();
        try {
            meterHash = new HashMap<>();
            for (ContentValues value : values) {
                rowId = sqlDB.insertOrThrow(tableName, null, value);
                LogUtils.logd(TAG, "newID=" + rowId);

                // track the highest entry id per meter
                if (match == DATA_ENTRIES_BULK && value.containsKey("de_meter")) {
                    // Keeps the highest de_id per de_meter: rows (meter 3, id 10), (meter 3, id
                    // 12) and (meter 5, id 4) leave {3: 12, 5: 4}.
                    int maxValue = value.getAsInteger("de_id");
                    String meterId = String.valueOf(value.get("de_meter"));
                    if (!meterHash.containsKey(meterId) || meterHash.get(meterId) < maxValue) {
                        meterHash.put(meterId, maxValue);
                    }
                }
            }

            // update all sequence numbers
            if (!meterHash.isEmpty()) {
                for (String key : meterHash.keySet()) {
                    ContentValues cv = new ContentValues();
                    cv.put("meter_sequence_number", meterHash.get(key));
                    cv.put("meter_last_synced_datetime", System.currentTimeMillis());
                    // Each meter whose _id equals a key gets that highest entry id as its sequence
                    // number and the current time in milliseconds as its last sync time.
                    sqlDB.update("meters", cv, "_id = ?", new String[]{key});
                }
            }

            sqlDB.setTransactionSuccessful();
            // The count is the batch length and is set only after the transaction is marked
            // successful, so a failed batch returns 0 and sends no notification.
            rowsInserted = values.length;
        } catch (SQLException e) {
            LogUtils.logd(TAG, "unable to perform insert: " + e.getMessage());
            e.printStackTrace();
        } finally {
            sqlDB.endTransaction();
        }

        if (rowsInserted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsInserted;
    }

    public void resetDatabase() {
        // Closing the helper closes its database, so the next query, insert, delete or update
        // finds db closed and reopens it through the new helper.
        mOpenHelper.close();
        mOpenHelper = new AppDatabaseHelper(context);
    }

    public static TargetRangeItem[] getGlucoseTargetRanges(Context context) {
        // Builds six rows: four chained zones from Above Normal down to Hypoglycemic whose
        // adjacent bounds come from the three stored lower values, plus fixed Hi and Lo rows.
        TargetRangeItem[] targetRangeItems = new TargetRangeItem[6];
        TargetRangeItem[] zoneItems = PrefsUtils.getGlucoseTargetRanges(context, false);
        // If the stored lower values are 140, 70 and 54, the Above Normal row gets "141", the
        // Normal row "140" and "70", the Below Normal row "70" and "55", and the Hypoglycemic row
        // "54".
        int normal = Integer.valueOf(zoneItems[0].getLowerValue());
        int aboveNormal = Integer.valueOf(zoneItems[1].getLowerValue());
        int belowNormal = Integer.valueOf(zoneItems[2].getLowerValue());
        targetRangeItems[0] = new TargetRangeItem("0", "Above Normal",
                Integer.toString(Constants.Ranges.ABOVE_NORMAL_UPPER_BOUND), UnitOfMeasure.MGDL, "",
                Integer.toString(1 + normal));
        targetRangeItems[1] = new TargetRangeItem("1", "Normal", Integer.toString(normal),
                UnitOfMeasure.MGDL, "", Integer.toString(aboveNormal));
        targetRangeItems[2] = new TargetRangeItem("2",
                "Below Normal", Integer.toString(aboveNormal),
                UnitOfMeasure.MGDL, "", Integer.toString(1 + belowNormal));
        targetRangeItems[3] = new TargetRangeItem("3",
                "Hypoglycemic", Integer.toString(belowNormal),
                UnitOfMeasure.MGDL, "", Integer.toString(Constants.Ranges.HYPO_LOWER_BOUND));
        targetRangeItems[4] = new TargetRangeItem("4", "Hi", "601",
                UnitOfMeasure.MGDL, "", "131");
        targetRangeItems[5] = new TargetRangeItem("5", "Lo", "20",
                UnitOfMeasure.MGDL, "", "78");
        return targetRangeItems;
    }
}
