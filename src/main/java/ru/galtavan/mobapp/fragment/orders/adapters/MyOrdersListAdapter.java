/*
 * Base adapter for order lists; it adds order rows to the loading and empty rows handled by
 * UListViewAdapter. getCount, getItemViewType and getView agree on the layout: positions below the
 * list size are order rows of type 2, and when more pages exist the next position is a loader row
 * of type 0. Subclasses supply the order row through getItemView. While loading, or when nothing
 * was found, counts and view types come from the superclass. showOrderDetails logs an analytics
 * event before it passes the click to the listener.
 */
package ru.galtavan.mobapp.fragment.orders.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.UListViewAdapter;

public abstract class MyOrdersListAdapter extends UListViewAdapter {

    /**
     * Must cover every type getItemViewType can return: 0 and 2 here, plus whatever the superclass
     * returns.
     */
    private static final int VIEW_TYPE_COUNT = 3;
    private static final int VIEW_ITEM_TYPE = 2;

    public interface OrderClickListener {
        public void onClick(Order order, boolean isActive);
    }

    protected ArrayList<Order> mOrderList;
    private OrderClickListener mListener;
    private boolean hasMore;

    protected static class BaseMyOrdersHolder {
        public TextView header;
        public TextView summary;
    }

    public MyOrdersListAdapter(Context c, ArrayList<Order> orderList, OrderClickListener listener) {
        super(c);
        mOrderList = orderList;
        mListener = listener;
        mContext = c;
    }

    /**
     * Casts the context to FragmentActivity for event tagging, so the adapter must be built with
     * one; the listener is called without a null check.
     */
    protected void showOrderDetails(Order order, boolean isActive) {
        Events.EventMap event = new Events.EventMap("Interactions", "click", "checkOrderStatus", order.getId());
        event.setComplete(true);
        Utils.tagEvent((FragmentActivity) mContext, event);

        mListener.onClick(order, isActive);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean hasMore() {
        return this.hasMore;
    }

    @Override
    public int getCount() {
        if (!isLoading()) {
            // With 5 orders and hasMore set this gives 6, the last being the loader row. With no
            // more pages and nothing found, it adds one row for the empty message.
            return mOrderList.size() + ((hasMore || isNothingFound()) ? 1 : 0);
        } else {
            return super.getCount();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Order getItem(int position) {
        // Returns null for any position while loading or when nothing was found.
        return !isLoading() && !isNothingFound() ? mOrderList.get(position) : null;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The superclass view is built first. getItemView and getLoaderView receive it as their
        // convert view, so they inflate only when it is null.
        View view = super.getView(position, v, parent);

        // view type 0 is the loader row
        if (getItemViewType(position) == 0) {
            view = getLoaderView(view, parent);
        } else if (getItemViewType(position) == VIEW_ITEM_TYPE) {
            view = getItemView(position, view, parent);
        }

        return view;
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    protected int getNothingFoundResource() {
        return R.string.no_orders;
    }

    @Override
    public int getItemViewType(int position) {
        if (!isLoading()) {
            if (position >= 0 && position < mOrderList.size() && !isNothingFound()) {
                return VIEW_ITEM_TYPE;
            }

            // Only the single position right after the last order becomes the loader.
            if (position == mOrderList.size() && hasMore) {
                return 0;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
