/*
 * Draws a straight line across the full width of the text view after its normal drawing, striking
 * through the text. The line uses the white text color, is 2 px thick and is anti-aliased.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.galtavan.mobapp.R;

public class OldPriceTextViewWhite extends TextView {
    private Paint mStrikeThroughPaint;
    private static final int STRIKE_HEIGHT = 2;

    public OldPriceTextViewWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrikeThroughPaint = new Paint();
        mStrikeThroughPaint.setColor(getResources().getColor(R.color.white_text));
        mStrikeThroughPaint.setStyle(Paint.Style.FILL);
        // The stroke width is in raw pixels and is not scaled by screen density.
        mStrikeThroughPaint.setStrokeWidth(STRIKE_HEIGHT);
        mStrikeThroughPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line sits at height / 1.9, slightly below the vertical middle; for a view 38 px
        // tall, that is y = 20 against a middle of 19.
        canvas.drawLine(0, getHeight()/1.9f, getWidth(), getHeight()/1.9f, mStrikeThroughPaint);
    }
}
