package ru.galtavan.mobapp.view.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import ru.galtavan.mobapp.R;

/**
 * Radio button drawn in code: a ring, with a dot inside when checked. A change of the checked
 * state animates the dot growing or shrinking unless animation is off or the view is in the
 * layout editor.
 */
public class RadioButtonDrawable extends Drawable implements Animatable {

    private static final int ANIMATION_DURATION = 200;
    private static final int FRAME_DELAY = 16;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int mSize;
    private final float mRadius;
    private final float mInnerRadius;
    private final float mStrokeSize;
    private final int mCheckedColor;
    private final int mUncheckedColor;

    private int mAlpha = 255;
    private boolean mChecked;
    private boolean mAnimEnable = true;
    private boolean mInEditMode;
    private boolean mRunning;
    private long mStartTime;
    /**
     * 0 at the start of a state change, 1 when the new state is fully drawn.
     */
    private float mProgress = 1f;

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

    private RadioButtonDrawable(int size, float radius, float innerRadius, float strokeSize,
                                int checkedColor, int uncheckedColor) {
        mSize = size;
        mRadius = radius;
        mInnerRadius = innerRadius;
        mStrokeSize = strokeSize;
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

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        // Dot share: grows to 1 while checking, shrinks to 0 while unchecking.
        float dot = mChecked ? mProgress : 1f - mProgress;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeSize);
        setPaintColor(mChecked ? mCheckedColor : mUncheckedColor);
        canvas.drawCircle(cx, cy, mRadius - mStrokeSize / 2f, mPaint);

        if (dot > 0f) {
            mPaint.setStyle(Paint.Style.FILL);
            setPaintColor(mCheckedColor);
            canvas.drawCircle(cx, cy, mInnerRadius * dot, mPaint);
        }
    }

    private void setPaintColor(int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(Math.round(Color.alpha(color) * mAlpha / 255f));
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
    public static class Builder {
        private final Context mContext;
        private final ColorStateList mTint;

        public Builder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            mContext = context;
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.buttonTint},
                    defStyleAttr, defStyleRes);
            mTint = a.getColorStateList(0);
            a.recycle();
        }

        public RadioButtonDrawable build() {
            float density = mContext.getResources().getDisplayMetrics().density;
            int checked = mTint != null
                    ? mTint.getColorForState(new int[]{android.R.attr.state_checked}, mTint.getDefaultColor())
                    : CheckBoxDrawable.themeColor(mContext, R.attr.colorAccent, Color.DKGRAY);
            int unchecked = mTint != null ? mTint.getDefaultColor()
                    : CheckBoxDrawable.themeColor(mContext, R.attr.colorControlNormal, Color.GRAY);
            return new RadioButtonDrawable(Math.round(32 * density), 10 * density, 5 * density,
                    2 * density, checked, unchecked);
        }
    }
}
