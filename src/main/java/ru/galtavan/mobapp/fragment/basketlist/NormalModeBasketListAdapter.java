/*
 * Renders each basket row as a checkable item view with image, name, price, a count button and a
 * delete button, and hands the loading and nothing-found states to the base adapter. getView lets
 * the base adapter build its view first. For the normal item type it then passes that view to
 * getNormalView, which inflates a layout and a holder only when given no view to reuse, and then
 * rebinds the holder through fillinNormalView. The isNPL flag, set from outside, makes the shown
 * price the loyalty price whenever that price is positive. Each bound view also takes its checked
 * state from the parent list.
 */
package ru.galtavan.mobapp.fragment.basketlist;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.view.basket.CheckedRelativeLayout;

public class NormalModeBasketListAdapter extends BaseBasketListAdapter {

    /**
     * getViewTypeCount returns this value, so every id from getItemViewType must stay below 3; the
     * normal item type here is 2.
     */
    public static final int VIEW_TYPE_COUNT = 3;
    public static final int VIEW_TYPE_ITEM_NORMAL = 2;
    /**
     * When true, the bind code shows an item's loyalty price instead of its regular price, but
     * only if the loyalty price is above zero.
     */
    private boolean isNPL;

    public boolean isNPL() {
        return isNPL;
    }

    public void setNPL(boolean NPL) {
        isNPL = NPL;
    }

    public NormalModeBasketListAdapter(Context context, FragmentManager fragmentManager, BasketChangeListener listener
            , ImageLoader imageLoader, List<BasketRow> basketRows) {
        super(context, fragmentManager, listener, imageLoader, basketRows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base view is always built first and then passed on as the recycled view, so
        // getNormalView inflates only when that view is null.
        View result = super.getView(position, convertView, parent);
        if(getItemViewType(position) == VIEW_TYPE_ITEM_NORMAL){
            result = getNormalView(position, result, parent);
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Both placeholder states keep the base adapter's type; in every other case each position
        // is a normal item row.
        if (isLoading() || isNothingFound()) {
            return super.getItemViewType(position);
        }
        return VIEW_TYPE_ITEM_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // Outside the placeholder states there is exactly one list position per basket row, with
        // no header or footer.
        return isLoading() || isNothingFound() ? super.getCount() : mBasketRows.size();
    }

    protected View getNormalView(final int position, View convertView, ViewGroup parent) {
        // The cast relies on any recycled view of this type being a v_basket_item root inflated by
        // this method.
        CheckedRelativeLayout result = (CheckedRelativeLayout) convertView;
        if(convertView == null){
            result = (CheckedRelativeLayout) mLayoutInflater.inflate(R.layout.v_basket_item, parent, false);

            NormalViewHolder holder = new NormalViewHolder();
            holder.itemImage = (UNetworkImageView) result.findViewById(R.id.item_image);
            // Scales the image from the screen width with factors 0.25 and 0.25, so item rows get
            // the same image size on any device.
            DimensionUtils.setViewSizeFromScreenWidth(holder.itemImage, 0.25f, 0.25f);
            holder.itemName = (TextView) result.findViewById(R.id.basket_item_title);
            holder.itemPrice = (TextView) result.findViewById(R.id.item_price);
            holder.loyaltySmileView = (ImageView) result.findViewById(R.id.item_loyalty);
            holder.itemCount = (Button) result.findViewById(R.id.input_item_count);
            holder.itemCount.setOnClickListener(onChangeAmountClick);
            holder.itemCount.setBackgroundResource(R.drawable.gray_button);
            holder.itemDelete = (ImageButton) result.findViewById(R.id.input_item_delete);
            holder.itemDelete.setOnClickListener(onRemoveItemClick);
            holder.itemCount.setOnClickListener(onChangeAmountClick);

            result.setClickable(true);
            // The click handler is created once per inflated view, so it cannot capture a position
            // and reads it at click time instead; rows for which getItem returns null post no
            // event.
            result.setOnClickListener(view -> {
                // the view may be recycled, so take the position bound last
                BasketRow basketRow = (BasketRow) getItem((Integer) holder.itemCount.getTag());
                if (basketRow != null) {
                    EventBus.getDefault().post(new MiscEvents.ItemClickEvent(basketRow.getItem(), true));
                }
            });
            // fillinNormalView reads the holder back from this tag on every bind, including binds
            // of recycled views.
            result.setTag(holder);
        }
        fillinNormalView(result, position);
        // The parent is cast to the app's own ListView, so this adapter must be attached to that
        // type of list.
        updateViewCheckState(position, result, (ru.galtavan.mobapp.view.ListView) parent);
        return result;
    }

    /**
     * Copies the list's checked state for a position onto a recycled view and calls setChecked
     * only when it differs. For example, if position 3 is checked in the list but the view came
     * from an unchecked row, it becomes checked. getCheckedItemPositions is null when the list has
     * no choice mode, and in that case the view is always cleared.
     */
    public static void updateViewCheckState(int position, CheckedRelativeLayout result, ListView parent) {
        if (parent.getCheckedItemPositions() != null) {
            Logger.logD("BasketAdapter", "" + parent.getCheckedItemPositions().get(position));
            if (parent.getCheckedItemPositions().get(position) && !result.isChecked()) {
                result.setChecked(true);
            } else if (!parent.getCheckedItemPositions().get(position) && result.isChecked()) {
                result.setChecked(false);
            }
        } else {
            if (result.isChecked()) {
                result.setChecked(false);
            }
        }
    }

    /**
     * Binds one basket row into a holder. The price is chosen like this: with isNPL set, a loyalty
     * price of 90 and a price of 100 show 90; with a loyalty price of 0, 100 is shown. The
     * position is stored in the count and delete button tags, and the row click handler above
     * reads the count tag back.
     */
    protected void fillinNormalView(View convertView, int position) {
        Logger.logD("fillinNormalView", position  + " ");
        BasketRow basketRow = (BasketRow) getItem(position);
        Item item = basketRow.getItem();
        double price = isNPL && (item.getLoyaltyPrice() > 0) ? item.getLoyaltyPrice() : item.getPrice();
        NormalViewHolder holder = (NormalViewHolder) convertView.getTag();
        holder.itemImage.setImageUrl(item.getAverageImageUri(), mImageLoader);
        holder.itemName.setText(item.getName());
        holder.itemPrice.setText(PriceFormatter.getFormattedPrice(price));
        holder.itemCount.setText(String.valueOf(basketRow.getAmount()));
        holder.itemCount.setTag(position);
        holder.itemDelete.setTag(position);
        LoyaltyUtils.setSmileToView(item.getCategoryColor(), holder.loyaltySmileView);
    }

    /**
     * Adds the count button and delete button to the view references shared through the base
     * holder.
     */
    protected static class NormalViewHolder extends BaseViewHolder {
        public Button itemCount;
        public ImageButton itemDelete;
    }
}
