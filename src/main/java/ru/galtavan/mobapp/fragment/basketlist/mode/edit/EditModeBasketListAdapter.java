/*
 * Adds order availability to the normal basket list. Position 0 is an order-status header and
 * positions 1 to n map to basket rows 0 to n-1. An extra prorogue row is added at the end when
 * mShowProrogueButton is set. updateAvailability indexes the OrderInfo list by item id, recomputes
 * the status details and decides whether the prorogue row is shown. getItemViewType passes each
 * row's OrderInfo to ViewTypeResolver. getView lets the parent build the placeholder views and
 * normal item views, then switches to a per-type builder for the remaining types.
 */
package ru.galtavan.mobapp.fragment.basketlist.mode.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.bl.OrderAvailabilityStatus;
import ru.galtavan.mobapp.bl.OrderAvailabilityUtils;
import ru.galtavan.mobapp.bl.OrderStatusDetails;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.basketlist.BaseBasketListAdapter;
import ru.galtavan.mobapp.fragment.basketlist.NormalModeBasketListAdapter;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.OrderInfo;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.view.basket.CheckedRelativeLayout;
import ru.galtavan.mobapp.view.order.AvailabilityStatusView;

public class EditModeBasketListAdapter extends NormalModeBasketListAdapter {

    /**
     * These ids continue after the parent's normal type 2 and run up to 7; VIEW_TYPE_COUNT of 8
     * covers ids 0 to 7.
     */
    public static final int VIEW_TYPE_ITEM_UNAVAILABLE = 3;
    public static final int VIEW_TYPE_ITEM_AVAILABLE_ON_REQUEST = 4;
    public static final int VIEW_TYPE_ITEM_PARTIALLY_AVAILABLE = 5;
    public static final int VIEW_TYPE_ORDER_STATUS = 6;
    private static final int VIEW_TYPE_PROROGUE = 7;
    /**
     * Returned by getMaxAmount for every position, whatever the item's availability.
     */
    private static final int MAX_ITEM_COUNT = 99;
    private static final int VIEW_TYPE_COUNT = 8;
    /**
     * Derived from the availability list in updateAvailability; it sets the count shown in the
     * prorogue text and helps decide whether that row appears.
     */
    OrderStatusDetails mDetails;
    ProrogueProvider mProrogueProvider;
    AlertDialog dialog;
    boolean mShowProrogueButton;
    /**
     * Availability by item id, rebuilt from mAvailabilityList on every updateAvailability call.
     */
    private SparseArray<OrderInfo> mAvailability;
    private List<OrderInfo> mAvailabilityList;

    public EditModeBasketListAdapter(Context context, FragmentManager fragmentManager, BasketChangeListener listener, ImageLoader loader,
                                     List<BasketRow> rows, List<OrderInfo> availability, ProrogueProvider prorogueProvider) {
        super(context, fragmentManager, listener, loader, rows);
        mProrogueProvider = prorogueProvider;
        // This must run after mProrogueProvider is assigned, because updateAvailability calls
        // isProrogue on it.
        updateAvailability(availability);
    }

