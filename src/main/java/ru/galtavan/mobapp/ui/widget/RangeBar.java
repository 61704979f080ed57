/*
 * Wraps a third-party range bar and two text labels into one vertical view whose ticks map
 * one-to-one onto a list of strings. While a thumb moves, the labels show the strings at the thumb
 * indices; the listener hears of an index pair only when the finger lifts and the pair differs
 * from the stored one. setData must run before any thumb moves.
 */
package ru.galtavan.mobapp.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.galtavan.mobapp.R;

public class RangeBar extends LinearLayout {
    private static final int DEFAULT_TICK_COUNT = 10;

    private TextView mFromTextView;
    private TextView mToTextView;
    private com.edmodo.rangebar.RangeBar mRangeBar;

    /**
     * Tick labels: after setData the tick count equals its size, so each thumb index reads this
     * list directly.
     */
    private List<String> mData;

    /**
     * Stored baseline indices; a release compares the bar's current indices against these.
     */
    private int mLeftIndex;
    private int mRightIndex;

    private OnRangeChangeListener mListener;

    /**
     * Only the two-argument constructor inflates the layout; this one and the three-argument one
     * leave the child views null.
     */
    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_range_bar, this, true);

        initLabels();
        initRangeBar();
    }

    private void initLabels() {
        mFromTextView = (TextView) findViewById(R.id.from_text);
        mToTextView = (TextView) findViewById(R.id.to_text);
    }

    private void initRangeBar() {
        mRangeBar = (com.edmodo.rangebar.RangeBar) findViewById(R.id.range_bar);
        mRangeBar.setTickCount(DEFAULT_TICK_COUNT);
        mLeftIndex = mRangeBar.getLeftIndex();
        mRightIndex = mRangeBar.getRightIndex();
        // Notify the listener only once the thumb is released and the range actually changed
        mRangeBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mRangeBar.getLeftIndex() != mLeftIndex || mRangeBar.getRightIndex() != mRightIndex) {
                        mLeftIndex = mRangeBar.getLeftIndex();
                        mRightIndex = mRangeBar.getRightIndex();
                        if (mListener != null) {
                            mListener.onRangeChanged(mLeftIndex, mRightIndex);
                        }
                    }
                }
                // Returning false leaves the event to the inner bar so its thumbs still move.
                return false;
            }
        });
        mRangeBar.setOnRangeBarChangeListener(new com.edmodo.rangebar.RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(com.edmodo.rangebar.RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // Labels update during dragging, unlike the listener, which waits for release.
                mFromTextView.setText(mData.get(leftThumbIndex));
                mToTextView.setText(mData.get(rightThumbIndex));
            }
        });
    }

    @TargetApi(11)
    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(List<String> data) {
        mData = data;
        // For example, five strings give ticks 0 to 4; an empty list fails at get(0) below.
        mRangeBar.setTickCount(mData.size());
        // Resynced so the next release compares against the new tick layout.
        mLeftIndex = mRangeBar.getLeftIndex();
        mRightIndex = mRangeBar.getRightIndex();
        mFromTextView.setText(mData.get(0));
        mToTextView.setText(mData.get(mData.size() - 1));
    }

    public void setOnRangeBarChangeListener(OnRangeChangeListener listener) {
        mListener = listener;
    }

    public void setIndices(int from, int to) {
        // The stored baseline is not touched here, so the next release compares against the
        // earlier indices.
        mRangeBar.setThumbIndices(from, to);
    }

    public static interface OnRangeChangeListener {
        public void onRangeChanged(int startMarketIndex, int endMarketIndex);
    }
}
