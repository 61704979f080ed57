/*
 * Lays children out left to right and starts a new line whenever the next child, with its margins,
 * would pass the width inside the padding. Each line is then centred horizontally. onMeasure feeds
 * each visible child's margin box to WrapperRect to add up the line heights. onLayout feeds the
 * same children to LayoutWrapper, which records a rectangle for each child and a leftover width
 * for each line, then places every child shifted by half that leftover. GONE children are skipped
 * in both passes.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import java.util.LinkedList;

@RemoteViews.RemoteView
public class AutoWrapperLayout extends ViewGroup {
    public AutoWrapperLayout(Context context) {
        super(context);
    }

    public AutoWrapperLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width from super.onMeasure, less the padding, is the width used for wrapping.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int childCount = getChildCount();
        WrapperRect wrapperRect = new WrapperRect(width - getPaddingLeft() - getPaddingRight(), height);
        for(int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE)
                continue;

            // Each child is measured against the full parent specs with no used space, as though
            // it were the only child.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            LayoutParams lp = (LayoutParams)child.getLayoutParams();
            wrapperRect.setChild(child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin,
                    child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin);
        }
        // The height is the sum of the line heights plus vertical padding; the width stays as
        // super.onMeasure set it.
        setMeasuredDimension(width, wrapperRect.getHeight() + getPaddingBottom() + getPaddingTop());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int left = getPaddingLeft();
        int right =r-l-getPaddingRight();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        // The constructor takes height first and width second, the reverse of WrapperRect's.
        LayoutWrapper wrapper = new LayoutWrapper(getMeasuredHeight(), getMeasuredWidth());
        for(int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE)
                continue;
            // This first layout call spans the whole content area, and wrapper.onLayout later lays
            // each child out again at its final rectangle.
            child.layout(left, top, right, bottom);
            wrapper.add(child, child.getMeasuredHeight(), child.getMeasuredWidth(), (LayoutParams) child.getLayoutParams());
        }
        wrapper.onLayout();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass, which keeps the margin casts in onMeasure and
        // onLayout valid.
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams{
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private class WrapperRect {
        int lineWidth = 0;
        int currentHeight = 0;
        int maxHeight = 0;
        int containerWidth;
        int containerHeight;

        public WrapperRect(int containerWidth, int containerHeight) {
            this.containerHeight = containerHeight;
            this.containerWidth = containerWidth;
        }

        public void setChild(int height, int width) {
            // A child wider than the container as the first child starts a "new" line while adding
            // 0 to the height, so it ends up alone on that line.
            if(lineWidth + width > containerWidth) {
                currentHeight += maxHeight;
                maxHeight = height;
                lineWidth = width;
            } else {
                lineWidth += width;
                if(maxHeight < height)
                    maxHeight = height;
            }
        }

        public int getHeight() {
            // The last, still open line is counted here because only a wrap adds a line's height
            // to currentHeight.
            return currentHeight + maxHeight;
        }
    }

    /**
     * Works in parent coordinates, so the line width starts at the left padding and the line
     * height starts at the top padding.
     */
    private class LayoutWrapper {
        int lineWidth;
        int currentHeight;
        int maxHeight = 0;
        int containerWidth;
        int containerHeight;
        LinkedList<Line> lines = new LinkedList<>();

        public LayoutWrapper(int containerHeight, int containerWidth) {
            lineWidth = getPaddingLeft();
            currentHeight = getPaddingTop();
            this.containerHeight = containerHeight;
            this.containerWidth = containerWidth;
            lines.add(new Line());
        }

        public void add(View view, int height, int width, LayoutParams lp) {
            int viewWidth = width + lp.leftMargin + lp.rightMargin;
            int viewHeight = height + lp.bottomMargin + lp.topMargin;
            // On wrap, the child starts the new line at the left padding, offset by its own left
            // margin.
            if(lineWidth + viewWidth > containerWidth - getPaddingRight()) {
                currentHeight += maxHeight;
                maxHeight = viewHeight;
                lines.getLast().setOffset(containerWidth - lineWidth);
                lines.add(new Line());
                lines.getLast().layouts.add(new ChildLayout(view,
                        getPaddingLeft() + lp.leftMargin,
                        currentHeight + lp.topMargin,
                        getPaddingLeft() + viewWidth - lp.rightMargin,
                        currentHeight + viewHeight - lp.bottomMargin));
                lineWidth = getPaddingLeft() + viewWidth;
                lines.getLast().setOffset(containerWidth - lineWidth);
            } else {
                lines.getLast().layouts.add(new ChildLayout(view,
                        lineWidth + lp.leftMargin,
                        currentHeight + lp.topMargin,
                        lineWidth + viewWidth - lp.rightMargin,
                        currentHeight + viewHeight - lp.bottomMargin));
                lineWidth += viewWidth;
                if(maxHeight < viewHeight)
                    maxHeight = viewHeight;
                // The offset is updated after every add, so the last line holds a final value when
                // onLayout runs.
                lines.getLast().setOffset(containerWidth - lineWidth);
            }
        }

        /**
         * Must run after every child has been added, since a line's offset is only complete once
         * its last child is in.
         */
        public void onLayout() {
            for(Line line : lines) {
                for(ChildLayout childLayout : line.layouts) {
                    childLayout.onLayout(line.getOffset());
                }
            }
        }

        class ChildLayout {
            private View child;
            private int right;
            private int top;
            private int left;
            private int bottom;

            public ChildLayout(View child, int left, int top, int right, int bottom) {
                this.child = child;
                this.right = right;
                this.top = top;
                this.left = left;
                this.bottom = bottom;
            }

            public void onLayout(int offset) {
                // Only the horizontal position is shifted; top and bottom stay as recorded.
                child.layout(left + offset, top, right + offset, bottom);
            }
        }

        class Line {
            LinkedList<ChildLayout> layouts = new LinkedList<>();
            int offset;

            public int getOffset() {
                return offset;
            }

            // centers the line: half of the free space left after the right padding
            public void setOffset(int offset) {
                this.offset = offset - getPaddingRight();
                this.offset /= 2;
            }
        }
    }
}
