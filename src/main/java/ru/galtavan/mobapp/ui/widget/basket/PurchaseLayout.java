/*
 * Card showing a buy label with old price, current price and savings, coloured by purchase state.
 * The two-argument constructor inflates v_purchase_layout, finds the four text views and sets the
 * shared font on them, but returns early in the layout editor, leaving them null. updateData fills
 * or hides the price texts, and updateState sets the label, background, alpha and clickability.
 * Both methods need the views found by that constructor, because the other two constructors
 * inflate nothing.
 */
package ru.galtavan.mobapp.ui.widget.basket;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.PriceFormatter;

public class PurchaseLayout extends CardView {
    /**
     * Last state passed to updateState, package-private so other code in this package can read it.
     */
    State mState;
    private TextView mPurchaseTextView;
    private TextView mDiscountTextView;
    private TextView mOldPriceTextView;
    private TextView mPriceTextView;

    public PurchaseLayout(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public PurchaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("unused")
    public PurchaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_purchase_layout, this, true);

        mDiscountTextView = (TextView) findViewById(R.id.discount_text);
        mPurchaseTextView = (TextView) findViewById(R.id.purchase_text);
        mOldPriceTextView = (TextView) findViewById(R.id.start_oldPrice);
        mPriceTextView = (TextView) findViewById(R.id.start_price_text);
        FontsUtils.setTypeface(mDiscountTextView);
        FontsUtils.setTypeface(mPurchaseTextView);
        FontsUtils.setTypeface(mOldPriceTextView);
        FontsUtils.setTypeface(mPriceTextView);
    }

    /**
     * A positive value is formatted by PriceFormatter, and zero or less hides the view. For
     * example oldPrice 0, manualPrice 1200 and discount 150 hide the old price and show 1200 and
     * the savings text for 150. Nothing here makes a view visible again, though the DISCOUNTED
     * state in updateState shows the discount text.
     */
    public void updateData(double oldPrice, double manualPrice, float discount) {
        if (oldPrice > 0) {
            mOldPriceTextView.setText(PriceFormatter.getFormattedPrice(oldPrice));
        } else {
            mOldPriceTextView.setVisibility(View.GONE);
        }

        if (discount > 0) {
            // The float discount is widened to double for the formatter and put after a fixed
            // prefix.
            mDiscountTextView.setText("экономия " + PriceFormatter.getFormattedPrice((double) discount));
        } else {
            mDiscountTextView.setVisibility(View.GONE);
        }

        if (manualPrice > 0) {
            mPriceTextView.setText(PriceFormatter.getFormattedPrice(manualPrice));
        } else {
            mPriceTextView.setVisibility(View.GONE);
        }
        mPriceTextView.setText(PriceFormatter.getFormattedPrice(manualPrice));
    }


    /**
     * Each branch sets only some properties: for example the 0.5 alpha set by UNAVAILABLE is left
     * as it is by the other branches, so the look after a call can depend on earlier calls.
     */
    public void updateState(State state) {
        mState = state;
        switch (state) {
            case ALREADY_IN_BASKET:
                mPurchaseTextView.setText(R.string.in_basket);
                setCardBackgroundColor(getResources().getColor(R.color.plashka_gray));
                setClickable(true);
                break;

            case AVAILABLE_FOR_PURCHASING:
                mPurchaseTextView.setText(R.string.buy);
                mPurchaseTextView.setVisibility(View.VISIBLE);
                setCardBackgroundColor(getResources().getColor(R.color.galtavan_red));
                setClickable(true);
                break;

            case UNAVAILABLE:
                mPurchaseTextView.setText(R.string.buy);
                mPurchaseTextView.setAlpha(0.5f);
                mDiscountTextView.setAlpha(0.5f);
                mPurchaseTextView.setAlpha(0.5f);
                mOldPriceTextView.setAlpha(0.5f);
                mPriceTextView.setAlpha(0.5f);
                setCardBackgroundColor(getResources().getColor(R.color.plashka_gray));
                // The card stops taking clicks only in this state, and the other three turn them
                // back on.
                setClickable(false);
                break;
            case DISCOUNTED:
                setCardBackgroundColor(getResources().getColor(android.R.color.holo_purple));
                mPurchaseTextView.setText(R.string.buy);
                mPurchaseTextView.setVisibility(View.VISIBLE);
                mDiscountTextView.setVisibility(View.VISIBLE);
                setClickable(true);
                break;
        }
    }

    /**
     * A separate type from SimplePurchaseLayout.State, although the four values are the same.
     */
    public enum State {
        AVAILABLE_FOR_PURCHASING, ALREADY_IN_BASKET, UNAVAILABLE, DISCOUNTED
    }
}
