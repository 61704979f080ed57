/*
 * Only measuring differs from UNetworkImageView; loading and display are inherited unchanged.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;

import ru.galtavan.mobapp.util.UNetworkImageView;

/**
 * Network image whose height always equals its measured width.
 */
public class SquareImageView extends UNetworkImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width from the parent's spec is kept and the height spec is ignored. A view measured
        // 300 px wide is therefore 300 px tall, even when the parent offered less height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
