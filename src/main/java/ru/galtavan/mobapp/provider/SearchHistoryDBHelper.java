/*
 * Opens the SEARCH_HISTORY database for SearchHistoryProvider. Its single ITEMS_HISTORY table
 * stores past searches: encoded query text, an optional category name and id, and a timestamp.
 */
package ru.galtavan.mobapp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDBHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "ITEMS_HISTORY";
	public static final String DB_NAME = "SEARCH_HISTORY";
	public static final String CATEGORY_NAME = "category_name";
	public static final String CATEGORY_ID = "category_id";
	/**
	 * _id is what the provider's insert returns in the uri, and it is the key the provider matches
	 * on when updating a row.
	 */
	public static final String ID = "_id";
	public static final String QUERY = "query";
	public static final String DATE = "date";

	static final String VIEWED_ITEMS_DB_CREATE = "create table "
			+ TABLE_NAME
			+ "("
			+ ID
			+ " integer primary key autoincrement, "
			+ QUERY
			+ " text, "
			+ CATEGORY_NAME
			+ " text, "
			+ DATE
			+ " LONG,"
			+ CATEGORY_ID
			+ " integer "
			+ ");";

	/**
	 * Any version change drops and recreates the table, so raising this number clears all saved
	 * searches.
	 */
	static final int DB_VERSION = 4;

	public SearchHistoryDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(VIEWED_ITEMS_DB_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
