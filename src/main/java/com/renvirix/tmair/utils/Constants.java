/*
 * Holds fixed values shared across the app: glucose entry and statistics bounds in mg/dL and
 * mmol/L, target defaults and range bands, intent, bundle and observer keys, fragment tags,
 * navigation, request and loader codes, and date and slider settings. Nested static classes group
 * related values. Every field is public static final, so callers read them by name, and nothing
 * here holds state or runs logic.
 */
package com.renvirix.tmair.utils;

public class Constants
{

    // constants related to BGM model specific information.
    public static final String SINCOARE_HPALC = "THIAIR";
    public static final String NIPRO_METER_NAME = "NIPROBGM";
    public static final String TRIVIDIA_METER_NAME = "TRUEAIR";

    public static final String GALAXY_S5_MODEL = "SM-G900";

    /**
     * The first six entries match the day counts in the ReportingDateRange labels (7, 14, 30, 60,
     * 90 and 120 days), and 999 is the last and largest entry.
     */
    public static final int[] CALCULATION_AVERAGE_INTERVALS = {7, 14, 30, 60, 90, 120, 999};

    // Bluetooth meter scanning timeout duration
    public static final long METER_SCANNING_TIMEOUT = 20000; // 20 seconds

    /**
     * The HPALC lower bound is higher than the plain one (40 against 20), so the accepted mg/dL
     * span depends on which of the two a caller picks.
     */
    public static final double MGDL_UPPER_BOUND = 600;
    public static final double MGDL_LOWER_BOUND_HPALC = 40;
    public static final double MGDL_LOWER_BOUND = 20;

    /**
     * Each mmol/L bound is the matching mg/dL bound divided by the conversion factor 18 and
     * rounded to one decimal: 600 / 18 = 33.33 gives 33.3, 40 / 18 = 2.22 gives 2.2, and 20 / 18 =
     * 1.11 gives 1.1.
     */
    public static final double MMOL_UPPER_BOUND = 33.3;
    public static final double MMOL_LOWER_BOUND_HPALC = 2.2;
    public static final double MMOL_LOWER_BOUND = 1.1;

    // Statistics Bounds
    public static final double MGDL_UPPER_BOUND_STATISTICS = 601;
    /**
     * The mg/dL statistics bounds sit one unit outside the entry bounds above: 601 against 600, 39
     * against 40, and 19 against 20.
     */
    public static final double MGDL_LOWER_BOUND_STATISTICS_HPALC = 39;
    public static final double MGDL_LOWER_BOUND_STATISTICS = 19;

    /**
     * In mmol/L only the upper statistics bound moves, 33.4 against 33.3, while both lower bounds
     * equal the entry bounds.
     */
    public static final double MMOL_UPPER_BOUND_STATISTICS = 33.4;
    public static final double MMOL_LOWER_BOUND_STATISTICS_HPALC = 2.2;
    public static final double MMOL_LOWER_BOUND_STATISTICS = 1.1;

    // Range
    public static final int NORMAL_LOWER_BOUND = 70;
    /**
     * These top-level range values differ from the same-named fields in Ranges (70 to 240 here, 80
     * to 130 there), so qualify the name to reach the intended set.
     */
    public static final int NORMAL_UPPER_BOUND = 240;
    public static final int HYPO_LOWER_BOUND = 69;
    public static final int HYPO_UPPER_BOUND = 79;

    // Targets
    public static final int DEFAULT_LOWER_TARGET = 79;
    /**
     * The defaults equal edges of the Ranges bands: 79 is Ranges.HYPO_UPPER_BOUND and 131 is
     * Ranges.ABOVE_NORMAL_LOWER_BOUND.
     */
    public static final int DEFAULT_UPPER_TARGET = 131;
    public static final int DEFAULT_HYPOGLYCEMIC_TARGET = 79;

    public static final int MAX_PAIRED_METERS = 3;

    // Intent extra tags
    public static final String INTENT_EXTRA_LOWER_TARGET = "lower_target";
    /**
     * Sender and receiver must use these same key strings; a mismatched key makes the receiver
     * read the default value rather than raise an error.
     */
    public static final String INTENT_EXTRA_UPPER_TARGET = "upper_target";
    public static final String INTENT_EXTRA_HYPOGLYCEMIC = "hypoglycemic_target";

    /**
     * Request codes only need to differ from one another so a result callback can tell which
     * request returned, and 1000, 1001 and 1024 are all distinct.
     */
    public static final int PAIR_BT_REQUEST_ID = 1001;
    public static final int ENABLE_BT_REQUEST_ID = 1000;
    public static final int ACTIVITY_REQUEST_CODE = 1024;

    public static final int GENERIC_BT_STATE_ERROR = 133;

    // Observer Actions
    public static final String OBSERVER_DELETE_METER_ACTION = "delete_meter_data";
    public static final String OBSERVER_INSERT_METER_ACTION = "insert_new_meter";

