/*
 * Shows a bar with the basket's item count and total price, a tap area that opens the basket list,
 * and an order button. The totals are kept in fields and pushed in through updateSummary. They are
 * saved in onSaveInstanceState and restored in onCreateView, so the labels survive recreation. The
 * host must implement Listener, and the basket tap casts the host to MainActivity.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.event.FragmentEvents;
import ru.galtavan.mobapp.fragment.basketlist.BasketListFragment;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.util.model.ConjugationUtils;

public class BasketSummaryFragment extends Fragment {
    private TextView mTotalPriceText;
    private TextView mTotalAmountText;
    private View mOrderButton;
    private double mTotalPrice;
    private int mTotalAmount;
    private Listener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = ((Listener) getActivity());
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement BasketSummaryFragment.Listener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state overwrites any totals set before the view was created.
        if (savedInstanceState != null) {
            mTotalPrice = savedInstanceState.getDouble("price");
            mTotalAmount = savedInstanceState.getInt("amount");
        }
        View view = inflater.inflate(R.layout.f_basket_summary, container, false);
        // Consuming every touch on the root keeps touches from reaching views underneath the bar.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        View basketLayout = view.findViewById(R.id.basket_layout);
        basketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasketListFragment basketFragment = BasketListFragment.getInstance(getActivity().getString(R.string.basket));
                // Adds the basket list only when it is not already the current screen, so repeated
                // taps do not stack copies.
                if (!(((MainActivity)getActivity()).getCurrentFragment() instanceof BasketListFragment)) {
                    ((MainActivity)getActivity()).addNewFragment(basketFragment);
                }
            }
        });
        mTotalAmountText = (TextView) view.findViewById(R.id.total_amount);
        mTotalPriceText = (TextView) view.findViewById(R.id.total_sum);
        FontsUtils.setTypeface(mTotalPriceText);
        mOrderButton = view.findViewById(R.id.pay);
        mOrderButton.setOnClickListener(view1 -> {
            // The listener gets the first say: if onClick returns true, it has handled the tap,
            // and the analytics event and checkout start are skipped.
            if (mListener != null && mListener.onClick()) {
                return;
            }
            Events.EventMap event = new Events.EventMap("Interactions", "open", "checkout");
            event.setComplete(true);
            Utils.tagEvent(getActivity(), event);
            mListener.onStartCheckoutProcess();
        });
        updateLabels();
        return view;
    }

    /**
     * Values are stored even without a view. The labels are refreshed only when a view exists, and
     * otherwise onCreateView applies the stored values later.
     */
    public void updateSummary(int totalAmount, double totalPrice) {
        mTotalAmount = totalAmount;
        mTotalPrice = totalPrice;
        if (getView() != null) {
            updateLabels();
        }
    }

    private void updateLabels() {
        mTotalPriceText.setText(PriceFormatter.getFormattedPrice(Double.valueOf(mTotalPrice)));
        // For example, 3 items shows "3 " followed by the plural form ConjugationUtils returns for
        // 3.
        mTotalAmountText.setText(mTotalAmount + " " + ConjugationUtils.getPluralForGoods(mTotalAmount));
    }

    /**
     * Does nothing before onCreateView, since the button reference is set only there.
     */
    public void setOrderButtonEnabled(boolean enabled) {
        if (mOrderButton != null) {
            mOrderButton.setEnabled(enabled);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("price", mTotalPrice);
        outState.putInt("amount", mTotalAmount);
        super.onSaveInstanceState(outState);
    }

    public interface Listener {
        void onStartCheckoutProcess();

        boolean onClick();
    }


}
