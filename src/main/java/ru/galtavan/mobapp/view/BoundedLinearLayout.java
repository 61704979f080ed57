/*
 * Measures like a LinearLayout, then caps its own measured width at 70% of the default display
 * width while keeping the measured height. Two dimensions are read from the BoundedView styleable
 * into fields at construction, defaulting to 0.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

import ru.galtavan.mobapp.R;

public class BoundedLinearLayout extends LinearLayout {

    private final int mBoundedWidth;
    private final int mBoundedHeight;

    public BoundedLinearLayout(Context context) {
        super(context);
        mBoundedHeight = 0;
        mBoundedWidth = 0;
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundedView);
        // attribute indices within the BoundedView styleable: 1 = width, 0 = height
        mBoundedWidth = a.getDimensionPixelSize(1, 0);
        mBoundedHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        getMeasuredHeightAndState();
        // limit the width to 70% of the screen width
        double boundedWidth = screenWidth * 0.7;
        // Example: a 1080-pixel display gives a cap of 756.0, so a measured width of 900 becomes
        // 756 and 600 stays 600. Children were measured against the original spec and are not
        // measured again at the capped width.
        int newWidth = width < boundedWidth ? width : (int)boundedWidth;

        setMeasuredDimension(newWidth, getMeasuredHeight());
    }
}
