package ru.galtavan.mobapp.view.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;

import ru.galtavan.mobapp.R;

/**
 * Shared part of the compound button drawables drawn in code: the checked state read from the view
 * state, the animation of a state change (unless animation is off or the view is in the layout
 * editor), the alpha, and the colours taken from android:buttonTint or the theme.
 */
abstract class CheckableDrawable extends Drawable implements Animatable {

    private static final int ANIMATION_DURATION = 200;
    private static final int FRAME_DELAY = 16;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int mSize;
    protected final int mCheckedColor;
    protected final int mUncheckedColor;

    private int mAlpha = 255;
    protected boolean mChecked;
    private boolean mAnimEnable = true;
    private boolean mInEditMode;
    private boolean mRunning;
    private long mStartTime;
    /**
     * 0 at the start of a state change, 1 when the new state is fully drawn.
     */
    protected float mProgress = 1f;

    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            mProgress = Math.min(1f, (now - mStartTime) / (float) ANIMATION_DURATION);
            if (mProgress >= 1f) {
                stop();
            } else {
                scheduleSelf(mUpdater, now + FRAME_DELAY);
            }
            invalidateSelf();
        }
    };

    CheckableDrawable(int size, int checkedColor, int uncheckedColor) {
        mSize = size;
        mCheckedColor = checkedColor;
        mUncheckedColor = uncheckedColor;
    }

    public void setAnimEnable(boolean animEnable) {
        mAnimEnable = animEnable;
    }

    public void setInEditMode(boolean inEditMode) {
        mInEditMode = inEditMode;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean checked = false;
        for (int s : state) {
            if (s == android.R.attr.state_checked) {
                checked = true;
                break;
            }
        }
        if (checked == mChecked) {
            return false;
        }
        mChecked = checked;
        if (mAnimEnable && !mInEditMode) {
            start();
        } else {
            stop();
            mProgress = 1f;
        }
        invalidateSelf();
        return true;
    }

    /**
     * Sets the paint to the colour, its alpha scaled by share and by the drawable's alpha.
     */
    protected void setPaintColor(int color, float share) {
        mPaint.setColor(color);
        mPaint.setAlpha(Math.round(Color.alpha(color) * share * mAlpha / 255f));
    }

    @Override
    public void start() {
        mStartTime = SystemClock.uptimeMillis();
        mProgress = 0f;
        mRunning = true;
        scheduleSelf(mUpdater, mStartTime + FRAME_DELAY);
    }

    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(mUpdater);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Takes the colours from android:buttonTint of the view (checked and default state) when it is
     * set, otherwise from the theme's colorAccent and colorControlNormal.
     */
    abstract static class TintBuilder {
        private final Context mContext;
        private final ColorStateList mTint;

        TintBuilder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            mContext = context;
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.buttonTint},
                    defStyleAttr, defStyleRes);
            mTint = a.getColorStateList(0);
            a.recycle();
        }

        float density() {
            return mContext.getResources().getDisplayMetrics().density;
        }

        int checkedColor() {
            return mTint != null
                    ? mTint.getColorForState(new int[]{android.R.attr.state_checked}, mTint.getDefaultColor())
                    : themeColor(mContext, R.attr.colorAccent, Color.DKGRAY);
        }

        int uncheckedColor() {
            return mTint != null ? mTint.getDefaultColor()
                    : themeColor(mContext, R.attr.colorControlNormal, Color.GRAY);
        }
    }

    /**
     * Resolves a colour attribute of the theme, which may be a colour or a colour state list.
     */
    static int themeColor(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            ColorStateList list = context.getResources().getColorStateList(value.resourceId);
            if (list != null) {
                return list.getDefaultColor();
            }
        }
        return fallback;
    }
}
