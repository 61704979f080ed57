/*
 * Shows the basket's total item count from the application's shared state on a clickable item,
 * reading it once when the view is built. After inflating its layout and binding mCount and mItem,
 * it disables itself for an empty basket, which dims the item, stops clicks and hides the count.
 * Both setEnabled and setOnClickListener act on the inner item instead of on this layout.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UApplication;

public class BasketActionView extends RelativeLayout {
    TextView mCount;
    View mItem;

    GlobalState mGlobals;

    public BasketActionView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BasketActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BasketActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null, defStyleAttr);
    }

    public BasketActionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, null, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.v_basket_action, this);

        // Binding must follow inflation, and updateView must follow binding, because setEnabled
        // and the text updates use mCount and mItem.
        ButterKnife.bind(this, this);

        mGlobals = ((UApplication) context.getApplicationContext()).getGlobalState();
        updateView();
    }

    private void updateView() {
        int amount = mGlobals.getBasket().getTotalAmount();

        if (amount == 0) {
            this.setEnabled(false);
        } else {
            this.setEnabled(true);
            // Counts are capped for display: 42 shows "42" and 1500 shows "999"; at 0 the old text
            // stays but is hidden.
            if (amount > 999) {
                mCount.setText("999");
            } else {
                mCount.setText(Integer.toString(amount));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        mItem.setEnabled(enabled);
        mItem.setClickable(enabled);
        mItem.setAlpha(enabled? 1f : 0.3f);
        mCount.setVisibility(enabled? VISIBLE : INVISIBLE);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mItem.setOnClickListener(listener);
    }

}
