/*
 * Shared base for basket list adapters: it holds the basket rows, the image loader and two click
 * listeners that subclasses attach to row buttons. Both listeners read the row position from the
 * clicked view's Integer tag, so subclasses must set that tag on each bind. Each listener switches
 * the adapter into its loading state and refreshes it, then reports the change through
 * BasketChangeListener, which carries out the actual update or delete. getItem returns null past
 * the rows, which lets subclasses show status rows after them.
 */
package ru.galtavan.mobapp.fragment.basketlist;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.analytics.tag.event.BasketEvent;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.AmountDialogFragment;
import ru.galtavan.mobapp.view.UListViewAdapter;

public abstract class BaseBasketListAdapter extends UListViewAdapter {
    protected BasketChangeListener mListener;

    protected LayoutInflater mLayoutInflater;
    protected ImageLoader mImageLoader;
    private FragmentManager mFragmentManager;
    protected List<BasketRow> mBasketRows;

    protected View.OnClickListener onRemoveItemClick =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            setLoading(true);
            List<Item> removedItems = new ArrayList<>();
            Item removedItem = getBasketRow(position).getItem();
            // The item's position is 1-based, so the row at index 0 is recorded as position 1.
            removedItem.setPosition(position + 1);
            removedItems.add(removedItem);
            // The refresh shows the loading state before the listener starts the deletion; the row
            // is read again afterwards because the basket rows are not changed here.
            notifyDataSetChanged();
            mListener.onDelete(getBasketRow(position).getItem());
        }
    };

    protected View.OnClickListener onChangeAmountClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int position = (Integer) v.getTag();
            // The dialog starts at the row's current amount and is capped by getMaxAmount; the
            // lambda runs with the amount the user picked.
            AmountDialogFragment.show(mFragmentManager, getBasketRow(position).getAmount(), getMaxAmount(position), amount -> {
                ((Button) v).setText(String.valueOf(amount));
                setLoading(true);
                notifyDataSetChanged();
                Item item = getBasketRow(position).getItem();
                item.setPosition(position + 1);

                // The event carries only the difference: going from 3 to 5 tags an add with 2,
                // going from 5 to 2 tags a remove with -3, and an unchanged amount tags a remove
                // with 0.
                if (getBasketRow(position).getAmount() < amount) {
                    BasketRow row = new BasketRow(item, amount - getBasketRow(position).getAmount());
                    // The context passed to the constructor must be a MainActivity for this cast
                    // to succeed.
                    Utils.tagEvent((MainActivity) mContext, BasketEvent.add("Cart", row));
                } else {
                    BasketRow row = new BasketRow(item, amount - getBasketRow(position).getAmount());
                    Utils.tagEvent((MainActivity) mContext, BasketEvent.remove("Cart", row));
                }
                // The listener gets the new total amount, not the difference used for the event.
                mListener.onUpdate(item, amount);
            });
        }
    };

    protected BaseBasketListAdapter(Context context, FragmentManager fragmentManager, BasketChangeListener listener, ImageLoader imageLoader, List<BasketRow> basketRows) {
        super(context);
        mListener = listener;
        mContext = context;
        mFragmentManager = fragmentManager;
        mLayoutInflater = LayoutInflater.from(mContext);
        mImageLoader = imageLoader;
        mBasketRows = basketRows;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the last row, such as a status row, yield null rather than throwing.
        if (position >= mBasketRows.size()) return null;
        return mBasketRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Past the rows (no rows, or an extra status row), the position stands in as the id.
        if (position < mBasketRows.size())
            return getBasketRow(position).getItem().getId();
        else return position;
    }

    /**
     * Subclasses that override getItem must return a BasketRow for item positions, or this cast
     * fails.
     */
    public BasketRow getBasketRow(int position) {
        return (BasketRow)getItem(position);
    }

    public static class BaseViewHolder {
        public UNetworkImageView itemImage;
        public TextView itemName;
        public TextView itemPrice;
        public ImageView loyaltySmileView;
    }

    public interface BasketChangeListener {
        void onUpdate(Item item, int count);

        void onDelete(Item items);
    }

    /**
     * Every row is capped at 99 unless a subclass overrides this per position.
     */
    protected int getMaxAmount(int position) {
        return 99;
    }
}
