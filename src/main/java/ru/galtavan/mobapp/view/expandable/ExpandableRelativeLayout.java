package ru.galtavan.mobapp.view.expandable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that opens to the height its content needs and closes to a height of 0; the
 * content is clipped while the height changes. It starts open.
 */
public class ExpandableRelativeLayout extends RelativeLayout implements ExpandableLayout {

    private static final long DEFAULT_DURATION = 300;

    private ExpandableLayoutListener mListener;
    private boolean mExpanded = true;
    private ValueAnimator mAnimator;
    /**
     * Height shown while an animation runs.
     */
    private int mAnimatedHeight;
    /**
     * Height of the content, from the last measure.
     */
    private int mContentHeight;

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setListener(ExpandableLayoutListener listener) {
        mListener = listener;
    }

    @Override
    public void expand() {
        expand(DEFAULT_DURATION, null);
    }

    @Override
    public void collapse() {
        collapse(DEFAULT_DURATION, null);
    }

    /**
     * Closes an open layout and opens a closed one, with the default animation.
     */
    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    @Override
    public void expand(long duration, TimeInterpolator interpolator) {
        move(true, duration, interpolator);
    }

    @Override
    public void collapse(long duration, TimeInterpolator interpolator) {
        move(false, duration, interpolator);
    }

    /**
     * A request for the state the layout is already in, or heading to, does nothing. A request
     * against a running animation reverses it from the current height.
     */
    private void move(final boolean expand, long duration, TimeInterpolator interpolator) {
        boolean animating = mAnimator != null && mAnimator.isRunning();
        if (expand == mExpanded) {
            return;
        }
        int from = animating ? mAnimatedHeight : getHeight();
        if (animating) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = null;
        mExpanded = expand;
        int to = expand ? measureContentHeight() : 0;

        if (mListener != null) {
            mListener.onAnimationStart();
            if (expand) {
                mListener.onPreOpen(to, to - from);
            } else {
                mListener.onPreClose();
            }
        }

        if (duration <= 0 || getWidth() == 0) {
            requestLayout();
            notifyEnd();
            return;
        }

        mAnimatedHeight = from;
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(interpolator != null ? interpolator : new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mAnimatedHeight = (Integer) animation.getAnimatedValue();
            requestLayout();
            if (mListener != null) {
                int full = mContentHeight > 0 ? mContentHeight : 1;
                mListener.updateAnimation(Math.min(100, Math.round(mAnimatedHeight * 100f / full)));
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                requestLayout();
                notifyEnd();
            }
        });
        mAnimator.start();
    }

    private void notifyEnd() {
        if (mListener == null) {
            return;
        }
        mListener.onAnimationEnd();
        if (mExpanded) {
            mListener.onOpened();
        } else {
            mListener.onClosed();
        }
    }

    /**
     * Measures the content at the current width with no height limit.
     */
    private int measureContentHeight() {
        if (getWidth() > 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mContentHeight = getMeasuredHeight();
            // Puts back this view's own size until the next layout pass.
            setMeasuredDimension(getWidth(), getHeight());
        }
        return mContentHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mContentHeight = getMeasuredHeight();
        int height;
        if (mAnimator != null) {
            height = mAnimatedHeight;
        } else {
            height = mExpanded ? mContentHeight : 0;
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