    /**
     * The integer codes 0 and 1 tell the two reading sources apart; wherever they are stored, they
     * must keep these values, or old records would read as the other source.
     */
    public static class ReadingSource
    {
        public static final int MANUAL = 0;
        public static final int METER = 1;
    }

    /**
     * Most tag strings equal their field names, but OTHER holds "OTHERS", so compare against the
     * constant rather than a typed literal.
     */
    public static class ReadingTag
    {
        public static final String SICK = "SICK";
        public static final String MEDS = "MEDS";
        public static final String EXERCISE = "EXERCISE";
        public static final String PREMEAL = "PREMEAL";
        public static final String POSTMEAL = "POSTMEAL";
        public static final String OTHER = "OTHERS";
    }

    public static class UnitOfMeasureValue
    {
    }

    /**
     * The strings are display labels, while PREF_MG_DL and PREF_MMOL are separate integer codes
     * for the same two units; converting mg/dL to mmol/L divides by the factor, so 180 / 18 gives
     * 10, but with an int on both sides Java divides as integers and 100 / 18 gives 5, not 5.56.
     */
    public static class UnitOfMeasure
    {
        public static final String MG_DL = "mg/dL";
        public static final String MMOL = "mmol/L";
        public static final int MGDL_MMOL_CONVERSION_FACTOR = 18;

        public static final int PREF_MG_DL = 0;
        public static final int PREF_MMOL = 1;
    }

    /**
     * "Manual" is capitalised while "all" is not, so comparisons against these values must match
     * case.
     */
    public static class ReportingMeterSelection
    {
        public static final String ALL = "all";
        public static final String MANUAL_ONLY = "Manual";
    }

    /**
     * DEFAULT holds the same text as LAST_30, so a stored default compares equal to the 30-day
     * choice.
     */
    public static class ReportingDateRange
    {
        public static final String DEFAULT = "30 days";
        public static final String ALL = "all days";
        public static final String LAST_7 = "7 days";
        public static final String LAST_14 = "14 days";
        public static final String LAST_30 = "30 days";
        public static final String LAST_60 = "60 days";
        public static final String LAST_90 = "90 days";
        public static final String LAST_120 = "120 days";
    }

    /**
     * Both expressions are evaluated in int before widening to long: 24 * 60 * 60 * 1000 =
     * 86,400,000, which fits in an int, and SECONDS_PER_DAY is 86,400.
     */
    public static final long MS_PER_DAY = 24 * 60 * 60 * 1000;
    public static final long SECONDS_PER_DAY = 24 * 60 * 60;

    // report data
    public static final String REPORT_BUNDLE_KEY = "reports_bundle";

    // Fragment Intent extra key to pass the fragment type to go to
    public static final String FRAGMENT_INTENT_EXTRA_KEY = "fragment";
    public static final String FRAGMENT_INTENT_DATA_ENTRY_EXTRA_KEY = "dataEntryItem";

    // Fragment tags
    public static class FragmentTag
    {
        /**
         * Fragments are found by exact tag string, so UTILITIES (a package-style name) and UTILS
         * ("UtilitiesFragment") are different tags.
         */
        public static final String UTILITIES = "com.renvirix.tmair.utilities";
        public static final String DATA_ENTRY = "dataEntryFragment";
        public static final String MODAL = "ModalFragment";
        public static final String BACKUP_RESTORE = "backupandrestore";
        public static final String BACKUP_AND_RESTORE = "backupandrestore";
        public static final String PURGE_DIALOG = "PurgeDialogFragment";
        public static final String SPLASH = "splash";
        public static final String CIRCLE = "circleFragment";
        public static final String DELETE_DATA = "deletealldataFragment";
        public static final String DELETE_ALL_DATA = "deletealldata";
        public static final String CONFORMANCE = "ConformanceFragment";
        public static final String AVERAGE = "AverageFragment";
        public static final String CONTACT_US = "ContactFragment";
        public static final String HELP = "HelpFragment";
        public static final String UTILS = "UtilitiesFragment";
        public static final String SUMMARY = "SummaryFragment";
        public static final String TREND = "TrendFragment";
        public static final String DATE_PICKER = "DatePickerFragment";
        public static final String METER_MANAGER = "meterManagerFragment";
        public static final String CUSTOM_DATE_RANGE = "CustomDateRange";
        public static final String LOGBOOK = "logbookFragment";
        public static final String PRIVACY_POLICY = "PrivacyPolicyFragment";
        public static final String SETTINGS = "SettingsUtilityFragment";
    }

    public static class Ranges
    {
        /**
         * The index values 0 to 5 give six slots, so an array indexed by them needs length 6.
         */
        public static final int TARGET_ABOVE_INDEX = 0;
        public static final int TARGET_NORMAL_INDEX = 1;
        public static final int TARGET_BELOW_INDEX = 2;
        public static final int TARGET_HYPO_INDEX = 3;
        public static final int TARGET_HI_INDEX = 4;
        public static final int TARGET_LO_INDEX = 5;

