/*
 * Lists an item's reviews page by page and opens a single review when one is tapped. Each request
 * sends mPage and then advances it, and results are appended to mFeedbackList, the same list the
 * adapter shows, so notifying the adapter is enough to display them. A page of at least 30 reviews
 * keeps hasMore true, and a load-more click requests the next page. onResume starts again from
 * page one when the server's last selected city differs from the fragment's stored one, and
 * onCreate fetches the item's breadcrumbs only for a debug log.
 */
package ru.galtavan.mobapp.fragment.item;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.activity.UDrawerActivity;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.FeedbackList;
import ru.galtavan.mobapp.model.ItemBreadcrumbsList;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.ui.item.review.AddReviewFragment;
import ru.galtavan.mobapp.view.UListViewAdapter;
import ru.galtavan.mobapp.view.review.ReviewListAdapter;

public class ReviewListFragment extends UDataServiceFragment implements UListViewAdapter.OnLoadMoreClickListener{

    private ReviewListAdapter mAdapter;

    public static ReviewListFragment getInstance(String tag, int itemId, String itemName) {

        ReviewListFragment fragment = new ReviewListFragment();
        Bundle args = new Bundle();
        args.putInt("item_id", itemId);
        args.putString("item_name", itemName);
        fragment.setArguments(tag, args);
        return fragment;
    }

    /**
     * Shared with the adapter; the shown code only clears it and appends to it in place, and never
     * reassigns it.
     */
    private FeedbackList mFeedbackList = new FeedbackList();

    /**
     * hasMore tells the adapter whether another page may exist; mPage is the next page number to
     * request.
     */
    private boolean hasMore = true;
    private int mPage = 1;

    private ServerResponseHandler mOnFeedbackLoadListener = new ServerResponseHandler(FeedbackList.class) {
        @Override
        public void onSuccess(final Object result) {
            // Marks the data as loaded and calls updateLastSelectedCity before appending; both
            // update inherited state that onResume checks.
            setIsDataLoaded(true);
            updateLastSelectedCity();
            mFeedbackList.addAll((FeedbackList) result);
            // A full page means more may follow: 30 results sets hasMore to true, while 12 sets it
            // to false before the adapter is told.
            hasMore = ((FeedbackList) result).size() >= 30;
            updateReviewListView();
        }
    };

    /**
     * Passes hasMore, redraws, and then clears the loading flag that onCreateView set.
     */
    private void updateReviewListView() {
        mAdapter.setHasMore(hasMore);
        mAdapter.notifyDataSetChanged();
        mAdapter.setLoading(false);
    }

    private final ServerResponseHandler mItemInfoListener = new ServerResponseHandler(ItemBreadcrumbsList.class) {
        @Override
        public void onSuccess(Object result) {
            ItemBreadcrumbsList data = (ItemBreadcrumbsList) result;
            // Needs at least two entries; it logs the names of the first, the second-to-last and
            // the last entry.
            if (data.size() > 1) {
                Log.d("ReviewList", String.format("portal %s, categoryGroup %s, category %s", data.get(0).getName(), data.get(data.size() - 2).getName(), data.get(data.size() - 1).getName()));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((UDrawerActivity) getActivity()).getSupportActionBar().setTitle(R.string.review_list);
        }

        // Fetches when nothing is loaded yet or the city has changed. On a city change, the page
        // counter, flag and list are reset first, so requestData asks for page 1 again. Otherwise,
        // if the view is not yet configured, the adapter is only refreshed from the kept list.
        if (!isDataLoaded() || getServer().getLastSelectedCityId() != getLastSelectedCityId()) {
            if (getServer().getLastSelectedCityId() != getLastSelectedCityId()) {
                mPage = 1;
                hasMore = true;
                mFeedbackList.clear();
                mAdapter.notifyDataSetChanged();
            }
            requestData();
        } else if (!isViewConfigured()) {
            updateReviewListView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.f_review_list, container, false);
        ListView reviewList = (ListView) root.findViewById(R.id.review_list);
        Log.e("Reviews", "onCreateView");

        // Each new view gets a fresh adapter over the retained list, and it starts in the loading
        // state.
        mAdapter = new ReviewListAdapter(getActivity(), mFeedbackList);
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setLoading(true);
        mAdapter.setOnReviewClickListener(review ->
            mFragmentHelper.addNewFragment(ReviewFragment.getInstance(getString(R.string.review),
                    getArguments().getString("item_name"),
                    review)));
        reviewList.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setFragmentTag("AllReviews");
        getServer().getItemBreadcrumbs(getArguments().getInt("item_id"), mItemInfoListener);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add-review menu appears only for logged-in users.
        if (getGlobals().isUserLoggedIn()) {
            inflater.inflate(R.menu.review_list, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.add_review_btn) {
            mFragmentHelper.addNewFragment(AddReviewFragment.newInstance(getArguments().getInt("item_id")));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void requestData() {
        // mPage++ sends the current value and then increments it: the first call asks for page 1
        // and leaves mPage at 2.
        getServer().getItemFeedback(
                new Server.FeedbackContainer.Builder(getArguments().getInt("item_id")).setPageNum(mPage++).create(),
                mOnFeedbackLoadListener);
    }

    @Override
    public void onLoadMoreClick() {
        // Each load-more click fetches the next page; the results arrive in
        // mOnFeedbackLoadListener.
        requestData();
    }
}
