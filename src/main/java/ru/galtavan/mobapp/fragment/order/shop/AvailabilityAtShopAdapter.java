/*
 * Lays out two groups of shop locations in one list: a header followed by the entries of the shop
 * list, then a header followed by the entries of the outpost list, leaving out any group that is
 * empty. notifyDataSetChanged works out where each header sits. getCount, getItemViewType, getItem
 * and getView all read positions against those two indexes, so it must be called after either list
 * changes. Whenever UListViewAdapter reports a count or view type other than -1, that value takes
 * precedence over this layout.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.ShopLocation;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.view.UListViewAdapter;
import ru.galtavan.mobapp.view.order.ShopLocationView;

public class AvailabilityAtShopAdapter extends UListViewAdapter {
    public final static int VIEW_HEADER_FASTER_TYPE = 2;
    public final static int VIEW_HEADER_COMFY_TYPE = 3;
    public final static int VIEW_SHOP_TYPE = 4;
    public final static int VIEW_TYPE_COUNT = 5;

    private List<ShopLocation> mShopList;
    private List<ShopLocation> mOutpostList;
    private LayoutInflater mInflater;

    /**
     * Positions of the two headers, or -1 when that group has no header.
     */
    private int mFasterIndex;
    private int mComfyIndex;

    private boolean mShowAvailability;

    public AvailabilityAtShopAdapter(Context context, List<ShopLocation> outpostList, List<ShopLocation> shopList,
                                     boolean showAvailability) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mOutpostList = outpostList;
        mShopList = shopList;
        mShowAvailability = showAvailability;
    }

    @Override
    public void notifyDataSetChanged() {
        // When both lists are empty or data is loading, the header indexes keep their old values.
        // Example: two shops and three outposts put the faster header at 0, shops at 1 and 2, the
        // comfy header at 3 and outposts at 4 to 6.
        setNothingFound(mShopList.size() == 0 && mOutpostList.size() == 0);
        if (!isNothingFound() && !isLoading()) {
            mFasterIndex = -1;
            mComfyIndex = -1;
            if (mShopList.size() > 0) {
                mFasterIndex = 0;
                if (mOutpostList.size() > 0)
                    mComfyIndex = mShopList.size() + 1;
            } else {
                if (mOutpostList.size() > 0)
                    mComfyIndex = 0;
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (super.getCount() != -1)
            return super.getCount();
        // Each non-empty group adds its entries plus one header row, so two shops and three
        // outposts give 3 + 4 = 7.
        return (mShopList.size() == 0 ? 0 : mShopList.size() + 1)
                + (mOutpostList.size() == 0 ? 0 : mOutpostList.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        if (getItemViewType(position) == VIEW_SHOP_TYPE) {
            // Subtracting the header rows gives the list index. In the layout above, position 2
            // maps to shop 1 and position 4 maps to outpost 4 - 3 - 1 = 0.
            if (mFasterIndex != -1 && (position < mComfyIndex || mComfyIndex == -1))
                return mShopList.get(position - 1);
            if (mFasterIndex != -1 && mComfyIndex != -1)
                return mOutpostList.get(position - mComfyIndex - 1);
            if (mFasterIndex == -1 && mComfyIndex != -1)
                return mOutpostList.get(position - 1);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Entry rows use the shop's id, while header rows fall back to their position.
        if (getItemViewType(position) == VIEW_SHOP_TYPE)
            return ((ShopLocation) getItem(position)).getShop().getId();
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_SHOP_TYPE)
            return getShopLayout(position, view, parent);
        if (getItemViewType(position) == VIEW_HEADER_FASTER_TYPE)
            return getHeaderLayout(R.string.faster_checkout, view, parent);
        if (getItemViewType(position) == VIEW_HEADER_COMFY_TYPE)
            return getHeaderLayout(R.string.easier_checkout, view, parent);
        return super.getView(position, view, parent);
    }

    private ViewGroup getShopLayout(int position, View view, ViewGroup parent) {
        ShopLocationView v = (ShopLocationView) view;
        if (v == null) {
            v = (ShopLocationView) mInflater.inflate(R.layout.v_shop_availability_item, parent, false);
            // The divider is made visible only on a freshly inflated view; a recycled view keeps
            // the state it already had.
            v.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        ShopLocation shopLocation = (ShopLocation) getItem(position);
        Logger.logD("AvailabilityAtShopAdapter", "status(" + position + ")"
                + (shopLocation.getAvailabilityStatus() == null)
                + (shopLocation.getAvailabilityStatus() == null ? ""
                : " " + shopLocation.getAvailabilityStatus().toString()));

        v.setShopLocation((ShopLocation) getItem(position), mShowAvailability);
        return v;
    }

    private ViewGroup getHeaderLayout(int stringRes, View view, ViewGroup parent) {
        ViewGroup v = (ViewGroup) view;
        if (v == null) {
            v = (ViewGroup) mInflater.inflate(R.layout.v_list_header, parent, false);

            HeaderHolder holder = new HeaderHolder();
            holder.titleTextView = (TextView) v.findViewById(R.id.title);
            v.setTag(holder);
        }
        // The holder kept in the tag avoids a findViewById each time a header view is reused.
        HeaderHolder holder = (HeaderHolder) v.getTag();
        holder.titleTextView.setText(stringRes);
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is at neither header index is treated as an entry.
        return super.getItemViewType(position) != -1 ? super.getItemViewType(position)
                : position == mFasterIndex ? VIEW_HEADER_FASTER_TYPE
                : position == mComfyIndex ? VIEW_HEADER_COMFY_TYPE : VIEW_SHOP_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_SHOP_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // This must exceed every type returned, up to VIEW_SHOP_TYPE 4, because ListView recycling
        // needs types in the range 0 to count - 1.
        return VIEW_TYPE_COUNT;
    }

    private static class HeaderHolder {
        public TextView titleTextView;
    }
}
