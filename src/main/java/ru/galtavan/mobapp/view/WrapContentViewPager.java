package ru.galtavan.mobapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height, unless fixed by its parent, wraps the page being shown. A plain
 * ViewPager inside a scroll view gets no height; this one takes the current page's height and
 * changes it when reMeasureCurrentPage is called for a newly selected page.
 */
public class WrapContentViewPager extends ViewPager {

    private static final int NO_PAGE = -1;

    private int mMeasuredPage = NO_PAGE;
    /**
     * Set when the page on screen had not been laid out yet, so it could not be told apart and the
     * tallest page was used instead; the next layout then measures again, once.
     */
    private boolean mPagePositionsUnknown;
    private boolean mRemeasuredAfterLayout;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the pager take the height of the page at position.
     */
    public void reMeasureCurrentPage(int position) {
        mMeasuredPage = position;
        mRemeasuredAfterLayout = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The first pass creates the pages for the current position and gives the width.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            View page = findPage(mMeasuredPage == NO_PAGE ? getCurrentItem() : mMeasuredPage, pageWidth);
            int height = 0;
            if (page != null) {
                page.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = page.getMeasuredHeight();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPagePositionsUnknown) {
            mPagePositionsUnknown = false;
            mRemeasuredAfterLayout = true;
            // Page positions are known now, so the page on screen can be measured.
            post(this::requestLayout);
        }
    }

    /**
     * ViewPager places page n at n page widths (plus page margins) from the left padding, so a laid
     * out page's position follows from its left edge. A page not laid out yet cannot be placed; then
     * the tallest page is returned and, once per change of page, the next layout measures again.
     */
    private View findPage(int position, int pageWidth) {
        View tallest = null;
        int tallestHeight = -1;
        int step = pageWidth + getPageMargin();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || ((LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            boolean laidOut = child.getLeft() != 0 || child.getRight() != 0;
            if (laidOut && step > 0
                    && Math.round((child.getLeft() - getPaddingLeft()) / (float) step) == position) {
                mRemeasuredAfterLayout = false;
                return child;
            }
            child.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (child.getMeasuredHeight() > tallestHeight) {
                tallestHeight = child.getMeasuredHeight();
                tallest = child;
            }
        }
        if (tallest != null && !mRemeasuredAfterLayout) {
            mPagePositionsUnknown = true;
        }
        return tallest;
    }
}
