package com.renvirix.tmair;

import android.database.sqlite.SQLiteDatabase;

import com.renvirix.tmair.providers.AppProvider;

import java.lang.reflect.Field;

/**
 * Test helper. AppProvider keeps its database in a static field, which outlives the application
 * that Robolectric makes for each test; each test starts with it closed.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void closeProviderDatabase() throws Exception {
        Field field = AppProvider.class.getDeclaredField("db");
        field.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) field.get(null);
        if (db != null && db.isOpen()) db.close();
        field.set(null, null);
    }
}
