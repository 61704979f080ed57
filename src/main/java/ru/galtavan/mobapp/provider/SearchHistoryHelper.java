/*
 * Records, lists and clears search queries through a content resolver at the uri given by getUri.
 * Subclasses such as SearchDiscountHelper override getUri to target another provider.
 */
package ru.galtavan.mobapp.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchHistoryHelper {

	protected final Context mContext;
	/**
	 * Uses the same authority and path that SearchHistoryProvider declares.
	 */
	private static final Uri uri =Uri.parse("content://" + ItemSearchSuggestionsProvider.AUTHORITY + "/suggestions");

	public SearchHistoryHelper(Context context) {
		mContext = context;
	}

	protected Uri getUri() {
		return uri;
	}

	public void add(String query) {
		// Plain queries are stored with no category name and a category id of 0.
		add(query, null, 0);
	}

	public void add(final String query, final String categoryName,
			final int categoryId) {
		new Thread("SaveQuery") {
			public void run() {
				super.run();
				long date = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				try {
					// The query is stored in encoded form, so "red shoes" becomes "red+shoes".
					// UTF-8 is a required charset on every Java platform, so the catch does not
					// run in practice.
					values.put(SearchHistoryDBHelper.QUERY,
							URLEncoder.encode(query, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				values.put(SearchHistoryDBHelper.CATEGORY_NAME, categoryName);
				values.put(SearchHistoryDBHelper.CATEGORY_ID, categoryId);
				values.put(SearchHistoryDBHelper.DATE, date);
				mContext.getContentResolver().insert(getUri(), values);
			};
		}.run();
	}

	public Cursor getAll() {
		// Returns rows newest first, by the date set in add.
		return mContext.getContentResolver().query(getUri(), null, null, null,
				SearchHistoryDBHelper.DATE + " DESC");
	}

	public void clear() {
		new Thread("ClearHistory") {
			public void run() {
				super.run();
				mContext.getContentResolver().delete(getUri(), null, null);
			};
		}.run();
	}
}
