/*
 * Shows a short preview of an item's reviews, with links to the full list and, for logged-in
 * users, to writing a review. onCreate reads the item id and name from the arguments. onResume
 * hands the shared mFeedbackList to the list view, then either starts a three-review server
 * request or reveals the list once data is loaded. The response handler appends results into that
 * same list and refreshes the view only while the fragment still has one. The hosting activity
 * must implement Listener, which receives the all-reviews click.
 */
package ru.galtavan.mobapp.fragment.item;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.FeedbackList;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.Review;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.ui.item.review.AddReviewFragment;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.item.ItemReviewListView;

public class AbridgedReviewListFragment extends UDataServiceFragment {
    public static final String TOTAL_REVIEW_COUNT_KEY = "item_total_review_count";
    public static final String NAME_KEY = "item_name";
    public static final String ITEM_ID_KEY = "item_id";
    /**
     * Serves both as the request page size and as the total at or below which the all-reviews link
     * is hidden.
     */
    private static final int NUMBER_OF_REVIEWS = 3;

    /**
     * The same instance is given to the list view in onResume, so items appended on success appear
     * after updateView().
     */
    private FeedbackList mFeedbackList = new FeedbackList();

    private Item mItem;
    private int mItemId;
    private String mItemName;
    private Listener mListener;

    public interface Listener {
        public void onAllReviewsClick(String itemName, int itemId);
    }

    ItemReviewListView reviewListView;

    private ServerResponseHandler mOnItemReviewLoadListener = new ServerResponseHandler(
            FeedbackList.class) {

        @Override
        public void onAnyResult(boolean success, Object result) {
            // Runs for both outcomes, so the loaded flag is set even when the request fails.
            setIsDataLoaded(true);
        }

        @Override
        public void onSuccess(Object result) {
            mFeedbackList.addAll((FeedbackList) result);
            // The response can arrive after the view is destroyed; in that case the items are
            // still stored but no view is touched.
            if (getView() != null) {
                getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
                ItemReviewListView view = ((ItemReviewListView)(getView().findViewById(R.id.feedback_list)));
                view.setVisibility(View.VISIBLE);
                view.updateView();
            }
        }
    };

    public static AbridgedReviewListFragment getInstance(int itemId, String itemName,
                                                         int totalReviewCount) {
        AbridgedReviewListFragment fragment = new AbridgedReviewListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ITEM_ID_KEY, itemId);
        arguments.putString(NAME_KEY, itemName);
        arguments.putInt(TOTAL_REVIEW_COUNT_KEY, totalReviewCount);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Updates the arguments and mItemName, so the add-review event uses the new name.
     */
    public void update(String itemName, int totalReviewCount) {
        mItemName = itemName;
        // Click handlers read NAME_KEY from the arguments at click time, so they pick up the new
        // name; mItemId and the item id argument stay unchanged.
        getArguments().putString(AbridgedReviewListFragment.NAME_KEY, itemName);
        getArguments().putInt(AbridgedReviewListFragment.TOTAL_REVIEW_COUNT_KEY, totalReviewCount);
    }

    public void updateData() {
        // Requests the first page of NUMBER_OF_REVIEWS reviews, with the result delivered to
        // mOnItemReviewLoadListener.
        getServer().getItemFeedback(new Server.FeedbackContainer.Builder(mItemId)
                .setPageSize(NUMBER_OF_REVIEWS).create(), mOnItemReviewLoadListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        reviewListView = ((ItemReviewListView)(getView().findViewById(R.id.feedback_list)));
        reviewListView.setFeedbackList(mFeedbackList);

        // While the request runs, a progress bar sits inside the list. Otherwise, the first time
        // the view is configured after loading, the progress bar is swapped for the list.
        if (requiresLoading()) {
            reviewListView.addView(new ProgressBar(getActivity()));
            updateData();
        } else if (!isViewConfigured()) {
            getView().findViewById(R.id.feedback_list).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
            ((ItemReviewListView)(getView().findViewById(R.id.feedback_list))).updateView();
            setIsViewConfigured(true);
        }

        // Example: a total of 3 hides the link and 4 keeps it. INVISIBLE still reserves the link's
        // space in the layout.
        if (getArguments().getInt(AbridgedReviewListFragment.TOTAL_REVIEW_COUNT_KEY)
                <= AbridgedReviewListFragment.NUMBER_OF_REVIEWS) {
            getView().findViewById(R.id.all_reviews).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows the cast failure with a message naming the activity; setListener can replace
        // the listener afterwards.
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AbridgedReviewListFragment.Listener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mItemId = getArguments().getInt(AbridgedReviewListFragment.ITEM_ID_KEY);
        mItemName = getArguments().getString(AbridgedReviewListFragment.NAME_KEY);

        // Fetches item info asynchronously into mItem; nothing here waits for the result.
        getServer().getItemInfo(mItemId, new ServerResponseHandler(Item.class) {
            @Override
            protected void onSuccess(Object result) {
                mItem = (Item) result;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.f_item_feedback, null);

        ItemReviewListView listView = (ItemReviewListView) root.findViewById(R.id.feedback_list);

        listView.setListener(new ItemReviewListView.OnItemClickListener() {
            @Override
            public void onClick(Review item) {
                // Opens the tapped review as a new fragment, titled with the review string and the
                // item name from the arguments.
                mFragmentHelper.addNewFragment(ReviewFragment.getInstance(
                                getString(R.string.review),
                                getArguments().getString(AbridgedReviewListFragment.NAME_KEY),
                                item)
                );
            }
        });

        root.findViewById(R.id.all_reviews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onAllReviewsClick(getArguments().getString(
                        AbridgedReviewListFragment.NAME_KEY), getArguments().getInt
                        (AbridgedReviewListFragment.ITEM_ID_KEY));
            }
        });

        // Minimum height is half the screen height; for example, a screen 1920 pixels tall gives
        // 960.
        root.setMinimumHeight((int) (DimensionUtils.getDisplayMetrics(root).heightPixels * 0.5f));


        // Login is checked only when the view is created, not again on resume.
        if (getGlobals().isUserLoggedIn()) {
            initAddReviewButton(root);
        }

        return root;
    }

    private void initAddReviewButton(ViewGroup viewGroup) {
        View child = viewGroup.findViewById(R.id.add_review_btn);
        child.setVisibility(View.VISIBLE);
        // findViewById on a view that carries that id returns the view itself, so the listener
        // goes on the same button made visible above.
        child.findViewById(R.id.add_review_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses mItemName, which update() can change, together with the original mItemId.
                Utils.tagEvent(getActivity(), Events.ProductEventMap.newReview(mItemId, mItemName));
                mFragmentHelper.addNewFragment(AddReviewFragment.newInstance(mItemId));
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
