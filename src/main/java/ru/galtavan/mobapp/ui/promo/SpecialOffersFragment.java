/*
 * Shows the main-page special offers in a horizontal list and passes their full product info to
 * the parent MainFragment. requestSpecialOffers loads the offers into mMainPageItems, which the
 * adapter shares by reference, then requests item info for those ids; mItemsInfoListener tags the
 * returned items and hands them to the parent. Loading starts on resume when requiresLoading() is
 * true, and again whenever the data is invalidated. onAttach creates the adapter before
 * onCreateView attaches it to the RecyclerView. A click on an offer is reported to analytics and
 * posted on the EventBus.
 */
package ru.galtavan.mobapp.ui.promo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.ItemImageHelper;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.MainFragment;
import ru.galtavan.mobapp.fragment.UpdateableFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.model.MainPageItem;
import ru.galtavan.mobapp.model.MainPageItemList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.IntListUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;

public class SpecialOffersFragment extends UpdateableFragment {
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this same list instance. It is cleared and refilled in place, never
     * replaced, so notifyDataSetChanged is enough to show new contents.
     */
    private List<MainPageItem> mMainPageItems = new ArrayList<>();
    private SpecialOffersAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * mItemsInfoListener - получает данные о товарах спецпредложений и передает их
     * родительскому MainFragment
     */
    private final ServerResponseHandler mItemsInfoListener = new ServerResponseHandler(ItemList.class) {
        @Override
        public void onSuccess(Object obj) {
            // Each item gets the same "specialOffers" label that the click handler passes to
            // analytics.
            ItemList items = (ItemList) obj;
            for (Item item : items) {
                item.setList("specialOffers");
            }
            // Only a MainFragment parent receives the items; with any other parent the result is
            // only logged as an error.
            if (getParentFragment() instanceof MainFragment) {
                ((MainFragment) getParentFragment()).notifyDataLoaded(items);
            } else {
                Logger.logE("Main", "parent fragment is't MainFragment");
            }
        }

        @Override
        protected void onErrorOrWrongData(boolean error, Object result) {

        }
    };
    /**
     * The field is static, so all instances share it, and each instance overwrites it in
     * onFirstCreate.
     */
    public static Boolean isUserLoggedIn;

    /**
     * Returns the live list, not a copy, so callers see every later refill.
     */
    public List<MainPageItem> getItems() {
        return mMainPageItems;
    }

    @Override
    protected void onInvalidateData() {
        requestSpecialOffers();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When requiresLoading() is false, a resume does not fetch again and the current list
        // stays on screen.
        if (requiresLoading()) {
            requestSpecialOffers();
        }
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("SpecialOffer");
        isUserLoggedIn = getGlobals().isUserLoggedIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout must itself be a RecyclerView, or this cast fails.
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.f_promo_special_offers, container, false);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        // mAdapter already exists at this point because onAttach runs before onCreateView.
        mRecyclerView.setAdapter(mAdapter);

        // Both spacing decorators come from TopGoodsFragment: one gets half the standard margin
        // and the other the full standard margin, in pixels.
        mRecyclerView.addItemDecoration(new TopGoodsFragment.DividerSpaceDecorator(getResources().getDimensionPixelOffset(R.dimen.half_std_margin)));
        mRecyclerView.addItemDecoration(new TopGoodsFragment.SideSpaceDecorator(getResources().getDimensionPixelOffset(R.dimen.std_margin)));

