/*
 * Draws a horizontal line through the middle of the view after the text is drawn. The line is as
 * wide as the view, 2 px thick, and takes the text colour the view has when it is constructed.
 */
package ru.galtavan.mobapp.ui.promo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class OldPriceTextView extends TextView { // TextView с зачеркиванием
    private static final int STRIKE_HEIGHT = 2;
    private Paint mStrikeThroughPaint = new Paint();

    public OldPriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The colour is read only once, here, so a later setTextColor does not change the colour
        // of the line.
        mStrikeThroughPaint.setColor(getCurrentTextColor());
        mStrikeThroughPaint.setStyle(Paint.Style.FILL);
        mStrikeThroughPaint.setStrokeWidth(STRIKE_HEIGHT);
        mStrikeThroughPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn after super.onDraw, so it lies over the text. The integer division
        // rounds down: a height of 41 puts the line at y = 20.
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, mStrikeThroughPaint);
    }
}
