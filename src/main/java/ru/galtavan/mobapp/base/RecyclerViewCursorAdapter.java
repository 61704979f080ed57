package ru.galtavan.mobapp.base;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over the rows of a Cursor, which may be null (no rows). Subclasses bind a
 * holder to the cursor already moved to the row. The adapter refreshes when the cursor's data
 * changes and shows no rows once the cursor is invalidated.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;
    private boolean mDataValid;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
            notifyDataSetChanged();
        }
    };

    public RecyclerViewCursorAdapter(Cursor cursor) {
        mCursor = cursor;
        mDataValid = cursor != null;
        if (cursor != null) {
            cursor.registerDataSetObserver(mObserver);
        }
    }

    protected abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!mDataValid) {
            throw new IllegalStateException("Binding a row while the cursor is not valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("Cannot move the cursor to row " + position);
        }
        onBindViewHolder(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mDataValid && mCursor != null ? mCursor.getCount() : 0;
    }

    /**
     * Puts in a new cursor and returns the old one, which is not closed; the same cursor again
     * returns null and changes nothing.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null) {
            oldCursor.unregisterDataSetObserver(mObserver);
        }
        mCursor = newCursor;
        mDataValid = newCursor != null;
        if (newCursor != null) {
            newCursor.registerDataSetObserver(mObserver);
        }
        notifyDataSetChanged();
        return oldCursor;
    }
}
