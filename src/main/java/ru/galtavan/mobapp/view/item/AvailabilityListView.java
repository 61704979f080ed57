/*
 * Vertical list showing the shops that hold an item, rebuilt by updateView from the list given to
 * setItemAvailabilityList. setCity and setOnItemClickListener supply the fallback title and the
 * tap handler. When the first entry is RESERVED, every entry goes under a single reserved header.
 * Otherwise AVAILABLE entries form one group, followed by SUBORDER entries grouped by days until
 * their dispatch date, each group shown as a header plus one row per shop. A tap passes the shop
 * id as an int to the listener, and an empty result shows a nothing-found view.
 */
package ru.galtavan.mobapp.view.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.ItemStatus;
import ru.galtavan.mobapp.fragment.item.NothingFoundViewUtils;
import ru.galtavan.mobapp.model.ItemAvailabilityInShop;
import ru.galtavan.mobapp.model.ItemAvailabilityInShopList;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.view.photo.InStockHeader;

public class AvailabilityListView extends LinearLayout {
    private static final String TAG = "AvailabilityListView";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ItemAvailabilityInShopList mItemAvailabilityInShopList;
    private String mCity;
    private OnItemClickListener mListener;

    public AvailabilityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(VERTICAL);
    }

    public void setItemAvailabilityList(ItemAvailabilityInShopList list) {
        mItemAvailabilityInShopList = list;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void updateView() {
        // Clearing first lets updateView be called repeatedly without piling up rows.
        removeAllViews();

        // setItemAvailabilityList must have been called before this, since the list is read here
        // without a check.
        Logger.logD(TAG, "mItemAvailabilityInShopList.size(): " + mItemAvailabilityInShopList.size());

        // Only the first entry's status chooses reserved mode. An empty list takes the grouping
        // path, which yields one empty available group with no header and so ends in the
        // nothing-found view.
        ItemStatus mItemStatus = null;
        if(mItemAvailabilityInShopList.size() > 0){
            mItemStatus = mItemAvailabilityInShopList.get(0).getStatus();
        }

        if (mItemStatus == ItemStatus.RESERVED) {
            addReservedGroup();
        } else {
            List<ItemAvailabilityGroup> mItemAvailabilityListGroups = getAvailabilities();

            for (final ItemAvailabilityGroup mItemAvailabilityGroup : mItemAvailabilityListGroups) {
                // Empty groups get no header. The header takes its status from the group's first
                // entry, the shop count from the group size, and the day delta from the group.
                if (mItemAvailabilityGroup.getmItemAvailabilities().size() != 0) {
                    View header = getHeaderView(mItemAvailabilityGroup.getmItemAvailabilities().get(0).getStatus(),
                            mItemAvailabilityGroup.getmItemAvailabilities().size(),
                            mItemAvailabilityGroup.getmDayDelta());
                    addView(header);
                }
                for (final ItemAvailabilityInShop item : mItemAvailabilityGroup.getmItemAvailabilities()) {
                    View info = getInfoView(item);
                    info.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                // The shop id must be a decimal integer string, or
                                // Integer.parseInt throws NumberFormatException inside the click.
                                mListener.onItemClick(Integer.parseInt(item.getShopId()));
                            }
                        }
                    });
                    addView(info);
                }
            }
        }

        // The reserved branch always adds a header, so only the grouping path can leave the layout
        // empty here.
        if (getChildCount() == 0){
            addView(NothingFoundViewUtils.getNothingFoundView(mLayoutInflater, getContext().getString(R.string.no_presence)));
        }
        invalidate();
    }

    private List<ItemAvailabilityGroup> getAvailabilities() {
        ArrayList<ItemAvailabilityGroup> resultAvailabilities = new ArrayList<ItemAvailabilityGroup>();

        // The available group is added first and keeps a day delta of 0. Suborder deltas are
        // clamped to at least 1, so addSubOrderGroups never merges an item into it.
        addAvailableGroup(resultAvailabilities);
        addSubOrderGroups(resultAvailabilities);
        return resultAvailabilities;
    }

    private void addReservedGroup() {
        // The reserved header is given 0 for both the shop count and the day delta.
        addView(getHeaderView(ItemStatus.RESERVED, 0, 0));
        for (final ItemAvailabilityInShop item : mItemAvailabilityInShopList) {
            View info = getInfoView(item);
            info.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onItemClick(Integer.parseInt(item.getShopId()));
                }
            });
            addView(info);
        }
    }

    private void addSubOrderGroups(ArrayList<ItemAvailabilityGroup> tmpArray) {
        for (ItemAvailabilityInShop item : mItemAvailabilityInShopList) {
            ItemAvailabilityGroup mSubOrderGroup = null;
            if (item.getStatus() == ItemStatus.SUBORDER) {
                int daysDiff = 0;
                // Dispatch dates are expected as day-month-year separated by dashes and parse to
                // midnight.
                SimpleDateFormat sm = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                try {
                    Date dispatchDate = sm.parse(item.getDate());
                    // Example: it is 10:00 and dispatch is three days ahead, so the gap of 2 days
                    // 14 hours truncates to 2 and becomes 3. Today's date is a negative fraction
                    // that truncates to 0 and becomes 1. Past dates give 0 or less and are clamped
                    // to 1.
                    daysDiff = (daysBetween(new Date(), dispatchDate) + 1);
                    if (daysDiff <= 0) {
                        daysDiff = 1;
                    }

                    // A linear search reuses a group with the same day count. Groups stay in order
                    // of first appearance and are not sorted by delta.
                    for (ItemAvailabilityGroup itemAvailabilityGroup : tmpArray) {
                        if (itemAvailabilityGroup.getmDayDelta() == daysDiff) {
                            mSubOrderGroup = itemAvailabilityGroup;
                            break;
                        }
                    }

                    if (mSubOrderGroup != null) {
                        mSubOrderGroup.getmItemAvailabilities().add(item);
                    } else {
                        mSubOrderGroup = new ItemAvailabilityGroup();
                        mSubOrderGroup.setmDayDelta(daysDiff);
                        mSubOrderGroup.setmItemAvailabilities(new ArrayList<ItemAvailabilityInShop>());
                        mSubOrderGroup.getmItemAvailabilities().add(item);
                        tmpArray.add(mSubOrderGroup);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addAvailableGroup(ArrayList<ItemAvailabilityGroup> mAvailabilities) {
        ItemAvailabilityGroup mAvailableGroup = new ItemAvailabilityGroup();
        for (ItemAvailabilityInShop item : mItemAvailabilityInShopList) {
            if (item.getStatus() == ItemStatus.AVAILABLE) {
                mAvailableGroup.getmItemAvailabilities().add(item);
            }
        }
        // The group is added even when empty, and updateView skips the header for it.
        mAvailabilities.add(mAvailableGroup);
    }

    public int daysBetween(Date d1, Date d2) {
        // Divides the millisecond difference by 86,400,000, so the result is whole days truncated
        // toward zero.
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    private View getHeaderView(ItemStatus status, int shopsCount, int dayDelta) {
        InStockHeader header = (InStockHeader) mLayoutInflater.inflate(R.layout.v_in_stock_title, null, true);
        header.setDayDelta(dayDelta);
        header.setStatus(status, shopsCount);
        return header;
    }

    private View getInfoView(final ItemAvailabilityInShop item) {
        LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.v_in_stock_item, null, true);
        ImageView metroColorView = (ImageView) layout.findViewById(R.id.metro);
        // The metro marker shows only for a non-empty colour string. An unparseable colour is
        // reported to Crashlytics and drawn white instead of failing the row.
        if(!TextUtils.isEmpty(item.getMetroLineColor())) {
            metroColorView.setVisibility(View.VISIBLE);
            try {
                metroColorView.setColorFilter(Color.parseColor(item.getMetroLineColor()), PorterDuff.Mode.SRC_ATOP);
            } catch (IllegalArgumentException e) {
                Crashlytics.log("Cannot parse color '" + item.getMetroLineColor() + "'");
                Crashlytics.logException(e);
                metroColorView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned across
            // rows.
            metroColorView.setVisibility(View.INVISIBLE);
        }
        // Rows without a metro station show the city set through setCity.
        String title = !TextUtils.isEmpty(item.getMetroStation()) ? item.getMetroStation() : mCity;
        TextView titleView = ((TextView)layout.findViewById(R.id.title));
        titleView.setText(title);
        ((TextView)layout.findViewById(R.id.subtitle)).setText(item.getBasketAddress());
        TextView amountView = ((TextView)layout.findViewById(R.id.amount));
        amountView.setText(item.getAmountString() + mContext.getString(R.string.amount_suffix));

        // The amount is gray for reserved entries and orange for suborder entries, and keeps the
        // layout's colour otherwise.
        if (item.getStatus() == ItemStatus.RESERVED) {
            amountView.setTextColor(mContext.getResources().getColor(R.color.item_availability_text_gray));
        }
        if (item.getStatus() == ItemStatus.SUBORDER) {
            amountView.setTextColor(mContext.getResources().getColor(R.color.item_availability_text_orange));
        }
        return layout;
    }

    /**
     * The int passed to onItemClick is the shop id parsed from getShopId, not a row position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static class ItemAvailabilityGroup {
        private int mDayDelta;
        /**
         * Starts as an empty list so addAvailableGroup can add entries straight away; the setter
         * replaces it.
         */
        private ArrayList<ItemAvailabilityInShop> mItemAvailabilities = new ArrayList<ItemAvailabilityInShop>();

        private int getmDayDelta() {
            return mDayDelta;
        }

        private void setmDayDelta(int mDayDelta) {
            this.mDayDelta = mDayDelta;
        }

        private ArrayList<ItemAvailabilityInShop> getmItemAvailabilities() {
            return mItemAvailabilities;
        }

        private void setmItemAvailabilities(ArrayList<ItemAvailabilityInShop> mItemAvailabilities) {
            this.mItemAvailabilities = mItemAvailabilities;
        }
    }
}
