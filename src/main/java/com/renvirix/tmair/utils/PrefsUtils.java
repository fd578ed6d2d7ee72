/*
 * Reads and writes the app's settings in the default SharedPreferences, mostly through static
 * getter and setter pairs keyed by the constants below, and every write is committed
 * synchronously. Getters supply a default from a string resource or a literal when a key is
 * absent. Glucose target ranges and the custom date range are kept as JSON strings and parsed with
 * Gson. The whole store can be exported as one JSON object string and rebuilt from one.
 * restorePreferences fetches such a backup through PrefsProviderContract, applies it, then clears
 * that provider's table.
 */
package com.renvirix.tmair.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvirix.tmair.Model.CustomDateRangeItem;
import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.providers.PrefsProviderContract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefsUtils {

    private static final String TAG = PrefsUtils.class.getSimpleName();

    private static final String PREF_SPLASH = "pref_splash";

    private static final String PREF_SETUP_DONE = "pref_setup_done";

    /**
     * The unit is kept as a string holding the integer unit value, not as an int preference;
     * getUOM parses it back.
     */
    public static final String PREF_UOM = "prefUOM";
    private static final String GLUCOSE_TARGET_RANGES = "pref_glucose_target_ranges";
    public static final String PREF_USER_PROFILE_NAME = "pref_user_profile_name";
    private static final String PREF_REPORT_SOURCES = "pref_report_sources";
    private static final String PREF_DATE_RANGE = "pref_date_range";
    private static final String PREF_MODAL_TYPE = "pref_modal_type";
    private static final String PREF_MODAL_SUMMARY = "pref_modal_summary_flag";
    private static final String PREF_TREND_TYPE = "pref_trend_type";
    private static final String PREF_TREND_SUMMARY = "pref_trend_summary_flag";
    private static final String PREF_DATE_LAST_SYNCHED = "pref_date_last_synched";
    private static final String PREF_OBSERVER_ACTION = "pref_observer_action";
    private static final String PREF_SYNC_METER_TIME = "sync_meter_datetime";
    private static final String PREF_CUSTOM_DATE_RANGE = "pref_custom_date_range";
    /**
     * Version marker checked by getEulaAccepted; a stored value other than 2015 wipes every
     * preference.
     */
    private static final String PREF_APP_VERSION = "pref_app_version";
    private static final String PREF_MODAL_SUMMARY_DETAIL = "pref_modal_summary_detail_type";

    public static boolean getEulaAccepted(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent marker reads as 0, so on a first run or after a restore without it, every key
        // is cleared and 2015 is written in the same commit. The setup flag then reads false until
        // setEulaAccepted(true) runs.
        if (sp.getInt(PREF_APP_VERSION, 0) != 2015) {
            sp.edit().clear().putInt(PREF_APP_VERSION, 2015).commit();
        }
        return sp.getBoolean(PREF_SETUP_DONE, false);
    }

    public static void setEulaAccepted(Context context, boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SETUP_DONE, flag).commit();
    }

    public static int getUOM(Context context) {
        // Defaults to the MGDL value in string form; Integer.parseInt throws NumberFormatException
        // if the stored string is not an integer.
        String uomSerial = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_UOM, String.valueOf(UnitOfMeasure.MGDL.getValue()));
        return Integer.parseInt(uomSerial);
    }

    public static void setUOM(Context context, int uom) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_UOM, String.valueOf(uom)).commit();
    }

    public static TargetRangeItem[] getGlucoseTargetRanges(Context context) {
        // Callers of this overload always get values in the user's chosen unit.
        return getGlucoseTargetRanges(context, true);
    }

    public static TargetRangeItem[] getGlucoseTargetRanges(Context context, boolean convert) {
        Gson gson = new Gson();
        // An absent key yields the empty default, for which Gson returns null rather than an empty
        // array.
        TargetRangeItem[] tr = gson.fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString(GLUCOSE_TARGET_RANGES, ""), TargetRangeItem[].class);

        // Stored items are treated as mg/dL. With convert true and the unit set to MMOL, each
        // item's value and lower value are divided by the conversion factor in place; with convert
        // false the stored figures come back unchanged.
        if (convert && (getUOM(context) == UnitOfMeasure.MMOL.getValue())) {
            Utils.convertTargetRangesToMmol(tr);
        }

        return tr;
    }

    /**
     * Expects a JSON array of TargetRangeItem, the form setDefaultTargetRanges writes; the string
     * is stored as given without parsing.
     */
    public static void setGlucoseTargetRanges(Context context, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(GLUCOSE_TARGET_RANGES, json).commit();
    }

    public static void setDateRange(Context context, String dateRange) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_DATE_RANGE, dateRange).commit();
    }

    /**
     * The default is the localized thirty-day label; Utils.getDateRangeFromStringValue maps such
     * labels to a day count.
     */
    public static String getDateRange(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_DATE_RANGE, context.getResources().getString(R.string.thirty_day_default_string));
    }

    public static void setModalType(Context context, String modalType) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_MODAL_TYPE, modalType).commit();
    }

    public static String getModalType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_MODAL_TYPE, context.getResources().getString(R.string.Daily));
    }

    public static void setModalSummary(Context context, boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_MODAL_SUMMARY, flag).commit();
    }

    public static boolean getModalSummary(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_MODAL_SUMMARY, true);
    }

    public static String getModalSummaryDetail(Context context) {
        // Unlike the other string getters, this default is a fixed literal, not a string resource.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_MODAL_SUMMARY_DETAIL, "Summary");
    }

    public static void setPrefModalSummaryDetail(Context context, String type) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_MODAL_SUMMARY_DETAIL, type).commit();
    }

    public static void setTrendSummary(Context context, boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_TREND_SUMMARY, flag).commit();
    }

    public static boolean getTrendSummary(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_TREND_SUMMARY, true);
    }

    public static void setUserProfileName(Context context, String name) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_USER_PROFILE_NAME, name).commit();
    }

    public static String getUserProfileName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_USER_PROFILE_NAME, "");
    }

    public static void setSelectedSources(Context context, List<String> val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        LogUtils.logd(TAG, "setting PREF_REPORT_SOURCEs = " + val);
        // Stored as a string set, so duplicate entries collapse and the list order is not kept.
        sp.edit().putStringSet(PREF_REPORT_SOURCES, new HashSet<String>(val)).commit();
    }

    public static List<String> getSelectedSources(Context context) {
        Set<String> set = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(PREF_REPORT_SOURCES, new HashSet<String>());
        LogUtils.logd(TAG, "getting selected sources : " + set);
        // Copied into a new list, so changes by the caller do not touch the set held by
        // SharedPreferences; the order follows the set's iteration.
        return new ArrayList<>(set);
    }

    public static void setDateLastSynced(Context context, long dateValue) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_DATE_LAST_SYNCHED, dateValue).commit();
    }

    public static long getDateLastSynced(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long dateLastSynched = 0;
        try {
            // getLong throws ClassCastException when the key holds a value of another type, for
            // example an int written by setAllValuesFromJson; the catch turns that into 0, the
            // same as an absent key.
            dateLastSynched = sp.getLong(PREF_DATE_LAST_SYNCHED, 0);
        } catch (Exception ex) {
            // pass through
        }
        return dateLastSynched;
    }

    public static boolean meterTimeSyncRequired(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a sync is required until a false value is stored under this key.
        return sp.getBoolean(PREF_SYNC_METER_TIME, true);
    }

    /**
     * Clears the pref item which indicates whether the time on the meter should be synchronized;
     * thereafter the default setting of 'true' will apply;
     */
    public static void resetMeterTimeSyncRequired(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.contains(PREF_SYNC_METER_TIME)) {
            sp.edit().remove(PREF_SYNC_METER_TIME).commit();
        }
    }

    public static void setObserverAction(Context context, String action) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_OBSERVER_ACTION, action).commit();
    }

    public static String getObserverAction(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_OBSERVER_ACTION, "");
    }

    public static void setSplash(Context context, boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SPLASH, flag).commit();
    }

    public static boolean getSplash(Context context) {
        // Defaults to false while no flag has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SPLASH, false);
    }

    public static String readRawTextFile(Context ctx, int resId)
    {
        // Reads the whole raw resource one byte at a time into memory. toString decodes the bytes
        // with the platform default charset. On an IOException the method returns null instead of
        // partial text.
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            return null;
        }
        return byteArrayOutputStream.toString();
    }

    public static void setCustomDateRange(Context context, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_CUSTOM_DATE_RANGE, json).commit();
    }

    public static CustomDateRangeItem getCustomDateRange(Context context) {
        Gson gson = new Gson();
        Type type = new TypeToken<CustomDateRangeItem>(){}.getType();
        // As with the target ranges, an absent key gives Gson the empty string and the result is
        // null.
        return gson.fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CUSTOM_DATE_RANGE, ""), type);
    }


    public static String getAllValuesJson(Context context) {
        // JSONObject wraps each value, so a string set becomes a JSON array; this is the format
        // that setAllValuesFromJson reads back.
        Map<String, ?>  map = PreferenceManager.getDefaultSharedPreferences(context).getAll();

        return new JSONObject(map).toString();
    }

    /**
     * Replaces the whole store with the keys in the JSON. Input that does not parse leaves the
     * preferences untouched.
     */
    public static void setAllValuesFromJson(Context context, String json) {

        LogUtils.logd(TAG, "setAllValuesFromJson(); json=" + json);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.logd(TAG, "unable to extract preferences from string; returning");
            return;
        }

        if (jObject.toString().isEmpty()) {
            return;
        }

        SharedPreferences.Editor editor = sp.edit();
        // clear() takes effect before the puts at commit, so any key missing from the JSON is
        // removed. This includes the version marker, and getEulaAccepted will then wipe the store
        // again.
        editor.clear();

        Iterator<String> keysToCopyIterator = jObject.keys();
        while (keysToCopyIterator.hasNext()) {
            String key = keysToCopyIterator.next();
            try {
                LogUtils.logd(TAG, "setAllValuesFromJson(); key=" + key + "; val=" + jObject.get(key));
            } catch (JSONException e) {
                LogUtils.logd(TAG, "there was an issue converting the json object: " + e.getMessage());
            }

            try {
                // Value types are matched in order. org.json parses a whole number as Integer when
                // it fits in an int and as Long otherwise, so a small long comes back as an int
                // preference. Decimal numbers and nulls match no branch and are skipped.
                if (jObject.get(key) instanceof String) {
                    String origValue = jObject.getString(key);
                    editor.putString(key, origValue);
                } else if (jObject.get(key) instanceof Long) {
                    Long origValue = jObject.getLong(key);
                    editor.putLong(key, origValue);
                } else if (jObject.get(key) instanceof Boolean) {
                    Boolean origValue = jObject.getBoolean(key);
                    editor.putBoolean(key, origValue);
                } else if (jObject.get(key) instanceof Integer) {
                    Integer origValue = jObject.getInt(key);
                    editor.putInt(key, origValue);
                } else if (jObject.get(key) instanceof JSONArray) {
                    // Each array element is stored through toString, and repeated elements
                    // collapse in the resulting set.
                    ArrayList<String> listdata = new ArrayList<String>();
                    JSONArray jArray = (JSONArray) jObject.get(key);
                    int len = jArray.length();
                    for (int i=0; i < len; i++){
                        listdata.add(jArray.get(i).toString());
                    }
                    editor.putStringSet(key, new HashSet<>(listdata));
                }
            } catch (JSONException e) {
                LogUtils.logd(TAG, "there was an issue converting the json object: " + e.getMessage());
            }
        }
        // A single commit writes the cleared store and every copied key together.
        editor.commit();
    }

    public static void restorePreferences(Context context) {
        // The cursor may be null; the count check below treats that the same as an empty table.
        Cursor prefsCursor = PrefsProviderContract.getStoredPrefs(context);
        LogUtils.logd(TAG, "restore prefs cursor getCount()=" + (prefsCursor != null ? prefsCursor.getCount() : 0));
        if (prefsCursor != null && prefsCursor.getCount() > 0) {
            prefsCursor.moveToFirst();
            String prefsKey = prefsCursor.getString(prefsCursor.getColumnIndex("prefs_key"));
            String prefsValue = prefsCursor.getString(prefsCursor.getColumnIndex("prefs_value"));

            // Only the first row is examined, and only a row keyed "prefs_backup" is applied and
            // then deleted. Any other first row leaves the table as it is.
            if ("prefs_backup".equals(prefsKey)) {
                setAllValuesFromJson(context, prefsValue);

                // close the cursor and delete the row in the table in the database
                prefsCursor.close();
                PrefsProviderContract.clearPrefsTable(context);
            }
        }
        // Also closes a cursor that held nothing to restore; closing twice is harmless.
        if (prefsCursor != null) {
            prefsCursor.close();
        }
    }

    public static void setDefaultTargetRanges(Context context) {
        // The six default ranges are built in mg/dL, so the stored JSON stays in mg/dL whatever
        // unit is selected. This overwrites any ranges set earlier.
        TargetRangeItem[] glucoseRanges = Utils.getDefaultRanges(context);
        Gson gson = new Gson();
        String targetRangesJson = gson.toJson(glucoseRanges);
        PrefsUtils.setGlucoseTargetRanges(context, targetRangesJson);
    }

    /**
     * The value passed as trendLength is stored under the trend type key.
     */
    public static void setTrendType(Context context, String trendLength) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_TREND_TYPE, trendLength).commit();
    }

    public static String getTrendType(Context context) {
        // Defaults to the localized trend type string resource when nothing has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_TREND_TYPE, context.getResources().getString(R.string.trend_type_default_string));
    }
}
