package ru.galtavan.mobapp.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Check box button drawn in code: an outlined rounded square when unchecked, a filled square with a
 * white tick when checked. A change of the checked state animates (the fill fades, the tick is
 * drawn stroke by stroke) unless animation is off or the view is in the layout editor.
 */
public class CheckBoxDrawable extends CheckableDrawable {

    private final RectF mBoxRect = new RectF();
    private final RectF mOutlineRect = new RectF();
    private final Path mTickPath = new Path();
    private final Path mTickSegment = new Path();
    private final PathMeasure mTickMeasure = new PathMeasure();

    private final int mBoxSize;
    private final float mStrokeSize;
    private final float mCornerRadius;

    private CheckBoxDrawable(int size, int boxSize, float strokeSize, float cornerRadius,
                             int checkedColor, int uncheckedColor) {
        super(size, checkedColor, uncheckedColor);
        mBoxSize = boxSize;
        mStrokeSize = strokeSize;
        mCornerRadius = cornerRadius;
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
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

    /**
     * Takes the colours from android:buttonTint of the view (checked and default state) when it is
     * set, otherwise from the theme's colorAccent and colorControlNormal.
     */
    public static class Builder extends TintBuilder {

        public Builder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public CheckBoxDrawable build() {
            float density = density();
            return new CheckBoxDrawable(Math.round(32 * density), Math.round(18 * density),
                    2 * density, 2 * density, checkedColor(), uncheckedColor());
        }
    }
}
