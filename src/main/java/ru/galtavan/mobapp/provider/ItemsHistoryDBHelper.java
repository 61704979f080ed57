/*
 * Opens the HISTORY_MANAGER SQLite database, which has one ITEMS table of viewed items. Each row
 * holds a remote item id plus its category name and id.
 */
package ru.galtavan.mobapp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ItemsHistoryDBHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "ITEMS";
	public static final String DB_NAME = "HISTORY_MANAGER";
	public static final String REMOTE_ID = "r_id";
	public static final String ID = "_id";
	public static final String CATEGORY_NAME = "categoryName";
	public static final String CATEGORY_ID = "categoryID";	

	/**
	 * The autoincrement _id grows with each insert, so ItemsHistoryManager treats the smallest _id
	 * as the oldest entry and the largest as the newest.
	 */
	static final String VIEWED_ITEMS_DB_CREATE = "create table "+ TABLE_NAME +"(" + 
	    ID +" integer primary key autoincrement, " +
    	REMOTE_ID + " integer, " +
    	CATEGORY_NAME + " string, " +
    	CATEGORY_ID + " integer " +
	");";

	static final int DB_VERSION = 2;
	
	public ItemsHistoryDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(VIEWED_ITEMS_DB_CREATE);
	}

	/**
	 * Any version change drops the table and recreates it empty, so stored history is lost on
	 * upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		onCreate(db);
	}
}
