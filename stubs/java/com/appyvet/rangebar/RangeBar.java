/*
 * Stand-in for Material RangeBar (com.appyvet.rangebar.RangeBar), which no registry here serves.
 * A range bar View: ticks from tickStart to tickEnd every tickInterval, two pins on tick indices
 * (left <= right) drawn as thumbs over a line with their values above them (through the
 * PinTextFormatter). Dragging moves the nearer pin from tick to tick without passing the other.
 * Changing tickStart or tickEnd puts the pins back at the ends; fewer than 2 ticks, or pin values
 * outside the ticks, are rejected with IllegalArgumentException.
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface PinTextFormatter {
        String getText(String value);
    }

    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private float mTickStart = 0;
    private float mTickEnd = 5;
    private float mTickInterval = 1;
    private int mTickCount = 6;
    private int mLeftIndex = 0;
    private int mRightIndex = mTickCount - 1;
    private boolean mDrawTicks = true;
    private PinTextFormatter mPinTextFormatter = new PinTextFormatter() {
        @Override
        public String getText(String value) {
            return value;
        }
    };

    private int mPressedPin = NONE;
    private final float mDensity;
    private final float mThumbRadius;
    private final float mSideMargin;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No custom XML attributes are read here: ticks, colours and sizes start from the fixed
     * defaults above, unlike Material RangeBar, which takes tickStart, tickEnd, tickInterval and
     * its colours from the layout attributes.
     */
    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
        mThumbRadius = 8 * mDensity;
        // Room at each end for half a pin label.
        mSideMargin = 24 * mDensity;

        TypedValue accent = new TypedValue();
        int color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : 0xFF009688;
        mBarPaint.setColor(0xFFBDBDBD);
        mBarPaint.setStrokeWidth(2 * mDensity);
        mRangePaint.setColor(color);
        mRangePaint.setStrokeWidth(4 * mDensity);
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getTickCount() {
        return mTickCount;
    }

    public float getTickStart() {
        return mTickStart;
    }

    public float getTickEnd() {
        return mTickEnd;
    }

    public double getTickInterval() {
        return mTickInterval;
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    public void setDrawTicks(boolean drawTicks) {
        mDrawTicks = drawTicks;
        invalidate();
    }

    public void setTickStart(float tickStart) {
        setTicks(tickStart, mTickEnd);
    }

    public void setTickEnd(float tickEnd) {
        setTicks(mTickStart, tickEnd);
    }

    private void setTicks(float tickStart, float tickEnd) {
        int tickCount = (int) ((tickEnd - tickStart) / mTickInterval) + 1;
        if (tickCount < 2) {
            throw new IllegalArgumentException("tickCount less than 2; invalid tickCount.");
        }
        mTickStart = tickStart;
        mTickEnd = tickEnd;
        mTickCount = tickCount;
        mLeftIndex = 0;
        mRightIndex = tickCount - 1;
        invalidate();
    }

    public void setPinTextFormatter(PinTextFormatter pinTextFormatter) {
        mPinTextFormatter = pinTextFormatter;
        invalidate();
    }

    /** Puts the pins on the ticks of these values (each rounded down to a tick). */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        if (leftPinValue < mTickStart || leftPinValue > mTickEnd
                || rightPinValue < mTickStart || rightPinValue > mTickEnd) {
            throw new IllegalArgumentException("Pin values " + leftPinValue + ", " + rightPinValue
                    + " are outside the ticks " + mTickStart + ".." + mTickEnd);
        }
        if (leftPinValue > rightPinValue) {
            throw new IllegalArgumentException("Left pin value " + leftPinValue + " is above the right one " + rightPinValue);
        }
        mLeftIndex = (int) ((leftPinValue - mTickStart) / mTickInterval);
        mRightIndex = (int) ((rightPinValue - mTickStart) / mTickInterval);
        invalidate();
    }

    /** The pin label of a tick: its value, whole numbers without a fraction, through the formatter. */
    private String getPinText(int index) {
        float value = index == mTickCount - 1 ? mTickEnd : index * mTickInterval + mTickStart;
        String text = value == Math.ceil(value) ? String.valueOf((int) value) : String.valueOf(value);
        return mPinTextFormatter.getText(text);
    }

    private float barLeft() {
        return getPaddingLeft() + mSideMargin;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - mSideMargin;
    }

    private float xOfIndex(int index) {
        return barLeft() + (barRight() - barLeft()) * index / (mTickCount - 1);
    }

    private int indexAt(float x) {
        float width = barRight() - barLeft();
        if (width <= 0) {
            return 0;
        }
        int index = Math.round((x - barLeft()) / width * (mTickCount - 1));
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        int height = (int) (getPaddingTop() + (fm.descent - fm.ascent) + 4 * mDensity + 2 * mThumbRadius
                + 4 * mDensity + getPaddingBottom());
        int width = (int) (200 * mDensity);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barY = getHeight() - getPaddingBottom() - 4 * mDensity - mThumbRadius;
        canvas.drawLine(barLeft(), barY, barRight(), barY, mBarPaint);
        // Ticks are left out when they would lie closer than 4dp.
        if (mDrawTicks && (barRight() - barLeft()) / (mTickCount - 1) >= 4 * mDensity) {
            for (int i = 0; i < mTickCount; i++) {
                canvas.drawCircle(xOfIndex(i), barY, 2 * mDensity, mBarPaint);
            }
        }
        float left = xOfIndex(mLeftIndex);
        float right = xOfIndex(mRightIndex);
        canvas.drawLine(left, barY, right, barY, mRangePaint);
        canvas.drawCircle(left, barY, mPressedPin == LEFT ? mThumbRadius * 1.5f : mThumbRadius, mRangePaint);
        canvas.drawCircle(right, barY, mPressedPin == RIGHT ? mThumbRadius * 1.5f : mThumbRadius, mRangePaint);
        float textY = barY - mThumbRadius - 4 * mDensity - mTextPaint.getFontMetrics().descent;
        canvas.drawText(getPinText(mLeftIndex), left, textY, mTextPaint);
        if (mRightIndex != mLeftIndex) {
            canvas.drawText(getPinText(mRightIndex), right, textY, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - xOfIndex(mLeftIndex));
                float toRight = Math.abs(x - xOfIndex(mRightIndex));
                // Pins on one spot: the side of the touch tells which one moves.
                if (toLeft < toRight || (toLeft == toRight && x < xOfIndex(mLeftIndex))) {
                    mPressedPin = LEFT;
                } else {
                    mPressedPin = RIGHT;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                movePressedPin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePressedPin(x);
                return true;
            case MotionEvent.ACTION_UP:
                movePressedPin(x);
                mPressedPin = NONE;
                invalidate();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPressedPin = NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Moving a pin only redraws and notifies nothing, whereas Material RangeBar reports index
     * changes to its OnRangeBarChangeListener while a pin is dragged.
     */
    private void movePressedPin(float x) {
        int index = indexAt(x);
        if (mPressedPin == LEFT) {
            mLeftIndex = Math.min(index, mRightIndex);
        } else if (mPressedPin == RIGHT) {
            mRightIndex = Math.max(index, mLeftIndex);
        }
        invalidate();
    }
}
