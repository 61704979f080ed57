/*
 * Keeps a capped list of recently viewed items in the ITEMS table, with one row per remote item
 * id. The single instance comes from getInstance and caches the row count in mCount. That count is
 * read once at construction and then adjusted by add and clearHistory. add writes on an RxJava io
 * thread and reports to the current listener on the main thread, and getHistory reads the rows
 * newest first.
 */
package ru.galtavan.mobapp.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.galtavan.mobapp.model.Item;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ItemsHistoryManager {

	ItemsHistoryDBHelper mDBHelper;
	private static final int MAX_HISTORY_SIZE = 20;
	HistoryAddListener mListener;

	public synchronized void clearHistory() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.delete(ItemsHistoryDBHelper.TABLE_NAME, null, null);
		mCount = 0;
	}


	public interface HistoryAddListener {
		public void OnHistoryAdd();
	}

	private ItemsHistoryManager(Context context) {
		mDBHelper = new ItemsHistoryDBHelper(context);
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db.query(ItemsHistoryDBHelper.TABLE_NAME, null,
				null, null, null, null, null);
		mCount = c.getCount();
		c.close();
	}

	private static ItemsHistoryManager mInstance;
	private static Object mInstanceLock = new Object();

	/**
	 * The first caller's Context is kept for the database helper, and later calls get the same
	 * instance whatever Context they pass.
	 */
	public static ItemsHistoryManager getInstance(Context context) {
		synchronized (mInstanceLock) {
			if (mInstance == null)
				mInstance = new ItemsHistoryManager(context);
			return mInstance;
		}
	}

	int mCount;

	public void add(final Item item) {
		Observable.create(new Observable.OnSubscribe<HistoryAddListener>() {
			@Override
			public void call(Subscriber<? super HistoryAddListener> subscriber) {
				ContentValues values = new ContentValues();
				values.put(ItemsHistoryDBHelper.REMOTE_ID, item.getId());
				values.put(ItemsHistoryDBHelper.CATEGORY_NAME,
						item.getCategoryName());
				values.put(ItemsHistoryDBHelper.CATEGORY_ID, item.getCategoryId());
				// Locking on the manager serialises the check, delete, insert and trim against
				// clearHistory, so mCount stays in step with the table.
				synchronized (ItemsHistoryManager.this) {
				SQLiteDatabase db = mDBHelper.getWritableDatabase();
				Cursor c = db.query(ItemsHistoryDBHelper.TABLE_NAME, null,
						"r_id=" + item.getId(), null, null, null, null);
				// A row already holding this item is deleted, so the new insert gets a higher _id.
				// This moves the item to the newest position without duplicating it.
				if (c.getCount() != 0) {
					c.moveToFirst();
					db.delete(ItemsHistoryDBHelper.TABLE_NAME, "_id="
							+ c.getLong(c
									.getColumnIndex(ItemsHistoryDBHelper.ID)),
							null);
					mCount--;
				}
				c.close();
				long resp = db.insert(ItemsHistoryDBHelper.TABLE_NAME, null,
						values);
				if (resp != -1) {
					mCount++;
				}
				// Trimming removes one oldest row. With 20 rows, adding a new item makes mCount
				// 21, then the lowest _id is deleted and the count returns to 20. Re-adding a
				// stored item deletes and then inserts, so the count stays at 20.
				if (mCount > MAX_HISTORY_SIZE) {
					c = db.query(ItemsHistoryDBHelper.TABLE_NAME, null, null,
							null, null, null, "_id ASC", "1");
					c.moveToFirst();
					db.delete(
							ItemsHistoryDBHelper.TABLE_NAME,
							"_id="
									+ c.getInt(c
											.getColumnIndex(ItemsHistoryDBHelper.ID)),
							null);
					c.close();
					mCount--;
				}
				}
				// mListener is read at this point, so the listener that receives OnHistoryAdd is
				// whichever one was set when the write finished.
				subscriber.onNext(mListener);
				subscriber.onCompleted();
			}

		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
		.subscribe(listener -> {
			if (listener != null) {
				listener.OnHistoryAdd();
			}
		});
	}

	public int getCount() {
		return mCount;
	}

	public Item[] getHistory() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// Returns at most 50 rows, highest _id first. The category id is read as an int and turned
		// into a string for Item.
		Cursor c = db.query(ItemsHistoryDBHelper.TABLE_NAME, null, null, null,
				null, null, "_id DESC", "50");
		c.moveToFirst();
		Item[] items = new Item[c.getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new Item();
			items[i].setId(c.getInt(c
					.getColumnIndex(ItemsHistoryDBHelper.REMOTE_ID)));
			items[i].setCategoryName(c.getString(c
					.getColumnIndex(ItemsHistoryDBHelper.CATEGORY_NAME)));
			items[i].setCategoryId(""
					+ c.getInt(c
							.getColumnIndex(ItemsHistoryDBHelper.CATEGORY_ID)));
			c.moveToNext();
		}
		c.close();
		return items;
	}

	public void setListener(HistoryAddListener listener) {
		this.mListener = listener;
	}

	public void removeListener() {
		this.mListener = null;
	}

}