    public void updateAvailability(List<OrderInfo> availability) {
        mAvailabilityList = availability;
        // The same SparseArray is reused and cleared, so entries from an earlier availability list
        // never remain.
        if (mAvailability == null) {
            mAvailability = new SparseArray<>();
        } else {
            mAvailability.clear();
        }
        // The details are computed before the null check below, so getOrderStatusDetails also
        // receives a null list.
        mDetails = OrderAvailabilityUtils.getOrderStatusDetails(mAvailabilityList);
        // For example, an UNAVAILABLE status with a details count of 2, five basket rows and no
        // prorogue shows the row; a count equal to 5 hides it.
        mShowProrogueButton = mDetails.getStatus() == OrderAvailabilityStatus.UNAVAILABLE && mDetails.getCount() != mBasketRows.size() && !mProrogueProvider.isProrogue();
        // With no list the map stays empty, so resolveType gets null for every row and each row
        // resolves as unavailable.
        if(availability == null){
            return;
        }
        // If two entries share an item id, the later one replaces the earlier.
        for (OrderInfo orderInfo : availability) {
            mAvailability.put(orderInfo.getItemId(), orderInfo);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent has already built placeholder views and normal views (type 2). This switch
        // rebuilds only the types the parent does not know, using the parent's view as the
        // recycled view.
        View result = super.getView(position, convertView, parent);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM_UNAVAILABLE:
                result = getUnavailableView(position, result, parent);
                break;
            case VIEW_TYPE_ORDER_STATUS:
                result = getOrderStatusView(result, parent);
                break;
            case VIEW_TYPE_ITEM_PARTIALLY_AVAILABLE:
                result = getPartiallyAvailableView(position, result, parent);
                break;
            case VIEW_TYPE_ITEM_AVAILABLE_ON_REQUEST:
                result = getOnRequestView(position, result, parent);
                break;
            case VIEW_TYPE_PROROGUE:
                result = getProrogueView(result, parent);
                break;
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        Logger.logD("getItem", "EDIT");
        // With three rows and the prorogue row shown, getCount is 5. Positions 1 to 3 return rows
        // 0 to 2, while positions 0 and 4 return null. Callers such as the click handlers skip
        // null.
        if (position == getCount() - 1 && mShowProrogueButton) {
            return null;
        }
        if (position == 0) {
            return null;
        }
        return mBasketRows.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The header and prorogue positions have no item, so they report -1 instead of an item id.
        if (position == getCount() - 1 && mShowProrogueButton) {
            return -1;
        }
        if (position == 0) {
            return -1;
        }
        return getBasketRow(position).getItem().getId();
    }

    @Override
    public int getCount() {
        // One for the header, plus the rows, plus one more when the prorogue row is shown; both
        // placeholder states use a single position.
        return (isLoading() || isNothingFound()) ? 1 : mBasketRows.size() + 1 + (mShowProrogueButton ? 1 : 0);
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling the header and prorogue positions stops the ListView from treating them as
        // selectable items.
        if (position == 0) return false;
        if (position == getCount() - 1 && mShowProrogueButton) {
            return false;
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoading() || isNothingFound()) {
            return super.getItemViewType(position);
        }
        if (position == 0) {
            return VIEW_TYPE_ORDER_STATUS;
        }
        if (position == getCount() - 1 && mShowProrogueButton) {
            return VIEW_TYPE_PROROGUE;
        }
        // A row whose item id has no entry in mAvailability resolves as unavailable.
        return ViewTypeResolver.resolveType(mAvailability.get(getBasketRow(position).getItem().getId()));
    }

    /**
     * An AvailabilityStatusView is reused when offered and is always rebound with the full
     * availability list and the current prorogue flag.
     */
    private View getOrderStatusView(View convertView, ViewGroup parent) {
        AvailabilityStatusView view = (AvailabilityStatusView) convertView;
        if (view == null) {
            view = (AvailabilityStatusView) mLayoutInflater.inflate(R.layout.v_basket_summary_view, parent, false);
        }
        view.setStatus(mAvailabilityList, mProrogueProvider.isProrogue());
        return view;
    }

    private View getProrogueView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.v_basket_prorogue, parent, false);
        }
        // The label is the prorogue text followed by the details count in brackets, for example "…
        // (2)".
        StringBuilder sb = new StringBuilder(mContext.getString(R.string.prorogue_text)).append(' ').append('(').append(mDetails.getCount()).append(')');
        TextView t = (TextView) convertView.findViewById(R.id.prorogue);
        t.setText(sb.toString());
        // The click listener is set again on each bind, and every click inflates a new dialog
        // view.
        t.setOnClickListener(view -> {
            final View root = mInflater.inflate(R.layout.v_proroufe_dialog, null, false);
            dialog = new AlertDialog
                    .Builder(mContext, R.style.AlertDialogTheme)
                    .setTitle("Отложить товары")
                    .setView(root)
                    .setPositiveButton(R.string.ok_button, (dialog1, which) -> {
                        RadioGroup g = ((RadioGroup) root.findViewById(R.id.radio_group));

                        // The unavailable rows are collected when OK is pressed, using the
                        // availability at that moment rather than at bind time.
                        ArrayList<BasketRow> rows = new ArrayList<>();
                        for (BasketRow row : mBasketRows) {
                            if (ViewTypeResolver.resolveType(mAvailability.get(row.getItem().getId())) == VIEW_TYPE_ITEM_UNAVAILABLE) {
                                rows.add(row);
                            }
                        }

                        // getCheckedRadioButtonId returns -1 when no option is chosen; that
                        // matches neither case, so OK then does nothing.
                        switch (g.getCheckedRadioButtonId()) {
                            case R.id.in_basket:
                                mProrogueProvider.prorogueItems(rows);
                                break;
                            case R.id.in_bookmarks:
                                // No completion listener is passed for the bookmarks path.
                                mProrogueProvider.prorogueItemsToBookmarks(rows, null);
                                break;
                        }
                    }
                    ).setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss()
            )
                    .create();
            dialog.show();
        });
        return convertView;
    }

    /**
     * Builds a row for an item with no usable availability. Its holder references are set up once
     * per inflated view, and its text and price are rebound on every call.
     */
    private View getUnavailableView(int position, View convertView, ViewGroup parent) {
        ViewGroup result = (ViewGroup) convertView;
        Item item = getBasketRow(position).getItem();
        if (result == null) {
            result = (ViewGroup) mLayoutInflater.inflate(R.layout.v_basket_item_unavailable, parent, false);
            UnavailableHolder holder = new UnavailableHolder();
            holder.itemImage = (UNetworkImageView) result.findViewById(R.id.item_image);
            DimensionUtils.setViewSizeFromScreenWidth(holder.itemImage, 0.25f, 0.25f);
            holder.itemName = (TextView) result.findViewById(R.id.basket_item_title);
            holder.itemPrice = (TextView) result.findViewById(R.id.item_price);
            holder.loyaltySmileView = (ImageView) result.findViewById(R.id.item_loyalty);
            holder.itemAvailability = (TextView) result.findViewById(R.id.item_availability);
            holder.itemAvailability.setVisibility(View.VISIBLE);
            // In this layout the count slot is an ImageButton wired to the remove handler, so
            // tapping it removes the item instead of changing the amount.
            holder.itemCount = (ImageButton) result.findViewById(R.id.input_item_count);
            final Drawable deleteDrawable = mContext.getResources().getDrawable(R.drawable.ic_menu_delete);
            deleteDrawable.setBounds(0, 0, deleteDrawable.getMinimumWidth(), deleteDrawable.getMinimumHeight());
            holder.itemCount.setOnClickListener(onRemoveItemClick);
            // This handler does the same as the normal row's handler: it reads the position from
            // the itemCount tag and posts an ItemClickEvent only when getItem returns a row.
            result.setOnClickListener(view -> {
                // the view may be recycled, so take the position bound last
                BasketRow basketRow = (BasketRow) getItem((Integer) holder.itemCount.getTag());
                if (basketRow != null) {
                    EventBus.getDefault().post(new MiscEvents.ItemClickEvent(basketRow.getItem(), true));
                }
            });
            result.setTag(holder);
        }

        UnavailableHolder holder = (UnavailableHolder) result.getTag();
        double price = isNPL() && (item.getLoyaltyPrice() > 0) ? item.getLoyaltyPrice() : item.getPrice();

        holder.itemImage.setImageUrl(item.getAverageImageUri(), mImageLoader);
        holder.itemName.setText(item.getName());
        holder.itemPrice.setText(PriceFormatter.getFormattedPrice(price));
        // The click handler reads this tag back to find the row currently bound to the view.
        holder.itemCount.setTag(position);

        holder.itemAvailability.setText(Html.fromHtml(mContext.getString(R.string.good_is_unavailable)));
        LoyaltyUtils.setSmileToView(item.getCategoryColor(), holder.loyaltySmileView);
        updateViewCheckState(position, (CheckedRelativeLayout) result, (ListView) parent);
        return result;
    }

    /**
     * Only reached when resolveType found an OrderInfo, so info is not null here. The message gets
     * the available amount, the missing amount and the date; for example, 5 in the basket with 3
     * available gives 3, 2 and the date string.
     */
    private View getOnRequestView(int position, View convertView, ViewGroup parent) {
        BasketRow basketRow = getBasketRow(position);
        OrderInfo info = mAvailability.get(basketRow.getItem().getId());
        if (convertView == null) {
            convertView = inflateNotEnoughView(parent);
        }
        Spanned spanned = Html.fromHtml(mContext.getString(R.string.will_available, info.getAvailableAmount(),
                basketRow.getAmount() - info.getAvailableAmount(), info.getAvailabilityDateString()));
        initUnavailableView(position, parent, convertView, basketRow, basketRow.getItem(), spanned);
        return convertView;
    }

    /**
     * Shared bind step for on-request and partially available rows; the two differ only in the
     * availability message they pass in.
     */
    private void initUnavailableView(int position, ViewGroup parent, View convertView, BasketRow basketRow, Item item, Spanned spanned) {
        NotEnoughViewHolder holder = (NotEnoughViewHolder) convertView.getTag();
        double price = isNPL() && (item.getLoyaltyPrice() > 0) ? item.getLoyaltyPrice() : item.getPrice();
        holder.itemImage.setImageUrl(item.getAverageImageUri(), mImageLoader);
        holder.itemName.setText(item.getName());
        holder.itemPrice.setText(PriceFormatter.getFormattedPrice(price));
        holder.itemCount.setText(String.valueOf(basketRow.getAmount()));
        holder.itemCount.setTag(position);

        holder.itemAvailability.setText(spanned);
        // The delete listener is replaced on every bind. It switches the adapter into its loading
        // state and refreshes the list before asking mListener to delete the item.
        holder.deleteButton.setOnClickListener(view -> {
            setLoading(true);
            ArrayList<Item> items = new ArrayList<>();
            items.add(item);
            notifyDataSetChanged();
            mListener.onDelete(getBasketRow(position).getItem());
        });

        LoyaltyUtils.setSmileToView(item.getCategoryColor(), holder.loyaltySmileView);
        updateViewCheckState(position, (CheckedRelativeLayout) convertView, (ListView) parent);
    }

    /**
     * Inflates the layout shared by on-request and partially available rows and caches its views
     * in a holder; the delete listener is set later, in initUnavailableView.
     */
    private ViewGroup inflateNotEnoughView(ViewGroup parent) {
        ViewGroup result = (ViewGroup) mLayoutInflater.inflate(R.layout.v_basket_item_on_request, parent, false);
        NotEnoughViewHolder holder = new NotEnoughViewHolder();
        holder.itemImage = (UNetworkImageView) result.findViewById(R.id.item_image);
        DimensionUtils.setViewSizeFromScreenWidth(holder.itemImage, 0.25f, 0.25f);
        holder.itemName = (TextView) result.findViewById(R.id.basket_item_title);
        holder.itemPrice = (TextView) result.findViewById(R.id.item_price);
        holder.itemCount = (Button) result.findViewById(R.id.input_it);
        holder.loyaltySmileView = (ImageView) result.findViewById(R.id.item_loyalty);
        holder.itemAvailability = (TextView) result.findViewById(R.id.item_availability);
        holder.deleteButton = result.findViewById(R.id.delete);
        holder.itemAvailability.setVisibility(View.VISIBLE);
        holder.itemCount.setOnClickListener(onChangeAmountClick);
        result.setTag(holder);
        return result;
    }

    /**
     * Only reached when the amount is above zero but below the cart amount, so info is not null;
     * the message shows the amount that can be supplied.
     */
    private View getPartiallyAvailableView(int position, View convertView, ViewGroup parent) {
        BasketRow basketRow = getBasketRow(position);
        OrderInfo info = mAvailability.get(basketRow.getItem().getId());
        if (convertView == null) {
            convertView = inflateNotEnoughView(parent);
        }
        Spanned spanned = Html.fromHtml(mContext.getString(R.string.partially_available, info.getAmount()));
        initUnavailableView(position, parent, convertView, basketRow, basketRow.getItem(), spanned);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Every row in this mode is capped at MAX_ITEM_COUNT, whatever the position.
     */
    @Override
    protected int getMaxAmount(int position) {
        return MAX_ITEM_COUNT;
    }

    /**
     * Holds the references for the on-request and partially available layouts, which add an
     * availability text, a count button and a delete view.
     */
    private static class NotEnoughViewHolder extends BaseBasketListAdapter.BaseViewHolder {
        public TextView itemAvailability;
        public Button itemCount;
        View deleteButton;
    }


    /**
     * Holds the references for the unavailable layout, where the count slot is an ImageButton.
     */
    private static class UnavailableHolder extends BaseBasketListAdapter.BaseViewHolder {
        public TextView itemAvailability;
        public ImageButton itemCount;
    }
}
