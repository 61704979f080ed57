/*
 * Content provider over SearchHistoryDBHelper's table that answers only the suggestions path under
 * its authority. insert keeps one row per pair of query and category id, either updating a match
 * or adding a row. query returns all rows sorted as asked, and delete clears the table. update and
 * getType do nothing.
 */
package ru.galtavan.mobapp.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SearchHistoryProvider extends ContentProvider {
	public static final String AUTHORITY = "ru.galtavan.mobapp.search.db";
	public static final String PATH = "suggestions";
	public static final int SUGGESTIONS = 1;
	private static final UriMatcher mUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		mUriMatcher.addURI(AUTHORITY, PATH, SUGGESTIONS);
	}

	SQLiteOpenHelper mDBHelper;

	@Override
	public boolean onCreate() {
		mDBHelper = new SearchHistoryDBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Unmatched uris give null. Projection and selection are ignored, and only sortOrder is
		// passed on.
		if (mUriMatcher.match(uri) != SUGGESTIONS)
			return null;
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db.query(SearchHistoryDBHelper.TABLE_NAME, null, null, null, null,
				null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (mUriMatcher.match(uri) != SUGGESTIONS)
			return null;
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Matches on the stored encoded query and category id, so a second "tv" search in category
		// 5 finds the first row.
		Cursor cursor = db.query(SearchHistoryDBHelper.TABLE_NAME, null, "query = ? and "
				+ SearchHistoryDBHelper.CATEGORY_ID + " = ?",
				new String[]{String.valueOf(values.get(SearchHistoryDBHelper.QUERY)),
						String.valueOf(values.get(SearchHistoryDBHelper.CATEGORY_ID))}, null, null, null);

		int id;
		// On a match the row is overwritten with the new values, which refreshes its date, and its
		// existing id is returned.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex(SearchHistoryDBHelper.ID));
			db.update(SearchHistoryDBHelper.TABLE_NAME, values, "_id = " + id, null);
		} else {
			id = (int) db.insert(SearchHistoryDBHelper.TABLE_NAME, null, values);
		}
		cursor.close();


		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Removes every row whatever the uri or selection.
		return db.delete(SearchHistoryDBHelper.TABLE_NAME, null, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
