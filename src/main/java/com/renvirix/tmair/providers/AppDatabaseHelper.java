/*
 * Creates and migrates the local SQLite database behind the contracts in AppContracts, holding
 * data-entry, meter and prefs tables. onCreate builds the current (version 2) schema directly.
 * onUpgrade either migrates a version 1 database in place through upgrade270 or drops and rebuilds
 * every table. onOpen turns write-ahead logging off each time the database is opened.
 */
package com.renvirix.tmair.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import static com.renvirix.tmair.providers.AppContracts.userColumns.*;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "nipro.db";

    private static final int VER_2015_LAUNCH = 2;

    private static final int DATABASE_VERSION = VER_2015_LAUNCH;

    interface Tables {
        String DATA_ENTRY_ITEMS = "dataEntryItems";
        String METERS = "meters";
        String PREFS = "prefs";
    }

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs before the superclass hook on every open, so the connection always works in non-WAL
        // journal mode.
        db.disableWriteAheadLogging();
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE (meter, id) with ON CONFLICT IGNORE makes a second insert of the same entry from
        // the same meter be skipped without an error, so repeated syncs do not duplicate rows. The
        // meter-name column is included here, so a fresh install matches a database migrated by
        // upgrade270.
        db.execSQL("CREATE TABLE " + Tables.DATA_ENTRY_ITEMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DE_ID + " TEXT, "
                + DE_DATETIME + " BIGINT, "
                + DE_GLUCOSE_VALUE + " INT, "
                + DE_NOTES + " TEXT, "
                + DE_TAGS + " TEXT, "
                + DE_TYPE + " SMALLINT NOT NULL DEFAULT 0, "
                + DE_SITE + " TEXT, "
                + DE_UOM + " INT, "
                + DE_UPDATED + " SMALLINT NOT NULL DEFAULT 0, "
                + DE_METER + " INT, "
                + DE_HOUR + " SMALLINT NOT NULL DEFAULT 0, "
                + DE_CONTROL + " SMALLINT NOT NULL DEFAULT 0, "
                + DE_USER_TAGS + " TEXT, "
                + DE_TIMEZONE + " TEXT, "
                + DE_METER_NAME + " TEXT, "
                + "UNIQUE ("+DE_METER+","+DE_ID+") ON CONFLICT IGNORE);");

        // Indexes on glucose value and meter, the columns these tables are likely filtered by.
        db.execSQL("CREATE INDEX `gv` ON `" + Tables.DATA_ENTRY_ITEMS + "` (`" + DE_GLUCOSE_VALUE + "`)");
        db.execSQL("CREATE INDEX `meterid` ON `" + Tables.DATA_ENTRY_ITEMS + "` (`" + DE_METER + "`)");

        // Rows repeating an existing (meter id, sequence number) pair are silently ignored.
        db.execSQL("CREATE TABLE " + Tables.METERS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + METER_ID + " TEXT, "
                + METER_ADDRESS + " TEXT, "
                + METER_SERIAL + " TEXT, "
                + METER_LASTSYNCDATETIME + " BIGINT,"
                + METER_NAME + " TEXT, "
                + METER_MODEL + " TEXT, "
                + METER_FIRMWARE + " TEXT, "
                + METER_MANUFACTURER + " TEXT, "
                + METER_UOM + " INT, "
                + METER_LAST_BATTERY_LEVEL + " INT, "
                + METER_TOTAL_RECORDS + " BIGINT, "
                + METER_SEQUENCENUMBER + " BIGINT, "
                + METER_STATE + " BIGINT, "
                + METER_ORIGINAL_NAME + " TEXT, "
                + "UNIQUE ("+METER_ID+","+METER_SEQUENCENUMBER+") ON CONFLICT IGNORE); ");

        // Holds only _id, key and value columns; PREFS_ID is not created here.
        db.execSQL("CREATE TABLE " + Tables.PREFS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PREFS_KEY + " TEXT, "
                + PREFS_VALUE + " TEXT)");
    }

    /**
     * Adds the two columns that version 2 introduced and fills every existing row with the same
     * fixed literal. Without the backfill, older rows would hold NULL in them.
     */
    private void upgrade270(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE "+Tables.DATA_ENTRY_ITEMS+" ADD "+DE_METER_NAME+" TEXT");
        db.execSQL("UPDATE "+Tables.DATA_ENTRY_ITEMS+" SET "+DE_METER_NAME+" = 'TRUEAIR'");

        db.execSQL("ALTER TABLE "+Tables.METERS+" ADD "+METER_ORIGINAL_NAME+" TEXT");
        db.execSQL("UPDATE "+Tables.METERS+" SET "+METER_ORIGINAL_NAME+" = 'TRUEAIR'");
    }

    /**
     * Deletes the database file.
     * @param context
     */
    public static void deleteDatabase(Context context) {
        // Removes the whole file through Context; the next helper use recreates it via onCreate.
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Version 1 keeps its data and only gains columns. Any other old version loses all rows in
        // the three tables, because they are dropped and rebuilt from onCreate.
        switch (oldVersion) {
            case 1:
                upgrade270(db);
                break;
            default:
                db.execSQL("DROP TABLE IF EXISTS " + Tables.DATA_ENTRY_ITEMS);
                db.execSQL("DROP TABLE IF EXISTS " + Tables.METERS);
                db.execSQL("DROP TABLE IF EXISTS " + Tables.PREFS);
                onCreate(db);
        }

    }



}
