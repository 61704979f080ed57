/*
 * A NestedScrollView whose requestFocus(direction, rect) always returns false.
 */
package ru.galtavan.mobapp;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class MainFragmentScrollView extends NestedScrollView {
    public MainFragmentScrollView(Context context) {
        super(context);
    }

    public MainFragmentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainFragmentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns without calling super, so this view never accepts focus through this call, and the
     * default step of passing focus on to a descendant is skipped.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }
}
