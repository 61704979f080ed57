/*
 * Shows the basket after two baskets were merged: a notification row first, then for the saved,
 * combined and new item groups a caption followed by that group's rows. The entry list is built by
 * matching the item id sets in the BasketDiff against the basket rows, and it is rebuilt on every
 * notifyDataSetChanged so it follows the current rows. While the adapter is loading or found
 * nothing, count, type and id defer to the parent's single status row. Each entry's view type
 * chooses the builder in getView; combined rows add a line with the value the diff holds for that
 * item.
 */
package ru.galtavan.mobapp.fragment.basketlist;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.basket.BasketDiffHelper;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.view.basket.CheckedRelativeLayout;

public class MergeModeBasketListAdapter extends NormalModeBasketListAdapter {

    /**
     * VIEW_TYPE_ITEM_NORMAL (2) is the plain item row, handled by getNormalView. Every type must stay below
     * VIEW_TYPE_COUNT, as ListView requires.
     */
    public static final int VIEW_TYPE_NOTIFICATION = 3;
    public static final int VIEW_TYPE_LABEL = 4;
    public static final int VIEW_TYPE_ITEM_COMBINED = 5;
    public static final int VIEW_TYPE_COUNT = 6;
    /**
     * Holds one entry per list position, in display order.
     */
    private List<Entry> mEntries;
    private BasketDiffHelper.BasketDiff mBasketDiff;

    public MergeModeBasketListAdapter(Context context, FragmentManager fragmentManager, BasketChangeListener listener,
                                      ImageLoader imageLoader, List<BasketRow> basketRows, BasketDiffHelper.BasketDiff basketDiff) {
        super(context, fragmentManager, listener, imageLoader, basketRows);
        mBasketDiff = basketDiff;
        // Built after the parent constructor so that the basket rows are already set.
        mEntries = makeEntries();
    }

    private List<Entry> makeEntries() {
        final List<Entry> result = new ArrayList<Entry>();

        // The notification is always first, so position 0 is never a basket row; e.g. one saved
        // and two new items give notification, caption, saved row, caption, new row, new row, six
        // entries in all.
        result.add(new Entry(VIEW_TYPE_NOTIFICATION, R.string.your_baskets_have_been_merged));

        if (mBasketDiff.savedItems.size() > 0) {
            result.add(new Entry(VIEW_TYPE_LABEL, R.string.saved_basket_items));
            for (BasketRow basketRow : findBasketRowsByItemIds(mBasketDiff.savedItems)) {
                // Type 2 is the plain item row that getView sends to getNormalView.
                result.add(new Entry(2, basketRow));
            }
        }

        if (mBasketDiff.combinedItems.size() > 0) {
            result.add(new Entry(VIEW_TYPE_LABEL, R.string.combined_basket_items));
            // combinedItems maps an item id to the value shown under that row in fillInMergedView.
            for (BasketRow basketRow : findBasketRowsByItemIds(mBasketDiff.combinedItems.keySet())) {
                result.add(new Entry(VIEW_TYPE_ITEM_COMBINED, basketRow));
            }
        }

        if (mBasketDiff.newItems.size() > 0) {
            result.add(new Entry(VIEW_TYPE_LABEL, R.string.new_basket_items));
            for (BasketRow basketRow : findBasketRowsByItemIds(mBasketDiff.newItems)) {
                result.add(new Entry(2, basketRow));
            }
        }

        return result;
    }

    /**
     * Rows come out in the order of the id set; an id with no matching row adds nothing, and every
     * row matching an id is added, at a cost of ids times rows comparisons.
     */
    private List<BasketRow> findBasketRowsByItemIds(Set<Integer> itemIds) {
        List<BasketRow> foundRows = new ArrayList<BasketRow>(itemIds.size());
        for (Integer itemId : itemIds) {
            for (BasketRow basketRow : mBasketRows) {
                if (basketRow.getItem().getId() == itemId) {
                    foundRows.add(basketRow);
                }
            }
        }
        return foundRows;
    }

    @Override
    public void notifyDataSetChanged() {
        // The entries are rebuilt before the parent notifies the list, so the ListView reads the
        // new positions; the base click handlers trigger this too when they refresh.
        mEntries = makeEntries();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // In the loading or nothing-found state there is one status row and the entry list is not
        // consulted.
        if (isLoading() || isNothingFound()){
            return super.getItemViewType(position);
        }
        return mEntries.get(position).viewType;
    }

