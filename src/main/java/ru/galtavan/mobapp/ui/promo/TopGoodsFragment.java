/*
 * Shows a two-column grid of promoted goods: the item of the day, fetched by one server request,
 * followed by best sellers, fetched by a second request. Both responses are merged into the single
 * mItems list, which the inner adapter also holds, so the list is cleared and refilled in place
 * rather than replaced. mRequstCount counts successful responses, and the grid replaces the
 * progress bar only once both have arrived. The count is saved with the items across recreation,
 * and requiresLoading uses it to decide whether onResume must fetch again. Each response is also
 * passed to the parent when that parent is a MainFragment.
 */
package ru.galtavan.mobapp.ui.promo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.MainFragment;
import ru.galtavan.mobapp.fragment.UpdateableFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;

public class TopGoodsFragment extends UpdateableFragment {

    /**
     * Number of requests requestTopGoods starts; loading is finished when mRequstCount reaches
     * this value.
     */
    private static final int REQUEST_COUNT = 2;

    /**
     * Limit passed to getTopGoods for the best-seller request.
     */
    private static final int ITEM_LIMIT = 8;

    @BindView(R.id.items_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * Successful responses since the last requestTopGoods. It is reset to 0 there, incremented by
     * updateLoadingState, and saved in onSaveInstanceState so that a recreated fragment holding
     * both responses skips reloading.
     */
    int mRequstCount;

    private LinearLayoutManager mLayoutManager;

    /**
     * Created once in onCreate and attached again to each new RecyclerView; it reads mItems by
     * reference.
     */
    private TopGoodsAdapter mAdapter;
    private ArrayList<Item> mItems = new ArrayList();
    /**
     * Last item of the day received; it is also stored at index 0 of mItems.
     */
    private Item mItem;

    public TopGoodsFragment() {
        super();
    }

    public List<Item> getItems() {
        return mItems;
    }

    public Item getItem() {
        return mItem;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mItems is restored before the adapter is built below, so the adapter gets the restored
        // list rather than the empty initial one.
        if (savedInstanceState != null) {
            mItems = savedInstanceState.getParcelableArrayList("items");
            mRequstCount = savedInstanceState.getInt("request_count");
        }
        if(mAdapter == null){
            mAdapter = new TopGoodsAdapter(getActivity(),mItems,getImageLoader());
            // Loyalty mode decides whether the adapter shows loyalty prices; updateView reads it
            // again after each load.
            mAdapter.setNPL(getGlobals().getLoyalty().isLoyaltyActivated());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_top_goods, container, false);
        ButterKnife.bind(this, view);

        mRecyclerView.setHasFixedSize(false);
        // Nested scrolling is turned off for the grid, and fixed size is off so that its size
        // follows the item count.
        mRecyclerView.setNestedScrollingEnabled(false);

        // Two columns filled row by row, so position 0, the item of the day, sits top-left and the
        // best sellers follow.
        mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        // Each item gets half the margin on every side, which leaves a full margin between
        // neighbours.
        mRecyclerView.addItemDecoration(new DividerSpaceDecorator(getResources().getDimensionPixelOffset(R.dimen.half_std_margin)));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // requiresLoading first syncs the data-loaded flag with mRequstCount, so a fragment
        // restored with both responses goes straight to the else branch.
        if (requiresLoading()) {
            requestTopGoods();
            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            setIsLoadInProgress(false);
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            // The view is new after recreation, so the existing adapter must be attached again
            // here.
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Starts both requests at once; their callbacks may arrive in either order.
     */
    private void requestTopGoods() {
        mRecyclerView.setVisibility(View.GONE);
        // Cleared in place, not reassigned, because the adapter holds this same list object.
        mItems.clear();
        mRequstCount = 0;
        getServer().getItemOfTheDay(new ServerResponseHandler(Item.class) {
            @Override
            protected void onSuccess(Object object) {
                // The flag is set on this response alone, but requiresLoading overwrites it from
                // mRequstCount, so resuming after only this response still reloads.
                setIsDataLoaded(true);
                mItem = (Item) object;
                // The list name travels into the analytics event when the card is clicked.
                mItem.setList("productOfTheDay");
                if (getParentFragment() instanceof MainFragment) {
                    List<Item> items = new ArrayList<Item>();
                    items.add(mItem);
                    ((MainFragment) getParentFragment()).notifyDataLoaded(items);
                } else {
                    Logger.logE("Main", "parent fragment is't MainFragment");
                }
                // Inserted at index 0 whatever the arrival order. If the best sellers came first
                // they shift right, so after both responses this item is at position 0, the card
                // the adapter labels as item of the day.
                mItems.add(0, mItem);
                updateLoadingState();
            }
        });
        getServer().getTopGoods(ITEM_LIMIT, new ServerResponseHandler(ItemList.class) {

            @Override
            protected void onSuccess(Object object) {
                // Appended after anything already present, for example after the item of the day
                // if it arrived first.
                mItems.addAll((List<Item>) object);
                Logger.logD("StdRes", Integer.toString(mItems.size()));
                for (Item item : (List<Item>) object) {
                    item.setList("bestSellers");
                }
                // Passes the whole merged list, which includes the item of the day only if that
                // response arrived first.
                if (getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).notifyDataLoaded(mItems);
                } else {
                    Logger.logE("Main", "parent fragment is't MainFragment");
                }
                updateLoadingState();
            }
        });
    }

    /**
     * Called once per successful response. The first call (count 1) just returns; the second
     * (count 2) ends loading and shows the grid.
     */
    private void updateLoadingState() {
        ++mRequstCount;
        if (mRequstCount < REQUEST_COUNT) {
            return;
        }
        setIsLoadInProgress(false);

        updateView();
    }

    private void updateView() {
        final View view = getView();
        // A response can arrive after the view is destroyed. Then nothing is shown here, and the
        // next onResume attaches the adapter because the count already equals REQUEST_COUNT.
        if (view != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setNPL(getGlobals().getLoyalty().isLoyaltyActivated());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Items are saved as parcelables together with the count, so onCreate can restore both.
        outState.putParcelableArrayList("items", mItems);
        outState.putInt("request_count", mRequstCount);
    }

    @Override
    public boolean requiresLoading() {
        // Data counts as loaded only when both responses were received; a count of 1 still
        // requires loading.
        setIsDataLoaded(mRequstCount == REQUEST_COUNT);
        return super.requiresLoading();
    }


    /**
     * Binds mItems to top-card views. Each card shows either the loyalty price or the regular
     * price, and only the first card shows the item-of-the-day label.
     */
    private static class TopGoodsAdapter extends RecyclerView.Adapter<TopGoodsAdapter.ViewHolder> {
        private Context mContext;
        private List<Item> mItems;
        /**
         * When true, cards show the loyalty price for items whose loyalty price is above zero.
         */
        private boolean isNPL;

        private ImageLoader mImageLoader;

        private TopGoodsAdapter(Context mContext, List<Item> items, ImageLoader imageLoader) {
            this.mContext = mContext;
            this.isNPL = isNPL;
            this.mItems = items;
            this.mImageLoader = imageLoader;
        }

        public boolean isNPL() {
            return isNPL;
        }

        public void setNPL(boolean NPL) {
            isNPL = NPL;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_top_card_view,
                    parent, false);

            ViewHolder viewHolder = new ViewHolder(itemView, (TextView) itemView.findViewById(R.id.item_title),
                    (TextView) itemView.findViewById(R.id.item_price),
                    (UNetworkImageView) itemView.findViewById(R.id.item_image),
                    (ImageView) itemView.findViewById(R.id.item_loyalty),
                    itemView.findViewById(R.id.item_of_day_label));
            FontsUtils.setBold(viewHolder.mPriceTextView);
            itemView.setTag(viewHolder);
            // One listener per created view. It reads the holder from the view tag at click time,
            // so it uses the item bound most recently, not the one bound at creation.
            itemView.setOnClickListener(view -> {
                Item item1 = mItems.get(((ViewHolder) view.getTag()).position);
                // Positions are reported one-based: the card at adapter position 0 is reported as
                // 1.
                item1.setPosition(((ViewHolder) view.getTag()).position + 1);
                EventBus.getDefault().post(new MiscEvents.ItemClickEvent(item1, true));
                // The analytics event carries the list name set on load, productOfTheDay or
                // bestSellers; mContext is the activity passed in onCreate.
                Utils.tagEvent((FragmentActivity) mContext, Events.ProductEventMap.open(item1, item1.getList()));
            });


            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Item item = mItems.get(position);
            // The loyalty price wins only in loyalty mode and when positive. A price of 500 with a
            // loyalty price of 450 shows 450, but a loyalty price of 0 falls back to 500.
            double priceValue = (isNPL && item.getLoyaltyPrice() > 0) ? item.getLoyaltyPrice() : item.getPrice();
            holder.mTitleTextView.setText(item.getName());
            holder.mPriceTextView.setText(PriceFormatter.getFormattedPrice(Double.valueOf(priceValue)));
            holder.mNetworkImageView.setImageUrl(item.getAverageImageUri(), mImageLoader);

            // Stored for the click listener, because views are recycled across positions.
            holder.position = position;
            
            // Set both ways, since a recycled view that once showed position 0 must hide the label
            // again.
            final int visibility = position == 0 ? View.VISIBLE : View.GONE;
            holder.mItemOfDayLabel.setVisibility(visibility);

            LoyaltyUtils.setSmileToView(item.getCategoryColor(),holder.mLoyaltySmileView);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public UNetworkImageView mNetworkImageView;
            public TextView mTitleTextView;
            public TextView mPriceTextView;
            public ImageView mLoyaltySmileView;

            public View mItemOfDayLabel;
            public int position;

            public ViewHolder(View itemView, TextView title, TextView price, UNetworkImageView imageView, ImageView smileView, View item_of_day_label) {
                super(itemView);
                mItemOfDayLabel = item_of_day_label;
                mTitleTextView = title;
                mPriceTextView = price;
                mNetworkImageView = imageView;
                mLoyaltySmileView = smileView;
            }
        }
    }

    /**
     * Adds space to the left of the first item and to the right of the last; all other items keep
     * the default offsets.
     */
    public static class SideSpaceDecorator extends RecyclerView.ItemDecoration {

        private int mSpacePx;

        public SideSpaceDecorator(int spacePx) {
            super();
            mSpacePx = spacePx;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // With only one item, this first branch runs, so that item gets left space but no
            // right space.
            if (itemPosition == 0) {
                outRect.set(mSpacePx, 0, 0, 0);
            } else if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.set(0, 0, mSpacePx, 0);
            } else {
                super.getItemOffsets(outRect, itemPosition, parent);
            }
        }
    }

    /**
     * Gives every item equal space on all four sides.
     */
    public static class DividerSpaceDecorator extends RecyclerView.ItemDecoration {

        private int mSpacePx;

        public DividerSpaceDecorator(int spacePx) {
            super();
            mSpacePx = spacePx;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // Integer halves: spacePx 16 gives 8 per side and 16 between neighbours, while an odd
            // 15 gives 7 per side and 14 between.
            outRect.set(mSpacePx / 2, mSpacePx / 2, mSpacePx / 2, mSpacePx / 2);
        }
    }
}
