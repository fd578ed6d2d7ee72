package com.renvirix.tmair.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.PrefsUtils;

public class PrefsProviderContract {

    public static Cursor getStoredPrefs(Context context) {
        return context.getContentResolver().query(AppContracts.Prefs.CONTENT_URI, null, null, null, null);
    }

    public static void clearPrefsTable(Context context) {
        context.getContentResolver().delete(AppContracts.Prefs.CONTENT_URI, null, null);
    }

    /**
     * Leaves one row in the prefs table, the preferences as JSON under the backup key, so that a
     * backup of the database carries them and a restore reads them first.
     */
    public static void backupPrefs(Context context) {
        clearPrefsTable(context);
        ContentValues values = new ContentValues();
        values.put("prefs_key", Constants.BACKUP_PREFS_DB_KEY);
        values.put("prefs_value", PrefsUtils.getAllValuesJson(context));
        context.getContentResolver().insert(AppContracts.Prefs.CONTENT_URI, values);
    }
}
