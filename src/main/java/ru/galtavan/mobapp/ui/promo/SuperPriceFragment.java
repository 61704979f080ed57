/*
 * Shows up to ITEM_LIMIT super-price items in a two-column grid and passes them to the parent
 * MainFragment. onCreate restores the loaded flag and the items from saved state, then builds the
 * adapter over that list. onCreateView binds the views through ButterKnife and sets up the grid.
 * onResume either calls requestItems and shows the progress bar, or points the adapter at the
 * current list and shows it. A successful request refills mItems in place, labels the items,
 * notifies the parent and calls updateView to replace the progress bar with the grid. A click on
 * an item is reported to analytics and posted on the EventBus.
 */
package ru.galtavan.mobapp.ui.promo;

import android.content.Context;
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
import ru.galtavan.mobapp.model.SuperPriceItemList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;

public class SuperPriceFragment extends UpdateableFragment {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String DATA_LOADED_KEY = "data_loaded";
    private static final String ITEMS_KEY = "items";

    /**
     * The number of items requested from getSuperPriceItems.
     */
    protected static final int ITEM_LIMIT = 7;

    /**
     * Shared with the adapter. onCreate can replace it with the restored list, so onResume assigns
     * it to the adapter again.
     */
    protected List<Item> mItems = new ArrayList<>();
    protected SuperPriceAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    // привязываются через SuperPriceFragment_ViewBinding
    ProgressBar mProgressBar;
    RecyclerView mRecyclerView;

    public List<Item> getItems() {
        return mItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While loading, the grid is hidden and the progress bar is shown; updateView swaps them
        // back once data arrives.
        if (requiresLoading()) {
            requestItems();
            mProgressBar.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Setting the adapter and its list again makes a restored list or a recreated view
            // show the current items.
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.mItems = mItems;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because mItems comes either from the ArrayList initializer or from
        // getParcelableArrayList, which returns an ArrayList.
        outState.putBoolean(DATA_LOADED_KEY, isDataLoaded());
        outState.putParcelableArrayList(ITEMS_KEY, (ArrayList<Item>)mItems);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_super_price, container, false);
        // Fills mProgressBar and mRecyclerView, so it has to run before they are used below.
        ButterKnife.bind(this, view);

        mRecyclerView.setHasFixedSize(false);
        // With nested scrolling off, the grid does not take part in a scrolling parent's nested
        // scrolling.
        mRecyclerView.setNestedScrollingEnabled(false);

        // Two columns: seven items fill three rows and one cell of a fourth.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHorizontalScrollBarEnabled(false);

        // Only the divider spacing is added here; the side spacing decorator is not.
        mRecyclerView.addItemDecoration(new TopGoodsFragment.DividerSpaceDecorator(getResources().getDimensionPixelOffset(R.dimen.half_std_margin)));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the flag and the list are restored before the adapter is built, so the adapter
        // wraps the restored list.
        if (savedInstanceState != null) {
            setIsDataLoaded(savedInstanceState.getBoolean(DATA_LOADED_KEY, false));
            mItems = savedInstanceState.getParcelableArrayList(ITEMS_KEY);
        }
        // The adapter is built once per instance. Its loyalty flag is read now and read again in
        // updateView.
        if(mAdapter == null) {
            mAdapter = new SuperPriceAdapter(getActivity(), mItems, getImageLoader());
            mAdapter.setNPL(getGlobals().getLoyalty().isLoyaltyActivated());
        }
        setFragmentTag("Main");
    }

