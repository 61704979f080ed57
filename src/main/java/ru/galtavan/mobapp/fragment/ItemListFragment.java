/*
 * Base for fragments that show a paged item list with a load-more control. onAttach requires the
 * host activity to supply basket, bookmark and comparison callbacks. Subclasses pass these to
 * makeItemAdapter through setupItemList. onResume either clears the list and calls
 * requestNextPage, or just refreshes the adapter. Each loaded page comes back through addMoreData,
 * which numbers and appends the items and then updates the adapter's loading, empty and has-more
 * flags. Item clicks are tagged for analytics and posted on the EventBus.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.bl.comparison.ItemComparisonProvider;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.ui.catalog.Level3Adapter;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.UListViewAdapter;

public abstract class ItemListFragment extends UpdateableFragment implements UListViewAdapter.OnLoadMoreClickListener {

    private static final String TAG = "ItemListFragment";

    protected List<Item> mItems = new ArrayList<>();
    protected Level3Adapter mItemAdapter;

    protected List<Category> mSubCategories = new ArrayList<>();

    protected ItemComparisonProvider mComparisonProvider;
    protected Basket.BasketChangeListener mBasketChangeListener;
    protected Bookmarks.BookmarkProvider mBookmarkProvider;

    protected ListView mItemListView;

    protected boolean hasMore = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each cast is checked on its own, so the rethrown exception names the exact interface the
        // activity lacks.
        try {
            mBasketChangeListener = (Basket.BasketChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Basket.BasketChangeListener");
        }
        try {
            mBookmarkProvider = (Bookmarks.BookmarkProvider) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Bookmarks.BookmarkProvider");
        }
        try {
            mComparisonProvider = (ItemComparisonProvider) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ItemComparisonProvider");
        }
    }

    protected abstract int getPageSize();

    protected abstract Level3Adapter makeItemAdapter(Basket.BasketChangeListener basketListener,
                                                     Bookmarks.BookmarkProvider mBookmarkProvider,
                                                     ItemComparisonProvider comparisonProvider);

    protected void initViewWithData() {

        mItemAdapter.setLoading(false);
        mItemAdapter.setNothingFound(mItems.size() == 0);
        // The more-items flag is set only if hasMore is true and at least one full page is held.
        // With a page size of 30, a list of 12 items clears it even when hasMore is true.
        mItemAdapter.setHasMore(hasMore && mItems.size() >= getPageSize());
        mItemAdapter.notifyDataSetChanged();
    }

    protected void addMoreData(List<Item> items) {
        if (items != null) {
            int start = mItems.size();
            for (int i = 0; i < items.size(); i++) {
                // Positions continue from the current list size. With 30 items already present, a
                // new batch of 30 is numbered 30 to 59.
                items.get(i).setPosition(start + i);
                mItems.add(items.get(i));
            }

            // A batch of 30 or more keeps hasMore true, and a shorter one sets it false. A null
            // batch leaves hasMore as it was. initViewWithData below then recomputes the adapter
            // flag from hasMore and the list size.
            hasMore = items.size() >= 30;
            mItemAdapter.setHasMore(hasMore);
        }
        updateCityId();
        updateUserAuthState();
        initViewWithData();
        setIsDataLoaded(true);
        mItemAdapter.notifyDataSetChanged();
    }

    protected void clearItemList() {
        mItems.clear();
    }

    protected boolean itemClicked(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter.getItem(position) instanceof Item) {
            ((Item) adapter.getItem(position)).setPosition(position + 1);
            Utils.tagEvent(getActivity(), Events.ProductEventMap.open((Item) adapter.getItem(position), "SearchResult"));
        } else {
            // A row whose adapter entry is not an Item returns false and posts nothing.
            return false;
        }
        // The event's origin tag depends on whether this fragment is a SearchResultsFragment.
        if (this instanceof SearchResultsFragment) {
            EventBus.getDefault().post(
                    new MiscEvents.ItemClickEvent((Item) adapter.getItem(position), true, "fromSearch")
            );
        } else {
            EventBus.getDefault().post(
                    new MiscEvents.ItemClickEvent((Item) adapter.getItem(position), true, "fromPortalsCatalog")
            );
        }
        return true;
    }

    protected void setupItemList(View view,
                                 Basket.BasketChangeListener basketListener,
                                 Bookmarks.BookmarkProvider bookmarkProvider,
                                 ItemComparisonProvider comparisonProvider) {

        // The adapter is created once and kept across view recreation. It starts in the loading
        // state, with this fragment as the load-more listener.
        if (mItemAdapter == null) {
            mItemAdapter = makeItemAdapter(basketListener,
                    bookmarkProvider, comparisonProvider);
            mItemAdapter.setLoading(true);
            mItemAdapter.setOnLoadMoreListener(this);
        }
        mItemListView = (ListView) view.findViewById(R.id.item_list);
        mItemListView.setOnItemClickListener((parent, view1, position, id) -> {
            itemClicked(parent, view1, position, id);
        });

        mItemListView.setAdapter(mItemAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading is needed when the city or auth state changed or the superclass asks for it. In
        // that case the list restarts from empty.
        if (requiresLoading()) {
            mItems.clear();
            requestNextPage();
        } else {
            initViewWithData();
        }

    }

    protected abstract void requestNextPage();

    @Override
    public abstract void onLoadMoreClick();

    @Override
    public boolean requiresLoading() {
        return cityUpdated() || authStateUpdated() || super.requiresLoading();
    }
}
