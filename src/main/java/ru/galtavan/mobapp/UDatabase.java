/*
 * SQLite helper for the app database, which holds one table of basket lines, each an item id and
 * an amount. The table is created on first open, and onUpgrade leaves existing data as it is.
 */
package ru.galtavan.mobapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "galtavan.db";
    private static final int DATABASE_VERSION = 1;
    private static final int VER_2013_OCT_LAUNCH = 1;

    public interface Tables {
        String BASKET = "basket";
    }

    public interface BasketColumns {
        String ITEM_ID = "item_id";
        String ITEM_AMOUNT = "item_amount";
        String COLUMN_NAME_NULLABLE = "null";
    }

    public UDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on item_id with ON CONFLICT REPLACE replaces the row when an item already present
        // is inserted again. Each item appears at most once and the last amount wins: inserting
        // item 7 with amount 2 and then with 5 leaves one row with amount 5.
        db.execSQL("CREATE TABLE " + Tables.BASKET + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + BasketColumns.ITEM_ID + " INTEGER NOT NULL,"
                + BasketColumns.ITEM_AMOUNT + " INTEGER NOT NULL,"
                + "UNIQUE (" + BasketColumns.ITEM_ID + ") ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
