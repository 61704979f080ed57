/*
 * A RelativeLayout that keeps a checked flag and, while checked, paints a nine-patch overlay over
 * its whole area, on top of its children. The overlay resource comes from the first attribute of
 * the CheckedRelativeLayout styleable when the view is inflated from XML. It is loaded when the
 * view attaches to a window, and setChecked forces a redraw. With no resource, or with the
 * one-argument constructor, no overlay is drawn.
 */
package ru.galtavan.mobapp.view.basket;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import ru.galtavan.mobapp.R;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {

    private boolean mIsChecked = false;
    private final Context mContext;
    private NinePatchDrawable mOverlapBitmap;
    private int mOverlapResource;

    public CheckedRelativeLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public CheckedRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        TypedArray styledAttributes = mContext.getTheme().obtainStyledAttributes(attributeSet,
                R.styleable.CheckedRelativeLayout, 0, 0);
        try {
            // Index 0 is the first attribute declared in the styleable, and the default 0 means no
            // overlay.
            mOverlapResource = styledAttributes.getResourceId(0, 0);
        } finally {
            styledAttributes.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The drawable is loaded each time the view is attached, if one is set.
        if (mOverlapResource != 0) {
            // The cast requires the resource to be a nine-patch drawable.
            mOverlapBitmap = (NinePatchDrawable) mContext.getResources().getDrawable(
                    mOverlapResource);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the overlay lands on top of them.
        super.dispatchDraw(canvas);

        if (isChecked() && mOverlapBitmap != null) {
            mOverlapBitmap.setBounds(0, 0, this.getWidth(), this.getHeight());
            mOverlapBitmap.draw(canvas);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        // invalidate makes dispatchDraw run again, which adds or drops the overlay.
        this.invalidate();
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }
}
