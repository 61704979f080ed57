/*
 * Shows one paged list of the user's orders (current, completed or unredeemed), chosen by the
 * argument that getInstance stores. onCreate picks the adapter for that type. updateData requests
 * the next page of 30 through the shared ServerResponseHandler, whose onSuccess appends to mList,
 * advances mPage and sets the adapter's loading, empty and has-more flags. Further pages come from
 * the adapter's load-more callback, and for current orders from onResume while that tab is active.
 * The host activity must implement CurrentOrdersUpdater, which gets the loaded count of current
 * orders after each page.
 */
package ru.galtavan.mobapp.fragment.orders;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.galtavan.mobapp.fragment.MyOrdersFragment;
import ru.galtavan.mobapp.fragment.UListFragment;
import ru.galtavan.mobapp.fragment.orders.adapters.CompleteOrdersListAdapter;
import ru.galtavan.mobapp.fragment.orders.adapters.CurrentOrdersListAdapter;
import ru.galtavan.mobapp.fragment.orders.adapters.MyOrdersListAdapter;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.OrderList;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.view.UListViewAdapter;

public class MyOrdersListFragment extends UListFragment implements MyOrdersListAdapter.OrderClickListener {

    /**
     * The ordinal is what getInstance stores and onCreate reads back, so reordering the constants
     * changes which list a restored fragment shows.
     */
    public enum OrdersType {
        CURRENT_ORDERS, COMPLETED_ORDERS, UNREDEEMED_ORDERS
    }

    /**
     * Implemented by the host activity; it receives the total number of current orders loaded so
     * far.
     */
    public interface CurrentOrdersUpdater {
        void updateOrders(int numberOfOrders);
    }

    private MyOrdersListAdapter mAdapter;
    /**
     * Handed to the adapter in onCreate; each page is appended here and then notifyDataSetChanged
     * is called, and clearData empties it.
     */
    private ArrayList<Order> mList = new ArrayList<Order>();
    private OrdersType orderType;
    /**
     * 1-based number of the next page to request; onSuccess advances it after each page.
     */
    private int mPage = 1;
    /**
     * Keeps updateData from sending a second request while one is still pending.
     */
    private boolean isLoading;
    private CurrentOrdersUpdater mOrdersUpdater;

    public static MyOrdersListFragment getInstance(OrdersType ordersType) {

        MyOrdersListFragment myOrdersListFragment = new MyOrdersListFragment();
        Bundle args = new Bundle();
        args.putInt("order_type", ordersType.ordinal());
        myOrdersListFragment.setArguments(args);
        return myOrdersListFragment;
    }

    private ServerResponseHandler listener = new ServerResponseHandler(OrderList.class) {
        @Override
        protected void onSuccess(Object response) {

            if (response instanceof OrderList) {

                OrderList list = (OrderList) response;
                mList.addAll(list);
                mPage++;
                isLoading = false;
                mAdapter.setNothingFound(mList.size() == 0);
                mAdapter.setLoading(false);
                // A full page of 30 means more may follow. For example, 30 orders returned sets
                // hasMore and 12 clears it; a list of exactly 30 costs one extra request that
                // comes back empty.
                mAdapter.setHasMore(list.size() >= 30);
                setIsDataLoaded(true);
                mAdapter.notifyDataSetChanged();

                // Only the current-orders list reports its size to the activity, and it reports
                // the running total, not the page size.
                if (orderType == OrdersType.CURRENT_ORDERS) {
                    mOrdersUpdater.updateOrders(mList.size());
                }
            }
        }

        @Override
        protected void onErrorOrWrongData(boolean aResult, Object aData) {
            // A failed page ends the request too, so a later load, load-more or refresh can send it.
            isLoading = false;
            super.onErrorOrWrongData(aResult, aData);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrown with a clearer message, so a host activity lacking the interface fails at
            // attach rather than when the first page loads.
            mOrdersUpdater = (CurrentOrdersUpdater) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OrdersUpdater");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getListView().setDivider(null);
        // mAdapter already exists here because onCreate runs before onCreateView.
        setListAdapter(mAdapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The switch has no default because all three constants map to an adapter, so mAdapter is
        // set whichever type was stored.
        orderType = OrdersType.values()[getArguments().getInt("order_type")];
        switch (orderType) {
            case CURRENT_ORDERS:
                mAdapter = new CurrentOrdersListAdapter(getActivity(), mList, this);
                break;
            case COMPLETED_ORDERS:
            case UNREDEEMED_ORDERS:
                mAdapter = new CompleteOrdersListAdapter(getActivity(), mList, this);
        }
        // Shows the loading row until the first page has arrived.
        mAdapter.setLoading(!isDataLoaded());
        mAdapter.setOnLoadMoreListener(new UListViewAdapter.OnLoadMoreClickListener() {
            @Override
            public void onLoadMoreClick() {
                updateData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isDataLoaded()) {
            mAdapter.setLoading(false);
            mAdapter.setNothingFound(mList.size() == 0);
            mAdapter.notifyDataSetChanged();
        } else {
            // Only the current list loads here, and only when it is the parent's active tab; this
            // cast requires the parent fragment to be a MyOrdersFragment.
            if (orderType == OrdersType.CURRENT_ORDERS && ((MyOrdersFragment) getParentFragment()).getActiveTab() == OrdersType.CURRENT_ORDERS.ordinal()) {
                updateData();
            }
        }
    }

    /**
     * Resets the loaded flag and the list but leaves mPage as it is. Call setPage to restart
     * paging, or the next updateData carries on from the old page number.
     */
    public void clearData() {
        setIsDataLoaded(false);
        mList.clear();
        clearListView();
    }

    public void clearListView() {
        mAdapter.setLoading(true);
        mAdapter.notifyDataSetChanged();
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public void updateData() {
        // Sends a request only when none is pending and either nothing has loaded yet or the last
        // page was full.
        if (!isLoading && (!isDataLoaded() || mAdapter.hasMore())) {

            Server.FeedbackContainer feedbackContainer = new Server.FeedbackContainer.Builder(0)
                    .setPageNum(mPage)
                    .setPageSize(30)
                    .create();

            switch (orderType) {
                case CURRENT_ORDERS:
                    getServer().getCurrentOrders(feedbackContainer, listener);
                    Logger.logD("ordersType: " + orderType, "size of list: " + mList.size());
                    break;
                case COMPLETED_ORDERS:
                    getServer().getCompletedOrders(feedbackContainer, listener);
                    Logger.logD("ordersType: " + orderType, "size of list: " + mList.size());
                    break;
                case UNREDEEMED_ORDERS:
                    getServer().getUnredeemedOrders(feedbackContainer, listener);
                    Logger.logD("ordersType: " + orderType, "size of list: " + mList.size());
                    break;
            }
            // Set after the request is dispatched; onSuccess clears it for an OrderList reply, and
            // onErrorOrWrongData clears it on failure.
            isLoading = true;
        }
    }

    @Override
    public void onClick(Order order, boolean isFinished) {
        // Opens the details screen; isFinished comes from the adapter that reported the click.
        mFragmentHelper.addNewFragment(OrderDetailsFragment.newInstance(order, isFinished));
    }
}
