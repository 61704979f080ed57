/*
 * Compact card holding one cart image, whose background, image alpha and clickability follow a
 * purchase state. The two-argument constructor inflates v_purchase_layout_simple and finds the
 * image, returning early in the layout editor, and updateState needs that image. Its State enum
 * has the same values as the one in PurchaseLayout but is a different type.
 */
package ru.galtavan.mobapp.ui.widget.basket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import ru.galtavan.mobapp.R;

public class SimplePurchaseLayout extends CardView {
    /**
     * Last state applied by updateState, readable from within the package.
     */
    State mState;
    private ImageView mImageView;

    public SimplePurchaseLayout(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public SimplePurchaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("unused")
    public SimplePurchaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_purchase_layout_simple, this, true);

        mImageView = (ImageView) findViewById(R.id.purchase_image);
    }


    public void updateState(State state) {
        mState = state;
        // Reset first, so dimming from an earlier UNAVAILABLE call does not carry into the other
        // states.
        mImageView.setAlpha(1f);
        switch (state) {
            case ALREADY_IN_BASKET:
                setCardBackgroundColor(getResources().getColor(R.color.plashka_gray));
                setClickable(true);
                break;

            case AVAILABLE_FOR_PURCHASING:
                setCardBackgroundColor(getResources().getColor(R.color.galtavan_red));
                setClickable(true);
                break;

            case UNAVAILABLE:
                // Only this branch sets the image, and the white cart icon stays in place after
                // the state changes, since no other branch replaces it.
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_cart_white);
                mImageView.setImageDrawable(drawable);
                mImageView.setAlpha(0.5f);
                setCardBackgroundColor(getResources().getColor(R.color.plashka_gray));
                setClickable(false);
                break;

            case DISCOUNTED:
                setCardBackgroundColor(getResources().getColor(android.R.color.holo_purple));
                setClickable(true);
                break;
        }
    }

    public enum State {
        AVAILABLE_FOR_PURCHASING, ALREADY_IN_BASKET, UNAVAILABLE, DISCOUNTED
    }
}