    @Override
    public int getCount() {
        if (isLoading() || isNothingFound()){
            return 1;
        }
        return mEntries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the string resource id for caption and notification entries and the BasketRow
        // for item entries.
        return mEntries.get(position).item;
    }

    @Override
    public long getItemId(int position) {
        if (isLoading() || isNothingFound()){
            return position;
        }
        // Caption and notification rows have no item, so their position serves as the id.
        if (getItemViewType(position) == VIEW_TYPE_NOTIFICATION || getItemViewType(position) == VIEW_TYPE_LABEL){
            return position;
        }
        return getBasketRow(position).getItem().getId();
    }

    @Override
    public boolean isEnabled(int position) {
        // Captions and the notification cannot be clicked or selected.
        return getItemViewType(position) != VIEW_TYPE_LABEL && getItemViewType(position) != VIEW_TYPE_NOTIFICATION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_NOTIFICATION:
                return getNotificationView(position, convertView, parent);
            case VIEW_TYPE_LABEL:
                return getLabelView(position, convertView, parent);
            case VIEW_TYPE_ITEM_COMBINED:
                return getCombinedView(position, convertView, parent);
            case VIEW_TYPE_ITEM_NORMAL:
                return getNormalView(position, convertView, parent);
            default:
                // Covers the parent's status row types used while loading or when nothing is
                // found.
                return super.getView(position, convertView, parent);
        }
    }

    private View getCombinedView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.v_basket_item_combined, parent, false);
            final MergedViewHolder holder = new MergedViewHolder();
            holder.itemImage = (UNetworkImageView) convertView.findViewById(R.id.item_image);
            // The image is sized to a quarter of the screen width in both directions.
            DimensionUtils.setViewSizeFromScreenWidth(holder.itemImage, 0.25F, 0.25F);
            holder.itemName = (TextView) convertView.findViewById(R.id.basket_item_title);
            holder.itemPrice = (TextView) convertView.findViewById(R.id.item_price);
            holder.itemCount = (Button) convertView.findViewById(R.id.input_it);
            holder.mergeInfo = (TextView) convertView.findViewById(R.id.item_availability);
            // The listener is attached once at inflation; the position tag it reads is refreshed
            // on each bind in fillInMergedView.
            holder.itemCount.setOnClickListener(onChangeAmountClick);
            convertView.setTag(holder);
        }

        fillInMergedView(convertView, position);
        // The layout root must be a CheckedRelativeLayout and the parent a ListView for these
        // casts.
        updateViewCheckState(position, (CheckedRelativeLayout) convertView, (ListView) parent);

        return convertView;
    }

    private void fillInMergedView(View view, int position) {
        BasketRow basketRow = (BasketRow) getItem(position);
        Item item = basketRow.getItem();
        final MergedViewHolder holder = (MergedViewHolder) view.getTag();
        holder.itemImage.setImageUrl(item.getAverageImageUri(), mImageLoader);
        holder.itemName.setText(item.getName());
        holder.itemPrice.setText(PriceFormatter.getFormattedPrice(Double.valueOf(item.getPrice())));
        holder.itemCount.setText(String.valueOf(basketRow.getAmount()));
        holder.itemCount.setTag(position);
        // The diff's value for this item is formatted into the string resource and rendered as
        // HTML.
        holder.mergeInfo.setText(Html.fromHtml(mContext.getString(R.string.merged_basket_label, mBasketDiff.combinedItems.get(item.getId()))));
    }

    private View getLabelView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.v_left_menu_generic_label, parent, false);
            final CaptionViewHolder holder = new CaptionViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        }
        CaptionViewHolder holder = (CaptionViewHolder) convertView.getTag();
        // A caption's item is a string resource id.
        holder.label.setText((Integer) getItem(position));
        return convertView;
    }

    private View getNotificationView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The notification layout's root must be a TextView, as the cast below relies on.
            convertView = mLayoutInflater.inflate(R.layout.v_merge_notification, parent, false);
        }
        ((TextView) convertView).setText((Integer) getItem(position));
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    private static class MergedViewHolder extends BaseBasketListAdapter.BaseViewHolder {
        public Button itemCount;
        public TextView mergeInfo;
    }

    private static class CaptionViewHolder {
        public TextView label;
    }

    /**
     * Pairs a view type with either a string resource id or a BasketRow, depending on that type.
     */
    private static class Entry {
        public int viewType;
        public Object item;

        private Entry(int viewType, Object item) {
            this.viewType = viewType;
            this.item = item;
        }
    }
}
