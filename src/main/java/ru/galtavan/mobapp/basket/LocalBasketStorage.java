/*
 * Stores basket rows of item id and amount in the "basket" SQLite table reached through UDatabase.
 * selectAll reads every row, insert adds one row, the two delete methods remove rows by item id,
 * and clear empties the table. Each SQLiteException is rethrown as DatabaseException.
 */
package ru.galtavan.mobapp.basket;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import java.util.ArrayList;

import ru.galtavan.mobapp.UDatabase;
import ru.galtavan.mobapp.error.DatabaseException;

public class LocalBasketStorage
{
	private UDatabase mDatabase;

	public LocalBasketStorage(UDatabase database)
	{
		super();
		mDatabase = database;
	}
	
	/**
	 * Returns (item_id, item_amount) pairs newest first, ordered by _id descending; an empty table
	 * gives an empty list.
	 */
	public ArrayList< Pair<Integer, Integer> > selectAll() throws DatabaseException
	{
		SQLiteDatabase db;
		Cursor cursor;
		
		try 
		{
			db = mDatabase.getReadableDatabase();
			String[] columns = {"item_id", "item_amount"};
	
			cursor = db.query("basket", columns, null, null, null, null, "_id DESC");
	
			// On an empty cursor moveToFirst leaves it after the last row, so the loop does not
			// run.
			cursor.moveToFirst();
			
			ArrayList< Pair<Integer, Integer> > basket_rows = new ArrayList< Pair<Integer, Integer> >(cursor.getCount());
			
			int item_id_index = cursor.getColumnIndexOrThrow("item_id");
			int item_amount_index = cursor.getColumnIndexOrThrow("item_amount");
			
			while (!cursor.isAfterLast()) 
			{
				basket_rows.add(new Pair<Integer, Integer>(cursor.getInt(item_id_index), cursor.getInt(item_amount_index)));
				cursor.moveToNext();
			}
			
			cursor.close();
			
			return basket_rows;
		}
		catch (SQLiteException e)
		{
			throw new DatabaseException(e);
		}

	}
	
	public long insert(int item_id, int item_amount) throws DatabaseException
	{
		SQLiteDatabase db = null;
		
		try 
		{
			ContentValues values = new ContentValues();
			values.put("item_id", item_id);
			values.put("item_amount", item_amount);
		
			db = mDatabase.getWritableDatabase();
			// Each call adds a new row rather than changing one; the return value is the new row
			// id from SQLiteDatabase.insert, which is -1 when the insert fails.
			return db.insert("basket", "null", values);
		}
		catch (SQLiteException e)
		{
			throw new DatabaseException(e);
		}
	}
	
	public boolean delete(int item_id) throws DatabaseException
	{
		SQLiteDatabase db;
		
		try 
		{
			db = mDatabase.getWritableDatabase();
			String whereClause = "item_id=?";
			String[] whereArgs = {String.valueOf(item_id)}; 
			
			int affectedRows = db.delete("basket", whereClause, whereArgs);
			// True only when at least one row had this item id.
			return affectedRows > 0;
		}
		catch (SQLiteException e)
		{
			throw new DatabaseException(e);
		}
	}
	
	public boolean delete(int[] itemIdList) throws DatabaseException
	{
		try
		{
			String[] values = new String[itemIdList.length];
			
			SQLiteDatabase db = mDatabase.getWritableDatabase();
            db.beginTransaction();
            try
            {
                // One placeholder is added per id, so ids {5, 7} give "DELETE FROM basket WHERE
                // item_id IN (?,?)" with values {"5", "7"}.
                StringBuilder sb = new StringBuilder("DELETE FROM basket WHERE item_id IN (");
                for (int i = 0; i < itemIdList.length; i ++)
                {
                    sb.append("?");
                    if (i < itemIdList.length - 1)
                        sb.append(",");
                    values[i] = String.valueOf(itemIdList[i]);
                }
                sb.append(")");
                db.execSQL(sb.toString(), values);
                // endTransaction in the finally block commits only if this line was reached; if
                // execSQL throws, the delete is rolled back.
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            // Returns true whenever the statement runs, however many rows it removed.
            return true;
		}
		catch (SQLiteException e)
		{
			throw new DatabaseException(e);
		}
	}

	/**
	 * Удаляем все записи из локальной корзины
	 */
	public void clear() throws DatabaseException {
		try {
			mDatabase.getWritableDatabase().delete("basket", null, null);//"Удаляем все возможные значения"
		} catch (SQLiteException e) {
			throw new DatabaseException(e);
		}
	}
}
