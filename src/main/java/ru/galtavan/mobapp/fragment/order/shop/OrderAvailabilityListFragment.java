/*
 * Shows shop locations with their order availability, split into regular shops and outposts, and
 * reports taps on shop rows to the hosting activity. The two lists go to AvailabilityAtShopAdapter
 * in onCreateView and are then filled or emptied in place by updateData and clearData, so callers
 * follow each with updateListView or clearListView to redraw. The last tapped location is
 * remembered so updateLastSelectedShopAvailability can later refresh its status from the
 * availability cache.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.OrderAvailabilityStatus;
import ru.galtavan.mobapp.bl.OrderAvailabilityUtils;
import ru.galtavan.mobapp.bl.ShopLocation;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.ItemInfoInOrderList;
import ru.galtavan.mobapp.model.Shop;

public class OrderAvailabilityListFragment extends UDataServiceFragment {
    private static final String ARG_SHOP_ADDRESS_MODE = "shop_address_mode";

    /**
     * The hosting activity, cast in onAttach; receives shop taps.
     */
    Listener mListener;

    private AvailabilityAtShopAdapter mShopAdapter;

    /**
     * Filled by fillGroups and emptied by clearData; they are never reassigned after the adapter
     * receives them.
     */
    private List<ShopLocation> mOutpostAvailabilityList = new ArrayList<>();
    private List<ShopLocation> mShopAvailabilityList = new ArrayList<>();

    private ShopLocation mLastSelectedShopLocation;

    private boolean mShopAddressMode = true;

    public static OrderAvailabilityListFragment getInstance(ArrayList<ShopLocation> shopLocations, boolean purchaseInShopMode) {
        OrderAvailabilityListFragment fragment = new OrderAvailabilityListFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("availability", shopLocations);
        args.putBoolean(ARG_SHOP_ADDRESS_MODE, purchaseInShopMode);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement Listener fails here with a ClassCastException
            // naming it.
            mListener = (Listener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OrderAvailabilityListFragment.Listener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When data arrived before the view came back, the loading state is dropped and the list
        // redrawn.
        if ( isDataLoaded() ) {
            mShopAdapter.setLoading(false);
            mShopAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mShopAddressMode = getArguments().getBoolean(ARG_SHOP_ADDRESS_MODE);
        ListView view = (ListView) inflater.inflate(R.layout.v_shop_list, container, false);
        view.setDivider(null);

        mShopAdapter = new AvailabilityAtShopAdapter(getActivity(),
                mOutpostAvailabilityList, mShopAvailabilityList, !mShopAddressMode);
        mShopAdapter.setLoading(!isDataLoaded());

        view.setAdapter(mShopAdapter);

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // view type 4 is a row holding a shop location
                if (adapter.getItemViewType(position) == AvailabilityAtShopAdapter.VIEW_SHOP_TYPE) {
                    // Stored for updateLastSelectedShopAvailability, which needs a prior tap on a
                    // shop row to have a location to refresh.
                    mLastSelectedShopLocation = ((ShopLocation) adapter.getItem(position));
                    mListener.onViewShopAvailabilityDialogClick(mLastSelectedShopLocation.getShop(), mShopAddressMode);
                }
            }
        });

        return view;
    }

    /**
     * Marks data loaded and sorts the locations into the two lists without clearing them, so
     * calling it twice without clearData duplicates rows; updateListView redraws.
     */
    public void updateData(ArrayList<ShopLocation> shopLocations) {
        setIsDataLoaded(true);
        fillGroups(shopLocations);
    }

    public void updateListView() {
        mShopAdapter.setLoading(!isDataLoaded());
        mShopAdapter.notifyDataSetChanged();
    }

    public void updateLastSelectedShopAvailability() {
        // Looks up the cached availability by the shop's id; with no cache entry the status stays
        // as it was.
        ItemInfoInOrderList itemInfo = getGlobals().getAvailabilityCache().getAvailabilityByShopId(mLastSelectedShopLocation.getShop().getId());
        if (itemInfo != null) {
            OrderAvailabilityStatus status = OrderAvailabilityUtils.getOrderStatusDetails(itemInfo).getStatus();
            mLastSelectedShopLocation.setAvailabilityStatus(status);
            mShopAdapter.notifyDataSetChanged();
        }
    }

    public void clearData() {
        setIsDataLoaded(false);
        mOutpostAvailabilityList.clear();
        mShopAvailabilityList.clear();
    }

    public void clearListView() {
        // Shows the loading state without touching the data; pair with clearData to empty the
        // lists.
        mShopAdapter.setLoading(true);
        mShopAdapter.notifyDataSetChanged();
    }

    private void fillGroups(ArrayList<ShopLocation> shopLocations) {
        for (ShopLocation location : shopLocations) {
            if (!location.getShop().isOutpost())
                mShopAvailabilityList.add(location);
            else
                mOutpostAvailabilityList.add(location);
        }
    }

    public interface Listener {
        void onViewShopAvailabilityDialogClick(Shop shop, boolean shopAddressMode);
    }
}