    protected void requestItems() {
        setIsDataLoaded(false);
        getServer().getSuperPriceItems(ITEM_LIMIT, new ServerResponseHandler(SuperPriceItemList.class) {

            @Override
            protected void onSuccess(Object obj) {
                setIsDataLoaded(true);
                // Refilling in place keeps the adapter's reference to mItems valid.
                mItems.clear();
                mItems.addAll((SuperPriceItemList) obj);
                //помечаем товары меткой списка суперцены для аналитики
                for (Item item : mItems) {
                    item.setList("superPrice");
                }
                // Only a MainFragment parent is notified; with any other parent the result is only
                // logged.
                if (getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).notifyDataLoaded(mItems);
                } else {
                    Logger.logE("Main", "parent fragment is't MainFragment");
                }
                // updateView does nothing when there is no view; the next onResume shows the
                // loaded items instead.
                updateView();
            }

            @Override
            protected void onAnyResult(boolean error, Object result) {
                super.onAnyResult(error, result);
                // The in-progress flag is cleared on both success and failure.
                setIsLoadInProgress(false);
            }
        });
    }

    protected void updateView() {
        if (getView() != null) {
            // Setting the adapter again makes the grid rebind every row from the refilled list.
            // The rows are bound on a later layout pass, so the loyalty flag set on the next line
            // still takes effect.
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setNPL(getGlobals().getLoyalty().isLoyaltyActivated());
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    protected static class SuperPriceAdapter extends RecyclerView.Adapter<SuperPriceAdapter.ViewHolder> {
        private List<Item> mItems;
        private Context mContext;
        private ImageLoader mImageLoader;

        /**
         * When true, a positive loyalty price replaces the regular price in onBindViewHolder.
         */
        private boolean isNPL;

        private SuperPriceAdapter(Context context, List<Item> items, ImageLoader imageLoader) {
            mContext = context;
            mItems = items;
            mImageLoader = imageLoader;
        }

        public boolean isNPL() {
            return isNPL;
        }

        public void setNPL(boolean NPL) {
            isNPL = NPL;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v_super_price, parent, false);
            ViewHolder vholder = new ViewHolder(
                    view,
                    (TextView) view.findViewById(R.id.item_title),
                    (TextView) view.findViewById(R.id.item_old_price),
                    (TextView) view.findViewById(R.id.item_price),
                    (ImageView) view.findViewById(R.id.item_loyalty),
                    (UNetworkImageView) view.findViewById(R.id.item_image)
            );

            FontsUtils.setBold(vholder.priceTextView);
            // Both price views are made bold once per created view.
            FontsUtils.setBold(vholder.oldPriceTextView);

            view.setTag(vholder);

            // Here the position is 0-based, so the first cell reports 0. The posted Item carries
            // only its position and id, while analytics receives the full bound item.
            view.setOnClickListener( v -> {
                Item item = new Item();
                ViewHolder holder = (ViewHolder) v.getTag();
                item.setPosition(holder.position);
                item.setId(mItems.get(holder.position).getId());

                Utils.tagEvent((FragmentActivity)mContext, Events.ProductEventMap.open(mItems.get(holder.position), "superPrice"));
                EventBus.getDefault().post(new MiscEvents.ItemClickEvent(item, true));
            });

            return vholder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Item item = mItems.get(position);
            holder.titleTextView.setText(item.getName());

            // A start price of zero or less hides the old price. INVISIBLE, unlike GONE, keeps the
            // space the view takes up.
            if (item.getStartPrice() <= 0) {
                holder.oldPriceTextView.setVisibility(View.INVISIBLE);
            } else {
                holder.oldPriceTextView.setVisibility(View.VISIBLE);
                holder.oldPriceTextView.setText(PriceFormatter.getFormattedPrice(item.getStartPrice()));
            }

            // With isNPL true, price 200 and loyalty price 180, the cell shows 180. With a loyalty
            // price of 0 it shows 200.
            double price = isNPL && item.getLoyaltyPrice() > 0 ? item.getLoyaltyPrice() : item.getPrice();

            holder.priceTextView.setText(PriceFormatter.getFormattedPrice(price));
            // The placeholder is shown until the image at the URL loads.
            holder.imageView.setDefaultImageResId(R.drawable.photo_placeholder);
            holder.imageView.setImageUrl(item.getAverageImageUri(), mImageLoader);
            // The index is stored for the click listener, which looks the item up again in mItems.
            holder.position = position;

            LoyaltyUtils.setSmileToView(item.getCategoryColor(), holder.loyaltySmileView);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTextView;
            public TextView oldPriceTextView;
            public TextView priceTextView;
            public ImageView loyaltySmileView;
            public UNetworkImageView imageView;
            /**
             * Index in the adapter's list of the item last bound to this holder.
             */
            public int position;

            public ViewHolder(View itemView, TextView titleTextView, TextView oldPriceTextView, TextView priceTextView, ImageView loyaltySmileView, UNetworkImageView imageView) {
                super(itemView);
                this.titleTextView = titleTextView;
                this.oldPriceTextView = oldPriceTextView;
                this.priceTextView = priceTextView;
                this.loyaltySmileView = loyaltySmileView;
                this.imageView = imageView;
            }
        }
    }
}
