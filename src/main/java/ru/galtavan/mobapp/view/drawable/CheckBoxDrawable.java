package ru.galtavan.mobapp.view.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;

import ru.galtavan.mobapp.R;

/**
 * Check box button drawn in code: an outlined rounded square when unchecked, a filled square with a
 * white tick when checked. A change of the checked state animates (the fill fades, the tick is
 * drawn stroke by stroke) unless animation is off or the view is in the layout editor.
 */
public class CheckBoxDrawable extends Drawable implements Animatable {

    private static final int ANIMATION_DURATION = 200;
    private static final int FRAME_DELAY = 16;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBoxRect = new RectF();
    private final RectF mOutlineRect = new RectF();
    private final Path mTickPath = new Path();
    private final Path mTickSegment = new Path();
    private final PathMeasure mTickMeasure = new PathMeasure();

    private final int mSize;
    private final int mBoxSize;
    private final float mStrokeSize;
    private final float mCornerRadius;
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

    private CheckBoxDrawable(int size, int boxSize, float strokeSize, float cornerRadius,
                             int checkedColor, int uncheckedColor) {
        mSize = size;
        mBoxSize = boxSize;
        mStrokeSize = strokeSize;
        mCornerRadius = cornerRadius;
        mCheckedColor = checkedColor;
        mUncheckedColor = uncheckedColor;
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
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
    protected void onBoundsChange(Rect bounds) {
        float half = mBoxSize / 2f;
        mBoxRect.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half,
                bounds.exactCenterX() + half, bounds.exactCenterY() + half);
        mOutlineRect.set(mBoxRect);
        mOutlineRect.inset(mStrokeSize / 2f, mStrokeSize / 2f);
        mTickPath.reset();
        mTickPath.moveTo(mBoxRect.left + mBoxSize * 0.2f, mBoxRect.top + mBoxSize * 0.52f);
        mTickPath.lineTo(mBoxRect.left + mBoxSize * 0.42f, mBoxRect.top + mBoxSize * 0.72f);
        mTickPath.lineTo(mBoxRect.left + mBoxSize * 0.8f, mBoxRect.top + mBoxSize * 0.3f);
    }

    @Override
    public void draw(Canvas canvas) {
        // Fill share of the box: grows to 1 while checking, falls to 0 while unchecking.
        float fill = mChecked ? mProgress : 1f - mProgress;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeSize);
        setPaintColor(mChecked ? mCheckedColor : mUncheckedColor, 1f);
        canvas.drawRoundRect(mOutlineRect, mCornerRadius, mCornerRadius, mPaint);

        if (fill <= 0f) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        setPaintColor(mCheckedColor, fill);
        canvas.drawRoundRect(mBoxRect, mCornerRadius, mCornerRadius, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        setPaintColor(Color.WHITE, 1f);
        mTickMeasure.setPath(mTickPath, false);
        mTickSegment.reset();
        mTickMeasure.getSegment(0, mTickMeasure.getLength() * fill, mTickSegment, true);
        canvas.drawPath(mTickSegment, mPaint);
    }

    private void setPaintColor(int color, float share) {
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

        public CheckBoxDrawable build() {
            float density = mContext.getResources().getDisplayMetrics().density;
            int checked = mTint != null
                    ? mTint.getColorForState(new int[]{android.R.attr.state_checked}, mTint.getDefaultColor())
                    : themeColor(mContext, R.attr.colorAccent, Color.DKGRAY);
            int unchecked = mTint != null ? mTint.getDefaultColor()
                    : themeColor(mContext, R.attr.colorControlNormal, Color.GRAY);
            return new CheckBoxDrawable(Math.round(32 * density), Math.round(18 * density),
                    2 * density, 2 * density, checked, unchecked);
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
