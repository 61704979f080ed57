/*
 * Lists the shops and outposts where the ordered goods are available, for the host to choose from.
 * Locations arrive through updateData and are split into two lists that AvailabilityAtShopAdapter
 * shows, while isDataLoaded drives the adapter's loading state. A tap on a shop row passes that
 * shop and the address mode to the host's Listener and remembers the row.
 * updateLastSelectedShopAvailability later refreshes that row's status from the global
 * availability cache. A reload is expected to run clearData and clearListView, then updateData and
 * updateListView.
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

public class OrdersListFragment extends UDataServiceFragment {
    private static final String ARG_SHOP_ADDRESS_MODE = "shop_address_mode";

    /**
     * The field is overwritten from the arguments in onCreateView, so the default applies only
     * before that.
     */
    private boolean mShopAddressMode = true;
    Listener mListener;

    private ShopLocation mLastSelectedShopLocation;

    /**
     * The same list objects are handed to the adapter in onCreateView; fillGroups and clearData
     * change them in place and never replace them.
     */
    private List<ShopLocation> mOutpostAvailabilityList = new ArrayList<>();
    private List<ShopLocation> mShopAvailabilityList = new ArrayList<>();
    private AvailabilityAtShopAdapter mShopAdapter;

    public static OrdersListFragment getInstance(ArrayList<ShopLocation> availabilityList,
                                                 boolean isShopAddressMode) {
        OrdersListFragment f = new OrdersListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("availability",
                availabilityList);
        args.putBoolean(ARG_SHOP_ADDRESS_MODE, isShopAddressMode);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Listener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OrderAvailabilityListFragment.Listener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When data came in while the view was away, resuming hides the loading state and redraws
        // the rows.
        if (isDataLoaded()) {
            mShopAdapter.setLoading(false);
            mShopAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mShopAddressMode = getArguments().getBoolean(ARG_SHOP_ADDRESS_MODE);

        ListView v = (ListView) inflater.inflate(R.layout.v_shop_list, container, false);

        mShopAdapter = new AvailabilityAtShopAdapter(getActivity(),
                                                     mOutpostAvailabilityList,
                                                     mShopAvailabilityList,
                                                     !mShopAddressMode);
        mShopAdapter.setLoading(!isDataLoaded());
        v.setAdapter(mShopAdapter);

        v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Adapter adapter = adapterView.getAdapter();
                // only shop rows (view type 4) open the availability dialog
                if (adapter.getItemViewType(position) == AvailabilityAtShopAdapter.VIEW_SHOP_TYPE) {
                    // The selected location is kept so that updateLastSelectedShopAvailability can
                    // update its status after the dialog.
                    mLastSelectedShopLocation = (ShopLocation)adapter.getItem(position);
                    mListener.onViewShopAvailabilityDialogClick(mLastSelectedShopLocation.getShop() , mShopAddressMode);
                }
            }
        });

        return v;
    }

    /**
     * Rows are appended to any already held, so call clearData first to avoid duplicates; the
     * adapter is not notified here, so call updateListView afterwards.
     */
    public void updateData(ArrayList<ShopLocation> availabilityList) {
        setIsDataLoaded(true);
        fillGroups(availabilityList);
    }

    public void updateListView() {
        mShopAdapter.setLoading(!isDataLoaded());
        mShopAdapter.notifyDataSetChanged();
    }

    public void updateLastSelectedShopAvailability() {
        // A shop must have been tapped before this is called. When the cache has no entry for that
        // shop, the method returns and leaves the status unchanged.
        ItemInfoInOrderList itemInfo = getGlobals().getAvailabilityCache().getAvailabilityByShopId(
                mLastSelectedShopLocation.getShop().getId());

        if (itemInfo == null) {
            return;
        }
        OrderAvailabilityStatus status = OrderAvailabilityUtils.getOrderStatusDetails(itemInfo).getStatus();
        mLastSelectedShopLocation.setAvailabilityStatus(status);
        mShopAdapter.notifyDataSetChanged();
    }

    /**
     * Only the data is reset; clearListView puts the adapter back into its loading state.
     */
    public void clearData() {
        setIsDataLoaded(false);
        mOutpostAvailabilityList.clear();
        mShopAvailabilityList.clear();
    }

    public void clearListView() {
        mShopAdapter.setLoading(true);
        mShopAdapter.notifyDataSetChanged();
    }

    private void fillGroups(ArrayList<ShopLocation> availabilityList) {
        // Split locations into shops and outposts
        for (ShopLocation av : availabilityList) {
            // Each group keeps the input order of its locations.
            if (!av.getShop().isOutpost()) {
                mShopAvailabilityList.add(av);
            } else {
                mOutpostAvailabilityList.add(av);
            }
        }
    }

    /**
     * Implemented by the host activity, which receives the tapped shop and whether the list is in
     * shop address mode.
     */
    public interface Listener {
        void onViewShopAvailabilityDialogClick(Shop shop, boolean shopAddressMode);
    }
}
