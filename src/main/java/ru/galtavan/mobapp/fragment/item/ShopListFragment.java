/*
 * Loads an item's availability across shops, shows it in an AvailabilityListView and opens a shop
 * info dialog when a shop is tapped. onCreate reads the item id, and each successful load replaces
 * the contents of mItemAvailabilityInShopList, the list handed to the view in onResume. onResume
 * either starts a load behind a progress bar or, when data is already held, shows the list at
 * once.
 */
package ru.galtavan.mobapp.fragment.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.fragment.ShopInfoDialogFragment;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.ItemAvailabilityInShopList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.item.AvailabilityListView;

public class ShopListFragment extends UDataServiceFragment{

    private ItemAvailabilityInShopList mItemAvailabilityInShopList = new ItemAvailabilityInShopList();

    private int mItemId;

    AvailabilityListView availabilityListView;

    public static ShopListFragment getInstance(int itemId) {
        ShopListFragment fragment = new ShopListFragment();

        Bundle args = new Bundle();
        args.putInt("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Also stores the item name used in the analytics event; the one-argument variant leaves it
     * null.
     */
    public static ShopListFragment getInstance(int itemId, String itemTitle) {
        ShopListFragment fragment = new ShopListFragment();

        Bundle args = new Bundle();
        args.putInt("item_id", itemId);
        args.putString("item_name", itemTitle);
        fragment.setArguments(args);

        return fragment;
    }

    private ServerResponseHandler mItemAvailabilityLoadListener = new ServerResponseHandler(ItemAvailabilityInShopList.class) {

        @Override
        public void onAnyResult(final boolean isSuccess, final Object result) {
            // Marks the data as loaded after success and failure alike.
            setIsDataLoaded(true);
        }

        @Override
        public void onSuccess(final Object result) {
            // Replaces the contents rather than appending, so a repeated load does not duplicate
            // shops; the views are touched only while the fragment still has a view, since the
            // response can arrive after the view is gone.
            mItemAvailabilityInShopList.clear();
            mItemAvailabilityInShopList.addAll((ItemAvailabilityInShopList) result);
            if (getView() != null) {
                getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
                availabilityListView.setVisibility(View.VISIBLE);
                availabilityListView.updateView();
            }
        }
    };

    public void updateData() {
        getServer().getItemAvailability(mItemId, mItemAvailabilityLoadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        availabilityListView.setItemAvailabilityList(mItemAvailabilityInShopList);
        // When requiresLoading is false, the list already held is shown at once without a new
        // request.
        if (requiresLoading()) {
            availabilityListView.addView(new ProgressBar(getActivity()));
            updateData();
        } else {
            getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
            availabilityListView.updateView();
            availabilityListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_availability_by_shop, null);
        availabilityListView = (AvailabilityListView) v.findViewById(R.id.availability_list);
        // The city label comes from the server's last selected city id; if no city in the global
        // list matches, no label is set.
        City currentCity = (new CityHelper(getGlobals().getCityList())).findCity(getServer().getLastSelectedCityId());
        if (currentCity != null) {
            availabilityListView.setCity(currentCity.getName());
        }
        availabilityListView.setOnItemClickListener(new AvailabilityListView.OnItemClickListener() {
            @Override public void onItemClick(int shopId) {
                // The analytics event is tagged only when this fragment is nested in ItemFragment;
                // the dialog opens in every case.
                if (getParentFragment() instanceof ItemFragment) {
                    final int itemId = getArguments().getInt("item_id");
                    final String itemName = getArguments().getString("item_name");
                    Utils.tagEvent(getActivity(), Events.ProductEventMap.availabilityClick(itemId, itemName, shopId));
                }
                ShopInfoDialogFragment.getInstance(shopId).show(getActivity().getSupportFragmentManager(), ShopInfoDialogFragment.TAG);
            }
        });
        // The minimum height is half the display height, truncated to an int: a 1920-pixel display
        // gives 960.
        v.setMinimumHeight((int) (DimensionUtils.getDisplayMetrics(v).heightPixels * 0.5f));
        return v;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemId = getArguments().getInt("item_id");
    }
}