        return mRecyclerView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The loyalty flag is read here once and read again after each successful load in
        // requestSpecialOffers.
        mAdapter = new SpecialOffersAdapter(getActivity(), mMainPageItems, getImageLoader());
        mAdapter.setNPL(getGlobals().getLoyalty().isLoyaltyActivated());
    }

    private void requestSpecialOffers() {
        // The in-progress flag is cleared in onAnyResult, which runs on success and on error
        // alike.
        setIsLoadInProgress(true);
        getServer().getMainPageGoodsAsync(new ServerResponseHandler(MainPageItemList.class) {
            @Override
            protected void onSuccess(Object obj) {
                setIsDataLoaded(true);
                // Refilling the shared list in place keeps the adapter's reference valid.
                mMainPageItems.clear();
                mMainPageItems.addAll((MainPageItemList) obj);

                // Ids are collected in list order, so offers with ids 5 and 9 give the request [5,
                // 9]. The reply goes to mItemsInfoListener, not to this adapter.
                List<Integer> pIds = new ArrayList<>();
                for (MainPageItem specialOffer : mMainPageItems) {
                    pIds.add(specialOffer.id);
                }

                getServer().getItemInfo(IntListUtils.makeIntArrayFromIntList(pIds), mItemsInfoListener);

                // With no view yet, only the list is filled; onCreateView later attaches the
                // adapter, which already holds the new data.
                if (getView() != null) {
                    mAdapter.setNPL(getGlobals().getLoyalty().isLoyaltyActivated());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onAnyResult(boolean error, Object result) {
                super.onAnyResult(error, result);
                // The flag is cleared here so that no outcome leaves it set.
                setIsLoadInProgress(false);
            }
        });
    }

    /**
     * Binds each offer's title, price, label, image and loyalty smile from the fragment's shared
     * list.
     */
    private static class SpecialOffersAdapter extends RecyclerView.Adapter<SpecialOffersAdapter.ViewHolder> {

        private List<MainPageItem> mItems;
        private Context mContext;
        private ImageLoader mImageLoader;

        /**
         * When true, a positive loyaltyPrice replaces the regular price in onBindViewHolder.
         */
        private boolean isNPL;

        private SpecialOffersAdapter(Context context, List<MainPageItem> items, ImageLoader imageLoader) {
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_special_offer, parent, false);

            ViewHolder vholder = new ViewHolder(
                    view,
                    (TextView) view.findViewById(R.id.item_title),
                    (TextView) view.findViewById(R.id.item_price),
                    (TextView) view.findViewById(R.id.item_comment),
                    (ImageView) view.findViewById(R.id.item_loyalty),
                    (UNetworkImageView) view.findViewById(R.id.item_image)

            );

            // The font is set once per created view; rebinding a reused holder keeps it.
            FontsUtils.setBold(vholder.priceTextView);

            // The tag lets the click listener find the holder, whose position is rewritten on
            // every bind, so a click always reads the offer currently shown.
            view.setTag(vholder);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds an Item from the offer's id, name and price. The position is 1-based:
                    // the first card reports 1.
                    Item item = new Item();
                    ViewHolder holder = (ViewHolder) v.getTag();
                    item.setId(mItems.get(holder.position).id);
                    item.setName(mItems.get(holder.position).goodName);
                    item.setPrice(mItems.get(holder.position).price);
                    item.setPosition(holder.position + 1);

                    Utils.tagEvent((FragmentActivity) mContext, Events.ProductEventMap.open(item, "specialOffers"));
                    EventBus.getDefault().post(new MiscEvents.ItemClickEvent(item, true));
                }

            });
            return vholder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MainPageItem specialOffer = mItems.get(position);

            // With isNPL true, price 150 and loyaltyPrice 120, the card shows 120. With
            // loyaltyPrice 0, or with isNPL false, it shows 150.
            double price = isNPL && specialOffer.loyaltyPrice > 0 ? specialOffer.loyaltyPrice : specialOffer.price.doubleValue();

            holder.titleTextView.setText(specialOffer.goodName);
            holder.priceTextView.setText(PriceFormatter.getFormattedPrice(price));
            holder.commentTextView.setText(specialOffer.label);
            holder.imageView.setImageUrl(ItemImageHelper.getAverageImageUri(specialOffer.photoId), mImageLoader);
            // The index is stored for the click listener, which looks the offer up again in
            // mItems.
            holder.position = position;

            // The smile image is chosen from the offer's marketingProductColorType.
            LoyaltyUtils.setSmileToView(specialOffer.marketingProductColorType, holder.loyaltySmileView);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }


        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTextView;
            public TextView priceTextView;
            public UNetworkImageView imageView;
            public TextView commentTextView;
            public ImageView loyaltySmileView;
            /**
             * Index in the adapter's list of the offer last bound to this holder.
             */
            public int position;

            public ViewHolder(View itemView, TextView titleTextView, TextView priceTextView, TextView commentTextView, ImageView loyaltySmileView, UNetworkImageView imageView) {
                super(itemView);
                this.titleTextView = titleTextView;
                this.priceTextView = priceTextView;
                this.commentTextView = commentTextView;
                this.imageView = imageView;
                this.loyaltySmileView = loyaltySmileView;
            }
        }
    }
}
