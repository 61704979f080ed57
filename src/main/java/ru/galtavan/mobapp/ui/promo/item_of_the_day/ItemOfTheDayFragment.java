/*
 * Shows a single item-of-the-day card with the item's name, price, image and loyalty marker.
 * requestTopItemData fetches the item, stores it in mItem, passes it to a MainFragment parent and
 * fills the views if they exist. onResume requests the item when requiresLoading says so;
 * otherwise, after recreation, it refills the new views from mItem. onInvalidateData starts the
 * same request. Clicking the card posts an item click event and an analytics event once an item is
 * loaded.
 */
package ru.galtavan.mobapp.ui.promo.item_of_the_day;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.MainFragment;
import ru.galtavan.mobapp.fragment.UpdateableFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;

public class ItemOfTheDayFragment extends UpdateableFragment {

    private UNetworkImageView mItemImageView;
    private Item mItem;

    private TextView mTitleTextView;
    private TextView mPriceTextView;
    private ImageView mLoyaltyImageView;

    public Item getItem() {
        return mItem;
    }

    @Override
    protected void onInvalidateData() {
        // Reloads the item whenever the base class invalidates the data.
        requestTopItemData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are refilled from mItem only when no load is needed and isViewConfigured
        // returns false.
        if (requiresLoading()) {
            requestTopItemData();
        } else if (!isViewConfigured()) {
            // restore view after configuration change
            initViewWithData(mItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_item_of_the_day, container, false);
        mTitleTextView = (TextView) view.findViewById(R.id.item_name);
        mPriceTextView = (TextView) view.findViewById(R.id.item_price);
        mLoyaltyImageView = (ImageView) view.findViewById(R.id.item_loyalty);
        FontsUtils.setBold(mPriceTextView);
        mItemImageView = (UNetworkImageView) view.findViewById(R.id.item_image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before the first response do nothing.
                if (mItem != null) {
                    // The single card is reported at position 1, matching the one-based positions
                    // TopGoodsFragment reports for grid items.
                    mItem.setPosition(1);
                    Utils.tagEvent(getActivity(), Events.ProductEventMap.open(mItem, "productOfTheDay"));
                    EventBus.getDefault().post(new MiscEvents.ItemClickEvent(mItem, true));
                }
            }
        });

        return view;
    }

    private void initViewWithData(Item item) {
        // The loyalty price is shown only when loyalty is on and the price is positive: 300 with a
        // loyalty price of 270 shows 270. It reads mItem, which is the same object every caller
        // passes as item.
        double priceValue = (getGlobals().getLoyalty().isLoyaltyActivated() && mItem.getLoyaltyPrice() > 0) ? mItem.getLoyaltyPrice() : mItem.getPrice();
        mTitleTextView.setText(item.getName());
        mPriceTextView.setText(PriceFormatter.getFormattedPrice(Double.valueOf(priceValue)));
        mItemImageView.setImageUrl(item.getAverageImageUri(), getImageLoader());
        LoyaltyUtils.setSmileToView(item.getCategoryColor(), mLoyaltyImageView);
    }

    private void requestTopItemData() {
        getServer().getItemOfTheDay(new ServerResponseHandler(Item.class) {
            @Override
            protected void onSuccess(Object object) {
                // Marked loaded before the views are filled, so a later onResume does not request
                // again.
                setIsDataLoaded(true);
                mItem = (Item) object;
                mItem.setList("productOfTheDay");
                if (getParentFragment() instanceof MainFragment) {
                    List<Item> items = new ArrayList<Item>();
                    items.add(mItem);
                    ((MainFragment) getParentFragment()).notifyDataLoaded(items);
                } else {
                    Logger.logE("Main", "parent fragment is't MainFragment");
                }
                // The response may arrive after the view is destroyed; then the data waits in
                // mItem for onResume.
                if (getView() != null) {
                    initViewWithData(mItem);
                }
            }

            @Override
            protected void onAnyResult(boolean success, Object object) {
                super.onAnyResult(success, object);
                setIsLoadInProgress(false);
            }
        });
    }
}
