/*
 * Platform list view that reports an IndexOutOfBoundsException during touch handling as an
 * unconsumed event. The attribute constructor adds an empty view as both header and footer, and
 * that view is removed again when the list is attached to a window.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.galtavan.mobapp.util.Logger;

public class ListView extends android.widget.ListView {
    /**
     * Created only in the two-argument constructor; the other constructors leave it null.
     */
    private View mStub;
    public ListView(Context context) {
        super(context);
        Logger.logD("ListView", "ListView(Context context)");
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.logD("ListView", "ListView(Context context, AttributeSet attrs)");
        mStub = new View(context);
        // Any adapter set while these stubs are present is wrapped by the list in its header-view
        // wrapper.
        addFooterView(mStub);
        addHeaderView(mStub);
    }

    public ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Logger.logD("ListView", "ListView(Context context, AttributeSet attrs, int defStyle)");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Remove the stub header and footer added in the constructor.
        removeFooterView(mStub);
        // Runs on every attach; after the first, the stub is no longer a header or footer, so
        // later removals find nothing to remove.
        removeHeaderView(mStub);
    }

    @Override
    public int getHeaderViewsCount() {
        return super.getHeaderViewsCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // An IndexOutOfBoundsException from the base handling returns false instead of
            // propagating.
            return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }
}
