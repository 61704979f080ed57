package ru.galtavan.mobapp.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Radio button drawn in code: a ring, with a dot inside when checked. A change of the checked
 * state animates the dot growing or shrinking unless animation is off or the view is in the
 * layout editor.
 */
public class RadioButtonDrawable extends CheckableDrawable {

    private final float mRadius;
    private final float mInnerRadius;
    private final float mStrokeSize;

    private RadioButtonDrawable(int size, float radius, float innerRadius, float strokeSize,
                                int checkedColor, int uncheckedColor) {
        super(size, checkedColor, uncheckedColor);
        mRadius = radius;
        mInnerRadius = innerRadius;
        mStrokeSize = strokeSize;
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        // Dot share: grows to 1 while checking, shrinks to 0 while unchecking.
        float dot = mChecked ? mProgress : 1f - mProgress;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeSize);
        setPaintColor(mChecked ? mCheckedColor : mUncheckedColor, 1f);
        canvas.drawCircle(cx, cy, mRadius - mStrokeSize / 2f, mPaint);

        if (dot > 0f) {
            mPaint.setStyle(Paint.Style.FILL);
            setPaintColor(mCheckedColor, 1f);
            canvas.drawCircle(cx, cy, mInnerRadius * dot, mPaint);
        }
    }

    /**
     * Takes the colours from android:buttonTint of the view (checked and default state) when it is
     * set, otherwise from the theme's colorAccent and colorControlNormal.
     */
    public static class Builder extends TintBuilder {

        public Builder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public RadioButtonDrawable build() {
            float density = density();
            return new RadioButtonDrawable(Math.round(32 * density), 10 * density, 5 * density,
                    2 * density, checkedColor(), uncheckedColor());
        }
    }
}
