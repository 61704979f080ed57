package ru.galtavan.mobapp.fragment.bookmarks;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * Scrolls the bookmarks screen (groups and goods) as one page, passing nested scrolls on to the
 * enclosing layout so the floating button can hide. It keeps the position the user scrolled to
 * when a list inside refills and a row takes focus, instead of jumping to that row.
 */
public class BookmarksScrollView extends NestedScrollView {

    public BookmarksScrollView(Context context) {
        super(context);
    }

    public BookmarksScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarksScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
