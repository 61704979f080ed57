/*
 * Stand-in for TableFixHeaders (com.inqbarna.tablefixheaders.adapters.BaseTableAdapter), which no
 * registry here serves. The adapter of a TableFixHeaders: rows 0..getRowCount()-1 and columns
 * 0..getColumnCount()-1, with row -1 the fixed header row and column -1 the fixed header column;
 * sizes are in pixels. notifyDataSetChanged makes the tables that show it rebuild their cells.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTableAdapter {
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /** The cell view; convertView is an earlier cell of the same view type to reuse, or null. */
    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