        /**
         * Read as inclusive ranges, the hypo, normal and above-normal bands meet without gaps at
         * 0–79, 80–130 and 131–600; a reading of 130 falls in normal and 131 in above-normal.
         */
        public static final int HYPO_LOWER_BOUND = 0;
        public static final int HYPO_UPPER_BOUND = 79;

        public static final int NORMAL_LOWER_BOUND = 80;
        public static final int NORMAL_UPPER_BOUND = 130;

        public static final int ABOVE_NORMAL_LOWER_BOUND = 131;
        public static final int ABOVE_NORMAL_UPPER_BOUND = 600;

        public static final int BELOW_NORMAL_LOWER_BOUND = 79;
        public static final int BELOW_NORMAL_UPPER_BOUND = 79;

        public static final int BELOW_HYPO_LOWER_BOUND = 78;

        /**
         * HI_BOUND is one past the above-normal top of 600 and equals MGDL_UPPER_BOUND_STATISTICS,
         * while LO_BOUND equals MGDL_LOWER_BOUND.
         */
        public static final int HI_BOUND = 601;
        public static final int LO_BOUND = 20;

    }

    /**
     * Spanish labels with the same field names as ReportingDateRange, so code can pick either
     * class and read the same member.
     */
    public static class ReportingDateRange_ES
    {

        public static final String DEFAULT = "30 días";
        public static final String ALL = "todo";
        public static final String LAST_7 = "7 días";
        public static final String LAST_14 = "14 días";
        public static final String LAST_30 = "30 días";
        public static final String LAST_60 = "60 días";
        public static final String LAST_90 = "90 días";
        public static final String LAST_120 = "120 días";

    }

    /**
     * The codes are not contiguous, so code must use the named constants rather than loop over a
     * numeric range.
     */
    public static class NavigationAction
    {
        public static final int HOME = 0;
        public static final int METER_MANAGER = 1;
        public static final int DATA_ENTRY = 2;
        public static final int REPORTS = 4;
        public static final int LOG_BOOK = 4;
        public static final int MODAL_REPORT = 5;
        public static final int TREND_REPORT = 6;
        public static final int AVERAGE_REPORT = 7;
        public static final int CONFORMANCE_REPORT = 8;
        public static final int UTILITIES = 10;
        public static final int SETTINGS = 11;
        public static final int SPLASH = 89;
        public static final int BACKUP_AND_RESTORE = 90;
        public static final int DELETE_ALL_DATA = 91;
        public static final int EULA = 92;
        public static final int HELP = 93;
        public static final int CONTACT_US = 94;
        public static final int ABOUT = 95;
        public static final int SUMMARY_REPORT = 96;
        public static final int PRIVACY_POLICY = 97;

    }

    public static class ContextMenu
    {
        public static final int MENU_ITEM_RENAME = 0;
        public static final int MENU_ITEM_DELETE = 1;
    }

    /**
     * Declared as byte, so each value can be compared with a byte from a buffer without a cast.
     */
    public static class BleApiCharacteristics
    {
        public static final byte METER_CONTROL_CHARACTERISTIC_RESPONSE_CODE = 0x07;
        public static final byte METER_BATTERY = 0x01;
        public static final byte METER_USER_SETTINGS = 0x05;
        public static final byte METER_TIME_DATE = 0x06;
        public static final byte METER_REQUEST_CHANGE = 0x0B;
    }

    /**
     * Ids must differ within one loader manager, because reusing an id hands back the existing
     * loader; 0, 1 and 2 are distinct.
     */
    public static class LoaderId
    {
        public static final int ENTRIES = 0;
        public static final int STATISTICS = 1;
        public static final int ENTRIES_WITH_DATE = 2;
    }

    /**
     * SimpleDateFormat patterns: the first gives the full weekday and month names with an unpadded
     * day and a four-digit year, the next gives 12-hour time with an AM/PM marker, and the last
     * gives zero-padded 24-hour time.
     */
    public static final String LAST_SYNC_DATE_FORMAT = "EEEE, MMMM d, yyyy";
    public static final String LAST_SYNC_DATE_TIME_FORMAT = "h:mm a";
    public static final String LAST_SYNC_DATE_TIME_FORMAT_24 = "HH:mm";

    /**
     * A slider from 0 to 300 in steps of 25 has 300 / 25 + 1 = 13 positions.
     */
    public static final int TARGET_SLIDER_LOWER_BOUND = 0;
    public static final int TARGET_SLIDER_UPPER_BOUND = 300;
    public static final int TARGET_SLIDER_INTERVAL = 25;

    public static final String RESTORE_INTENT = "restore_prefs";
    public static final String BACKUP_PREFS_DB_KEY = "prefs_backup";

    // percentage of full view height to show full size screen report
    public static final double SUMMARY_REPORT_VIEW_HEIGHT_OFFSET = 0.75;
}
