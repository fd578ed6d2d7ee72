/*
 * Defines the content URIs, MIME types and column names for a content provider. BASE_CONTENT_URI
 * is built from CONTENT_AUTHORITY, and each nested class (Prefs, Meters, DataEntries) appends its
 * own path segments to it to form collection URIs, fixed sub-paths and per-item URIs. The per-item
 * builders put the id in the second path segment, which the matching getters read back. All three
 * classes implement the shared userColumns interface, so each exposes every column constant;
 * AppDatabaseHelper imports the same constants to build its tables.
 */
package com.renvirix.tmair.providers;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Base uris for the nipro content provider
 *  PATH_DATA_ENTRIES + "/" + "uuid1" -> specific data entry
 *  PATH_DATA_ENTRIES + "/" + "uuid2" -> specific data entry
 *  PATH_METERS + "/" + "MACADDRESS1" -> specific meter
 *  PATH_METERS + "/" + "MACADDRESS2" -> specific meter
 */
public class AppContracts {

    public static final String CONTENT_AUTHORITY = "com.renvirix.tmair.providers";
    /**
     * A second authority string, the base authority plus ".data_entry"; BASE_CONTENT_URI below is
     * built only from CONTENT_AUTHORITY.
     */
    public static final String CONTENT_AUTHORITY_DATA_ENTRY = CONTENT_AUTHORITY + ".data_entry";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    private static final String PATH_DATA_ENTRIES = "data_entries";
    private static final String PATH_DATA_ENTRIES_BETWEEN = "between";
    private static final String PATH_DATA_ENTRIES_BULK = "bulk";
    private static final String PATH_DATA_ENTRY = "data_entry";
    private static final String PATH_DATA_ENTRY_METER = "data_entry_meter";
    private static final String PATH_METER = "data_meter";
    private static final String PATH_METERS = "data_meters";
    private static final String PATH_PREFS = "data_prefs";
    // Path segment for reset requests
    private static final String PATH_RESET = "reset";

    private AppContracts() {
    }

    /**
     * TextUtils.equals accepts null, so a missing parameter gives false rather than throwing. Any
     * value other than the exact lowercase "true" also gives false. The parameter name is borrowed
     * from ContactsContract.
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        return TextUtils.equals("true", uri.getQueryParameter(android.provider.ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    public static class Prefs implements userColumns, BaseColumns {

        // for directories
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nipro.prefs";

        // for single items -- mime types same except cursor.dir -> cursor.item
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nipro.prefs_item";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PREFS).build();

        /**
         * Adds no segments, so the result equals CONTENT_URI ("…/data_prefs").
         */
        public static Uri buildPrefsUri() {
            return CONTENT_URI.buildUpon().build();

        }
    }


    public static class Meters implements userColumns, BaseColumns {

        // for directories
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nipro.meters";

        // for single items -- mime types same except cursor.dir -> cursor.item
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nipro.meter";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_METERS).build();
        /**
         * Resolves to "…/data_meters/data_entry_meter", a fixed sub-path under the meters
         * collection.
         */
        public static final Uri CONTENT_URI_METER = BASE_CONTENT_URI.buildUpon().appendPath(PATH_METERS).appendPath(PATH_DATA_ENTRY_METER).build();


        /**
         * Resolves to "…/data_meters/reset".
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon().appendPath(PATH_RESET).build();

        /**
         * ORDER BY statement when querying
         */
        public static final String DEFAULT_SORT = METER_LASTSYNCDATETIME + " COLLATE NOCASE DESC";

        /**
         * For example, meterId "X" gives "…/data_meters/X", whose path segments are
         * ["data_meters", "X"].
         */
        public static Uri buildMetersUri(String meterId) {
            return CONTENT_URI.buildUpon().appendPath(meterId).build();
        }

        /**
         * Returns path segment 1, the id placed by buildMetersUri. For CONTENT_URI_METER or
         * CONTENT_URI_RESET it returns "data_entry_meter" or "reset", so callers must tell those
         * URIs apart first. A URI with only one segment throws IndexOutOfBoundsException.
         */
        public static String getMeterId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class DataEntries implements userColumns, BaseColumns {

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nipro.data_entries";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nipro.data_entry";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DATA_ENTRIES).build();
        /**
         * Resolves to "…/data_entries/bulk".
         */
        public static final Uri CONTENT_URI_BULK = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DATA_ENTRIES).appendPath(PATH_DATA_ENTRIES_BULK).build();
        public static final Uri CONTENT_URI_BETWEEN = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DATA_ENTRIES).appendPath(PATH_DATA_ENTRIES_BETWEEN).build();
        /**
         * Resolves to "…/data_entries/data_entry_meter".
         */
        public static final Uri CONTENT_URI_DATA_ENTRY = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DATA_ENTRIES).appendPath(PATH_DATA_ENTRY_METER).build();
        /**
         * ORDER BY statement when querying
         */
        public static final String DEFAULT_SORT = DE_DATETIME + " COLLATE NOCASE DESC";

        private int test;

        /**
         * Utils
         */
        public static Uri buildDataEntriesUri(String dataEntryId) {
            return CONTENT_URI.buildUpon().appendPath(dataEntryId).build();
        }

        /**
         * Both bounds are appended as decimal strings with no check that start ≤ finish. For
         * example, 1000 and 2000 give "…/data_entries/between/1000/2000".
         */
        public static Uri buildDataEntriesBetweenUri(long start, long finish) {
            return CONTENT_URI_BETWEEN.buildUpon().appendPath("" + start).appendPath("" + finish).build();
        }

        /**
         * Returns path segment 1. That is the id for URIs from buildDataEntriesUri, but "between"
         * for a buildDataEntriesBetweenUri URI.
         */
        public static String getDataEntryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Package-private column-name constants shared by all three contract classes. Meter,
     * data-entry and prefs columns live together, so each class exposes all of them.
     */
    interface userColumns {

        String METER_ADDRESS = "meter_address";
        String METER_TOTAL_RECORDS = "meter_total_records";
        String METER_ID = "meter_id";
        String METER_LASTSYNCDATETIME = "meter_last_synced_datetime";
        String METER_NAME = "meter_name";
        String METER_SERIAL = "meter_serial";
        String METER_MODEL = "meter_model";
        String METER_FIRMWARE = "meter_firmware";
        String METER_MANUFACTURER = "meter_manufacturer";
        String METER_UOM = "meter_uom";
        String METER_LAST_BATTERY_LEVEL = "meter_last_battery_level";
        String METER_SEQUENCENUMBER = "meter_sequence_number";
        String METER_STATE = "meter_state";
        String METER_ORIGINAL_NAME = "meter_original_name";


        String DE_NOTES = "de_notes";
        String DE_GLUCOSE_VALUE = "de_glucose_value";
        String DE_UOM = "de_uom";
        String DE_TIMEZONE = "de_timezone";
        String DE_TAGS = "de_tags";
        String DE_USER_TAGS = "de_user_tags";
        String DE_ID = "de_id";
        String DE_SITE = "de_site";
        String DE_DATETIME = "de_datetime";
        String DE_TYPE = "de_type";
        String DE_HOUR = "de_hour";
        String DE_CONTROL = "de_control";
        String DE_METER = "de_meter";
        String DE_METER_NAME = "de_meter_name"; // added by upgrade270
        String DE_UPDATED = "de_updated";

        String PREFS_ID = "prefs_id";
        String PREFS_KEY = "prefs_key";
        String PREFS_VALUE = "prefs_value";

    }
}
