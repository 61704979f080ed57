package ru.galtavan.mobapp.view.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Bar with two thumbs that select a sub-range of [absolute min, absolute max]. The thumbs are kept
 * as normalized positions, 0 for the absolute minimum and 1 for the maximum, and the min thumb
 * never passes the max thumb. Values convert to the number type of the bounds (Integer, Long,
 * Float or Double), Integer and Long by rounding. The listener hears about a change when the user
 * lets go of a thumb; values set in code are not reported.
 */
public class RangeSeekBar<T extends Number> extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Colour of the selected part of the bar.
     */
    protected static final int DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xB5, 0xE5);

    private static final int DEFAULT_WIDTH = 200;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Bitmap thumbImage;
    protected final Bitmap thumbPressedImage;
    protected final float thumbHalfWidth;
    protected final float thumbHalfHeight;
    protected final float lineHeight;
    /**
     * Distance of the bar's ends from the view's edges, so that a thumb at either end is whole.
     */
    protected final float padding;

    protected double normalizedMinValue = 0d;
    protected double normalizedMaxValue = 1d;
    protected Thumb pressedThumb;
    /**
     * Set once the user has moved the min (max) thumb; values set in code leave them as they are.
     */
    protected boolean mSelectedMinValueChanged;
    protected boolean mSelectedMaxValueChanged;

    private final Class<? extends Number> mNumberType;
    private T mAbsoluteMinValue;
    private T mAbsoluteMaxValue;
    private int mProgressColor = DEFAULT_COLOR;
    private OnRangeSeekBarChangeListener<T> mListener;

    /**
     * @throws IllegalArgumentException if the bounds are of a number type other than Integer,
     *                                  Long, Float or Double
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Bitmap thumbImage,
                        Bitmap thumbPressedImage, Context context) throws IllegalArgumentException {
        super(context);
        mNumberType = absoluteMinValue.getClass();
        if (mNumberType != Integer.class && mNumberType != Long.class
                && mNumberType != Float.class && mNumberType != Double.class) {
            throw new IllegalArgumentException("Unsupported number type " + mNumberType.getName());
        }
        mAbsoluteMinValue = absoluteMinValue;
        mAbsoluteMaxValue = absoluteMaxValue;
        this.thumbImage = thumbImage;
        this.thumbPressedImage = thumbPressedImage;
        thumbHalfWidth = 0.5f * thumbImage.getWidth();
        thumbHalfHeight = 0.5f * thumbImage.getHeight();
        lineHeight = 0.3f * thumbHalfHeight;
        padding = thumbHalfWidth;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    /**
     * New bounds; the selection goes back to the whole new range.
     */
    public void setRange(T absoluteMinValue, T absoluteMaxValue) {
        mAbsoluteMinValue = absoluteMinValue;
        mAbsoluteMaxValue = absoluteMaxValue;
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        mSelectedMinValueChanged = false;
        mSelectedMaxValueChanged = false;
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return mAbsoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return mAbsoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * A value outside the bounds is clamped to them, and one above the max thumb stops there.
     */
    public void setSelectedMinValue(T value) {
        setNormalizedMinValue(valueToNormalized(value));
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedMaxValue(valueToNormalized(value));
    }

    private void setNormalizedMinValue(double value) {
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    /**
     * With equal bounds every value is at position 0.
     */
    private double valueToNormalized(T value) {
        double min = mAbsoluteMinValue.doubleValue();
        double max = mAbsoluteMaxValue.doubleValue();
        if (max == min) {
            return 0d;
        }
        return (value.doubleValue() - min) / (max - min);
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = mAbsoluteMinValue.doubleValue();
        double value = min + normalized * (mAbsoluteMaxValue.doubleValue() - min);
        if (mNumberType == Integer.class) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (mNumberType == Long.class) {
            return (T) Long.valueOf(Math.round(value));
        } else if (mNumberType == Float.class) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    /**
     * Screen x of a normalized position: the bar runs from padding to width - padding.
     */
    protected float normalizedToScreen(double normalizedCoord) {
        return (float) (padding + normalizedCoord * (getWidth() - 2 * padding));
    }

    private double screenToNormalized(float screenCoord) {
        int width = getWidth();
        if (width <= 2 * padding) {
            return 0d;
        }
        double result = (screenCoord - padding) / (width - 2 * padding);
        return Math.min(1d, Math.max(0d, result));
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.getSize(widthMeasureSpec) : DEFAULT_WIDTH;
        int height = thumbImage.getHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() * 0.5f;
        RectF rect = new RectF(padding, centerY - lineHeight * 0.5f, getWidth() - padding,
                centerY + lineHeight * 0.5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawRect(rect, paint);

        rect.left = normalizedToScreen(normalizedMinValue);
        rect.right = normalizedToScreen(normalizedMaxValue);
        paint.setColor(mProgressColor);
        canvas.drawRect(rect, paint);

        drawThumb(normalizedToScreen(normalizedMinValue), Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(normalizedToScreen(normalizedMaxValue), Thumb.MAX.equals(pressedThumb), canvas);
    }

    /**
     * Draws a thumb centred on screenCoord and on the view's vertical middle.
     */
    protected void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, screenCoord - thumbHalfWidth,
                getHeight() * 0.5f - thumbHalfHeight, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps an enclosing scroll view from taking over the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                trackTouchEvent(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    pressedThumb = null;
                    setPressed(false);
                    invalidate();
                    if (mListener != null) {
                        mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = null;
                setPressed(false);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        double position = screenToNormalized(event.getX());
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(position);
            mSelectedMinValueChanged = true;
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(position);
            mSelectedMaxValueChanged = true;
        }
    }

    /**
     * The thumb under touchX, or null. When both thumbs are under it (they overlap), the one that
     * can move away from the nearer end is taken: MIN in the right half, MAX in the left half.
     */
    private Thumb evalPressedThumb(float touchX) {
        boolean minPressed = Math.abs(touchX - normalizedToScreen(normalizedMinValue)) <= thumbHalfWidth;
        boolean maxPressed = Math.abs(touchX - normalizedToScreen(normalizedMaxValue)) <= thumbHalfWidth;
        if (minPressed && maxPressed) {
            return touchX / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        return null;
    }
}
