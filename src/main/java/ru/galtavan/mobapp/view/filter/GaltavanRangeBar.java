/*
 * Integer range seek bar that draws its own gray track, the highlighted span between the thumbs,
 * both thumbs, and a text label above each thumb. setStep and setRange keep mRawStepValue equal to
 * the range span divided by the step count. getNormalizedValue uses that value to snap a moved
 * thumb's value down to a multiple of it for the labels. onMeasure adds room for the labels above
 * the thumb height. Drawing relies on state inherited from RangeSeekBar, including paint, padding,
 * the normalized thumb positions and the change flags.
 */
package ru.galtavan.mobapp.view.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import ru.galtavan.mobapp.R;

public class GaltavanRangeBar extends RangeSeekBar<Integer> {

    private static final int DEFAULT_STEP = 1;
    private static final int DEFAULT_TEXT_SIZE = 20;

    private String mLabelSuffix;
    private int mStepCount = DEFAULT_STEP;
    private int mRawStepValue;
    private int mTextSize = DEFAULT_TEXT_SIZE;
    private int mTextColor = Color.BLACK;

    public GaltavanRangeBar(Integer absoluteMinValue,
                          Integer absoluteMaxValue,
                          Bitmap thumbImage,
                          Bitmap thumbPressedImage,
                          Context context) throws IllegalArgumentException {
        super(absoluteMinValue,
                absoluteMaxValue,
                thumbImage,
                thumbPressedImage,
                context);
    }

    /**
     * A null end leaves that side of the selection unchanged.
     */
    public void setSelection(Integer from, Integer to) {
        if (from != null) {
            setSelectedMinValue(from);
        }
        if (to != null) {
            setSelectedMaxValue(to);
        }
    }

    public int getStep() {
        return mStepCount;
    }

    public void setStep(int steps) {
        // Counts of 1 or less are ignored, so mStepCount keeps its previous value, which starts at
        // 1. For example, range 0..1000 with setStep(4) gives a raw step of 250.
        if (steps > 1) {
            mStepCount = steps;
        }
        if (mStepCount > 0) {
            mRawStepValue = (getAbsoluteMaxValue() - getAbsoluteMinValue()) / mStepCount;
        }
    }

    @Override
    public void setRange(Integer absoluteMinValue, Integer absoluteMaxValue) {
        // The step size is computed from the new bounds before the base class applies them. For
        // example, 100..600 with 5 steps gives 100. Integer division drops any remainder.
        if (mStepCount > 0) {
            mRawStepValue = (absoluteMaxValue - absoluteMinValue) / mStepCount;
        }
        super.setRange(absoluteMinValue, absoluteMaxValue);
    }

    public String getLabelSuffix() {
        return mLabelSuffix;
    }

    public void setLabelSuffix(String labelSuffix) {
        mLabelSuffix = labelSuffix;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    //======================================================================================
    // Protected Block

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width;
        int height;

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Without a width constraint the bar falls back to 200 pixels.
            width = 200;
        }

        height = thumbImage.getHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        // Two text heights plus the margin are reserved for the labels. For example, a 40 px
        // thumb, text size 20 and an 8 px margin give a height of 88.
        height += 2 * mTextSize + getContext().getResources().getDimension(R.dimen.rangebar_text_margin);

        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track, thumbs and labels are all placed relative to the vertical centre.
        float y = getHeight() * 0.5f;

        RectF rect = new RectF(padding,
                y - lineHeight * 0.5f,
                getWidth() - padding,
                y + lineHeight * 0.5f);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);

        canvas.drawRect(rect, paint);

        // The rect is reused with the same vertical bounds, and only its horizontal extent changes
        // to the span between the two thumbs.
        rect.left = normalizedToScreen(normalizedMinValue);
        rect.right = normalizedToScreen(normalizedMaxValue);

        paint.setColor(DEFAULT_COLOR);
        canvas.drawRect(rect, paint);

        drawThumb(normalizedToScreen(normalizedMinValue), RangeSeekBar.Thumb.MIN.equals(pressedThumb), canvas);
        drawLabel(applySuffix(getSelectedNormalizedMinValue()),
                normalizedToScreen(normalizedMinValue), canvas);

        drawThumb(normalizedToScreen(normalizedMaxValue), RangeSeekBar.Thumb.MAX.equals(pressedThumb), canvas);
        drawLabel(applySuffix(getSelectedNormalizedMaxValue()),
                normalizedToScreen(normalizedMaxValue), canvas);
    }

    protected void drawLabel(String textString, float x, Canvas canvas) {
        paint.setColor(mTextColor);
        paint.setTextSize(mTextSize);
        // Text width is estimated as half the text size per character rather than measured. For
        // example, 5 characters at size 20 are taken as 50 px.
        final int textWidth = textString.length() * mTextSize / 2;
        float upperX = x;
        // A label that would run past the right edge is pulled left. For example, with width 300,
        // x 280, 5 characters and size 20, 330 > 300, so upperX becomes 240 + thumbHalfWidth, and
        // then 240 after the subtraction below.
        if (x + textWidth > getWidth()) {
            upperX = getWidth() - (textString.length() + 1) * mTextSize / 2 + thumbHalfWidth;
        }
        upperX -= thumbHalfWidth;
        // The baseline sits above the thumb's top edge by the text margin, inside the space
        // onMeasure reserved.
        canvas.drawText(textString, upperX,
                getHeight() * 0.5f - thumbHalfHeight -
                        getContext().getResources().getDimension(R.dimen.rangebar_text_margin), paint);
    }

    //======================================================================================

    private int getNormalizedValue(int value) {
        int min = getAbsoluteMinValue();
        int max = getAbsoluteMaxValue();
        int resultValue = value;
        if (mRawStepValue != 0) {
            // Only values strictly inside the range are snapped, so the exact ends stay reachable.
            // For example, min 0, max 1000 and a raw step of 250 turn 620 into 500. Snapping
            // counts from zero, not from min, and the clamp then keeps the result in range: min
            // 150 with step 100 turns 160 into 100, which is clamped to 150.
            int valueToCheck = value > min && value < max ? (int)Math.floor(value / mRawStepValue) * mRawStepValue : value;
            resultValue = Math.min(max, Math.max(min, valueToCheck));
        }
        return resultValue;
    }

    public int getSelectedNormalizedMinValue() {
        int minSelectedValue = getSelectedMinValue();
        // Until the base class marks the min thumb as changed, the selected value is shown
        // unsnapped, so a value from setSelection displays exactly as given.
        return mSelectedMinValueChanged ? getNormalizedValue(minSelectedValue) : minSelectedValue;
    }

    public int getSelectedNormalizedMaxValue() {
        int maxSelectedValue = getSelectedMaxValue();
        return mSelectedMaxValueChanged ? getNormalizedValue(maxSelectedValue) : maxSelectedValue;
    }

    private String applySuffix(final int sourceValue) {
        // The suffix is appended with no separating space.
        return mLabelSuffix != null ? sourceValue + mLabelSuffix : String.valueOf(sourceValue);
    }
}
