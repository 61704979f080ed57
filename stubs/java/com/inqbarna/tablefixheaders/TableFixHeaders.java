/*
 * Stand-in for TableFixHeaders (com.inqbarna.tablefixheaders.TableFixHeaders), which no registry here
 * serves. A table ViewGroup that lays out every cell of its BaseTableAdapter in a grid of the
 * adapter's column widths and row heights. Row -1 stays at the top and column -1 at the left while
 * the body is dragged in both directions. widths holds the column widths, header column first; the
 * table's measured width is already set when the adapter is asked for them. Cells are rebuilt (reusing
 * views of the same type) when the adapter changes.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;

/**
 * Every cell of the adapter gets a view at each rebuild, and all of them stay laid out while the
 * table scrolls, unlike the library's TableFixHeaders, which keeps views only for the cells on
 * screen and recycles the others; so here a large adapter holds all its views at once.
 */
public class TableFixHeaders extends ViewGroup {

    /** Column widths: [0] the header column (-1), then columns 0.. */
    public int[] widths;
    private int[] heights;

    private BaseTableAdapter mAdapter;
    private boolean mNeedsRebuild = true;
    private final ArrayList<Cell> mCells = new ArrayList<>();
    private final SparseArray<ArrayList<View>> mRecycled = new SparseArray<>();

    private int mOffsetX, mOffsetY;
    private float mLastX, mLastY;
    private boolean mDragging;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mNeedsRebuild = true;
            requestLayout();
            invalidate();
        }
    };

    private static final class Cell {
        final View view;
        final int row, column, type;

        Cell(View view, int row, int column, int type) {
            this.view = view;
            this.row = row;
            this.column = column;
            this.type = type;
        }
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        removeAllViews();
        mCells.clear();
        mRecycled.clear();
        mOffsetX = 0;
        mOffsetY = 0;
        mNeedsRebuild = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (mAdapter == null) {
            setMeasuredDimension(widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize,
                    heightMode == MeasureSpec.UNSPECIFIED ? 0 : heightSize);
            return;
        }
        // Adapters may size columns by the table's width, so it is known before they are asked.
        setMeasuredDimension(widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize,
                heightMode == MeasureSpec.UNSPECIFIED ? 0 : heightSize);
        int columnCount = mAdapter.getColumnCount();
        int rowCount = mAdapter.getRowCount();
        widths = new int[columnCount + 1];
        for (int column = -1; column < columnCount; column++) {
            widths[column + 1] = mAdapter.getWidth(column);
        }
        heights = new int[rowCount + 1];
        for (int row = -1; row < rowCount; row++) {
            heights[row + 1] = mAdapter.getHeight(row);
        }
        int totalWidth = sum(widths, widths.length);
        int totalHeight = sum(heights, heights.length);
        setMeasuredDimension(resolve(totalWidth, widthMode, widthSize), resolve(totalHeight, heightMode, heightSize));
    }

    private static int resolve(int wanted, int mode, int size) {
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        return mode == MeasureSpec.AT_MOST ? Math.min(wanted, size) : wanted;
    }

    private static int sum(int[] sizes, int count) {
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += sizes[i];
        }
        return total;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mAdapter == null || widths == null || heights == null) {
            return;
        }
        if (mNeedsRebuild || changed) {
            rebuild();
        }
        clampOffsets();
        positionCells();
    }

    /** Makes a cell for every row and column; headers are added last so they are drawn over the body. */
    private void rebuild() {
        for (Cell cell : mCells) {
            ArrayList<View> views = mRecycled.get(cell.type);
            if (views == null) {
                views = new ArrayList<>();
                mRecycled.put(cell.type, views);
            }
            views.add(cell.view);
        }
        removeAllViewsInLayout();
        mCells.clear();
        int rowCount = heights.length - 1;
        int columnCount = widths.length - 1;
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                addCell(row, column);
            }
        }
        for (int column = 0; column < columnCount; column++) {
            addCell(-1, column);
        }
        for (int row = 0; row < rowCount; row++) {
            addCell(row, -1);
        }
        addCell(-1, -1);
        mNeedsRebuild = false;
    }

    private void addCell(int row, int column) {
        int type = mAdapter.getItemViewType(row, column);
        ArrayList<View> views = mRecycled.get(type);
        View convertView = views == null || views.isEmpty() ? null : views.remove(views.size() - 1);
        View view = mAdapter.getView(row, column, convertView, this);
        LayoutParams params = view.getLayoutParams();
        addViewInLayout(view, -1, params != null ? params : generateDefaultLayoutParams(), true);
        view.measure(MeasureSpec.makeMeasureSpec(widths[column + 1], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heights[row + 1], MeasureSpec.EXACTLY));
        mCells.add(new Cell(view, row, column, type));
    }

    private void positionCells() {
        for (Cell cell : mCells) {
            int left = cell.column == -1 ? 0 : sum(widths, cell.column + 1) - mOffsetX;
            int top = cell.row == -1 ? 0 : sum(heights, cell.row + 1) - mOffsetY;
            cell.view.layout(left, top, left + widths[cell.column + 1], top + heights[cell.row + 1]);
        }
    }

    private void clampOffsets() {
        mOffsetX = Math.max(0, Math.min(mOffsetX, sum(widths, widths.length) - getWidth()));
        mOffsetY = Math.max(0, Math.min(mOffsetY, sum(heights, heights.length) - getHeight()));
    }

    private void moveBy(float dx, float dy) {
        if (widths == null || heights == null) {
            return;
        }
        mOffsetX += Math.round(dx);
        mOffsetY += Math.round(dy);
        clampOffsets();
        positionCells();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mLastX) > mTouchSlop || Math.abs(event.getY() - mLastY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && (Math.abs(event.getX() - mLastX) > mTouchSlop || Math.abs(event.getY() - mLastY) > mTouchSlop)) {
                    mDragging = true;
                }
                if (mDragging) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    moveBy(mLastX - event.getX(), mLastY - event.getY());
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger stops the table where it is, whereas the library's
                // TableFixHeaders goes on scrolling with a fling.
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
