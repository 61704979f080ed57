/*
 * Subclasses ScrollView to pass each scroll change to at most one listener. setScrollViewListener
 * stores that listener, and a later call replaces it. onScrollChanged forwards both the new and
 * the old offsets.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to one listener.
 */
public class GaltavanObservableScrollView extends ScrollView {

    public interface ScrollViewListener {
        /**
         * x and y are the new scroll offsets and oldx and oldy the previous ones, in pixels, so
         * the listener can compute the scroll delta.
         */
        void onScrollChanged(GaltavanObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener mScrollViewListener;

    public GaltavanObservableScrollView(Context context) {
        super(context);
    }

    public GaltavanObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GaltavanObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null listener stops the reports.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass handling runs before the listener is told.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
