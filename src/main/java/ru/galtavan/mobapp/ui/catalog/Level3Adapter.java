/*
 * Backs a catalog list that shows subcategories first, then a header row, then product rows, and
 * ends with a "nothing found" row or a "load more" row from the parent adapter. Position
 * arithmetic is repeated in getCount, getItemViewType, getItem and getItemId, so the four must
 * agree on where each section starts. Item rows bind price, rating, discount text and three toggle
 * buttons: basket, bookmark and comparison. Each button disables itself, calls an asynchronous
 * provider from the main activity and re-enables itself in the callback before refreshing its look
 * from global state. Regular and discount catalogs differ by label colour, purchase state and the
 * basket-removal source label.
 */
package ru.galtavan.mobapp.ui.catalog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UApplication;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.bl.ItemStatus;
import ru.galtavan.mobapp.bl.comparison.ItemComparisonProvider;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.DiscountInfo;
import ru.galtavan.mobapp.model.DiscountInfoMap;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.ui.promo.OldPriceTextView;
import ru.galtavan.mobapp.ui.widget.basket.SimplePurchaseLayout;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.view.ItemAvailabilityStatusView;
import ru.galtavan.mobapp.view.UListViewAdapter;

public class Level3Adapter extends UListViewAdapter {

    /**
     * View type ids returned by getItemViewType; the code also returns 0 for the load-more row and
     * 1 for the nothing-found row.
     */
    public static final int VIEW_CATEGORY_TYPE = 2;
    public static final int VIEW_ITEM_TYPE = 3;
    private static final int VIEW_HEADER_TYPE = 4;
    public static final int VIEW_CATEGORY_TYPE_DISCOUNT = 5;
    /**
     * ListView requires every view type id to be below getViewTypeCount, so 6 covers ids 0 through
     * 5.
     */
    private static final int VIEW_TYPE_COUNT = 6;

    /**
     * Drawable used behind a category's goods count; only Builder.build sets it, to red for
     * regular catalogs and purple for discount ones.
     */
    private int mLabelBackgroundSelectorId;
    /**
     * When true, one extra row follows the last item and getItemViewType gives it the load-more
     * type.
     */
    private boolean hasMore;
    private final GlobalState mGlobalState;
    /**
     * The caller's list is kept by reference, so clear() empties the list the caller passed in
     * too.
     */
    private final List<Item> mItems;
    private final List<Category> mCategories;
    private final Basket.BasketChangeListener mBasketChangeListener;
    /**
     * Starts empty, so no row shows discount text unless Builder.build or setmDiscountInfoMap
     * supplies a map keyed by item id.
     */
    private DiscountInfoMap mDiscountInfoMap;
    /**
     * Picks the DISCOUNTED purchase state and the "DiscountCatalog" source label when an item is
     * removed from the basket.
     */
    private boolean mIsDiscount;
    private String mLocation;
    private final Context mContext;
    private final ImageLoader mImageLoader;
    private final Bookmarks.BookmarkProvider mBookmarkProvider;
    private final ItemComparisonProvider mComparisonProvider;

    /**
     * Builder.build calls this and then sets the discount fields; used directly, it leaves the
     * label drawable id at 0 and mIsDiscount false.
     */
    public Level3Adapter(Context context, GlobalState globalState, List<Item> items, List<Category> categories, ImageLoader imageLoader) {
        super(context);
        mContext = context;
        mGlobalState = globalState;
        mItems = items;
        mCategories = categories;
        mDiscountInfoMap = new DiscountInfoMap();
        mImageLoader = imageLoader;
        // The main activity must implement the basket, bookmark and comparison interfaces, because
        // all three fields are read from the same object.
        mBasketChangeListener = globalState.getMainActivity();
        mBookmarkProvider = globalState.getMainActivity();
        mComparisonProvider = globalState.getMainActivity();
    }

    /**
     * Updates the nothing-found flag before the parent refreshes, so the next getView and getCount
     * calls see the new item list.
     */
    @Override
    public void notifyDataSetChanged() {
        setNothingFound(mItems.isEmpty());
        super.notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * While loading, the parent decides the row count; otherwise it is categories plus items, plus
     * one header and one load-more row where they apply.
     */
    @Override
    public int getCount() {
        int count;

        if (isLoading()) {
            count = super.getCount();
        } else {
            count = mItems.size() + mCategories.size();
            // The header row exists only when both sections are non-empty. For example, 2
            // categories, 3 items and hasMore give 2+3+1+1 = 7 rows.
            if (!mItems.isEmpty() && !mCategories.isEmpty()) {
                count++;
            }

            // With no items, exactly one row is shown, the nothing-found row, and any categories
            // are not listed.
            if (mItems.isEmpty()) {
                return 1;
            }
            if (hasMore) {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps a position back to its section. Category positions index mCategories directly, and item
     * positions subtract the categories and the header. Any other row returns the position itself
     * as an Integer.
     */
    @Override
    public Object getItem(int i) {
        if (getItemViewType(i) == VIEW_CATEGORY_TYPE || getItemViewType(i) == VIEW_CATEGORY_TYPE_DISCOUNT) {
            return mCategories.get(i);
        } else if (getItemViewType(i) == VIEW_ITEM_TYPE) {
            // With 2 categories and items present, position 4 becomes 4-2-1 = 1, the second item.
            // With no categories, the position is used unchanged.
            if (!mItems.isEmpty() && !mCategories.isEmpty()) {
                i = i - mCategories.size() - 1;
            } else {
                i = i - mCategories.size();
            }
            return mItems.get(i);
        }
        return i;
    }

    /**
     * Category and item rows return the model id, and the header returns -1. Discount category and
     * other rows fall through and return their position.
     */
    @Override
    public long getItemId(int i) {
        if (getItemViewType(i) == VIEW_CATEGORY_TYPE) {
            return mCategories.get(i).getId();
        } else if (getItemViewType(i) == VIEW_ITEM_TYPE) {
            // An item row with categories present always has the header before it, so one extra
            // position is subtracted, the same as in getItem.
            if (!mCategories.isEmpty()) {
                i = i - mCategories.size() - 1;
            }
            return mItems.get(i).getId();
        } else if (getItemViewType(i) == VIEW_HEADER_TYPE) {
            return -1;
        }
        return i;
    }

    /**
     * This value must stay above the largest id that getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Checks each position against the section bounds in order: categories, header, nothing-found,
     * items, then load-more. While loading, the parent always decides.
     */
    @Override
    public int getItemViewType(int position) {

        int itemCount = 0;
        // Also updates the nothing-found flag on every call, so it tracks the current item list
        // even before notifyDataSetChanged runs.
        if (!isLoading()) {
            itemCount = mItems.size() + mCategories.size();
            if (mItems.isEmpty()) {
                setNothingFound(true);
            } else {
                setNothingFound(false);
            }
            // itemCount is the index just past the last item; the header adds one only when
            // categories exist. With 2 categories and 3 items it is 6, so items occupy positions 3
            // to 5.
            if (!mCategories.isEmpty()) {
                itemCount++;
            }
            // A category's own isDiscount flag picks its layout, whatever the adapter's
            // mIsDiscount says.
            if (mCategories.size() > 0 && position < mCategories.size()) {
                if (mCategories.get(position).isDiscount()) {
                    return VIEW_CATEGORY_TYPE_DISCOUNT;
                }
                return VIEW_CATEGORY_TYPE;
            } else if (!mItems.isEmpty() && !mCategories.isEmpty() && position == mCategories.size()) {
                return VIEW_HEADER_TYPE;
            } else if (position >= mCategories.size() && isNothingFound()) {
                // "nothing found" view type
                return 1;
            } else if (position >= mCategories.size() && position < itemCount) {
                return VIEW_ITEM_TYPE;
            } else if (position == itemCount && hasMore) {
                // "load more" view type
                return 0;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Lets the parent build or recycle the view first, then replaces it only for the types this
     * adapter handles; load-more rows keep the parent's view.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View tmp = super.getView(i, view, viewGroup);

        // Checked before the row type, so an empty item list shows the nothing-found view at any
        // position.
        if (isNothingFound()) {
            tmp = getNothingFoundView(tmp, viewGroup);
        } else if (getItemViewType(i) == VIEW_ITEM_TYPE) {
            tmp = getItemView(tmp, viewGroup, i);
        } else if (getItemViewType(i) == VIEW_CATEGORY_TYPE) {
            tmp = getCategoryView(tmp, viewGroup, i);
        } else if (getItemViewType(i) == VIEW_CATEGORY_TYPE_DISCOUNT) {
            tmp = getDiscountCategoryView(tmp, viewGroup, i);
        } else if (getItemViewType(i) == VIEW_HEADER_TYPE) {
            tmp = getHeaderView(tmp, viewGroup);
        }

        return tmp;
    }

    /**
     * Inflates only when no view is recycled; the header has no data to bind.
     */
    private View getHeaderView(View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.v_all_goods, viewGroup, false);
        }

        return view;
    }

    public final boolean isDiscount() {
        return mIsDiscount;
    }

    /**
     * Builds the holder once per inflated view and then rebinds every field on each call. Because
     * rows are recycled, every visible state must be set on both branches.
     */
    private View getItemView(View view, ViewGroup viewGroup, int i) {

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.v_catalog_level3_item, viewGroup, false);
            final ItemHolder holder = new ItemHolder();
            holder.title = (TextView) view.findViewById(R.id.item_title);
            holder.image = (UNetworkImageView) view.findViewById(R.id.item_image);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.rating);
            holder.markCount = (TextView) view.findViewById(R.id.mark_count);
            holder.discountReasonTextView = (TextView) view.findViewById(R.id.reason_txt);
            holder.discountSavingsTextView = (TextView) view.findViewById(R.id.savings_txt);
            holder.price = (TextView) view.findViewById(R.id.item_price);
            holder.itemAvailabilityStatusView = (ItemAvailabilityStatusView) view.findViewById(R.id.status);
            holder.loyaltySmileView = (ImageView) view.findViewById(R.id.item_loyalty);
            holder.simplePurchaseLayout = (SimplePurchaseLayout) view.findViewById(R.id.purchase_layout);
            holder.oldPrice = (OldPriceTextView) view.findViewById(R.id.oldPrice);
            holder.comparision = (TextView) view.findViewById(R.id.compare_layout);
            holder.bookmark = (TextView) view.findViewById(R.id.bookmark_layout);

            FontsUtils.setBold(holder.price);
            FontsUtils.setBold(holder.oldPrice);

            FontsUtils.setTypeface(holder.discountReasonTextView);
            FontsUtils.setTypeface(holder.discountSavingsTextView);

            // Sizes the product image to 35% of the screen width in both dimensions.
            DimensionUtils.setViewSizeFromScreenWidth(holder.image, 0.35f, 0.35f);

            view.setTag(holder);
        }
        // The item comes through getItem, so the position offsets for the categories and header
        // are applied here.
        final Item item = (Item) getItem(i);
        final ItemHolder tag = (ItemHolder) view.getTag();
        tag.title.setText(item.getName());

        tag.image.setDefaultImageResId(R.drawable.photo_placeholder);
        tag.image.setImageUrl(item.getAverageImageUri(), mImageLoader);

        tag.ratingBar.setRating(item.getMark());

        // A start price above zero shows the crossed old price with a leading space. Otherwise the
        // field is hidden, so a recycled row does not keep a stale value.
        if (item.getStartPrice() > 0) {
            tag.oldPrice.setVisibility(View.VISIBLE);
            tag.oldPrice.setText(" " + PriceFormatter.getFormattedPrice(item.getStartPrice()));
        } else {
            tag.oldPrice.setVisibility(View.GONE);
        }

        int markCount = item.getMarkCount();
        // A mark count of zero shows an empty string instead of "0".
        tag.markCount.setText(markCount > 0 ? String.valueOf(markCount) : "");

        // Discount reason and savings show only for items whose id is in the map; the savings
        // amount fills the R.string.savings format.
        if (mDiscountInfoMap.containsKey(item.getId())) {
            DiscountInfo discountInfo = mDiscountInfoMap.get(item.getId());

            tag.discountReasonTextView.setVisibility(View.VISIBLE);
            tag.discountReasonTextView.setText(discountInfo.getReason());
            tag.discountSavingsTextView.setVisibility(View.VISIBLE);
            tag.discountSavingsTextView.setText(mContext.getString(R.string.savings, discountInfo.getSaving()));
        } else {
            tag.discountReasonTextView.setVisibility(View.GONE);
            tag.discountSavingsTextView.setVisibility(View.GONE);
        }
        // The loyalty price is used only when the user's loyalty is active and the item has a
        // positive loyalty price; otherwise the regular price is shown.
        double resultPrice = (mGlobalState.getLoyalty().isLoyaltyActivated() && item.getLoyaltyPrice() > 0) ? item
                .getLoyaltyPrice() : item.getPrice();
        tag.price.setText(PriceFormatter.getFormattedPrice(resultPrice));
        tag.itemAvailabilityStatusView.setStatus(item.getStatus());
        LoyaltyUtils.setSmileToView(item.getCategoryColor(), tag.loyaltySmileView);
        // Listeners are replaced on every bind, so each lambda captures this row's current item
        // and holder instead of those of a row shown earlier.
        tag.simplePurchaseLayout.setOnClickListener(v -> {
            // The button stays unclickable until the asynchronous basket call reports back, which
            // blocks repeated taps. Each path below must re-enable it.
            v.setClickable(false);
            // An item not yet in the basket is added directly. An item already in it opens a
            // choice between going to the basket and removing the item.
            if (!getGlobals().getBasket().contains(item)) {
                mBasketChangeListener.onAdd(item, new AsyncTaskListener<Long>() {
                    @Override
                    public void onComplete(Long result) {
                        v.setClickable(true);
                        updatePurchaseLayout(tag.simplePurchaseLayout, item);
                    }

                    @Override
                    public void onException(Exception e) {
                        v.setClickable(true);
                    }
                });

            } else {

                // Option 0 opens the basket and option 1 removes the item. In the removal branch
                // the button stays disabled until the delete callback returns.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(new String[] {"Перейти в корзину", "Убрать из корзины"}, (dialog, which) -> {
                    switch (which) {
                        case 0: {
                            v.setClickable(true);
                            mBasketChangeListener.onBasketClick();
                            break;
                        }
                        case 1: {
                            // The second argument tells the basket listener which catalog the
                            // removal came from, based on mIsDiscount.
                            mBasketChangeListener.onDelete(item,
                                    mIsDiscount ? "DiscountCatalog" : "MainCatalog",
                                    new AsyncTaskListener<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean result) {
                                            v.setClickable(true);
                                            updatePurchaseLayout(tag.simplePurchaseLayout, item);
                                        }

                                        @Override
                                        public void onException(Exception e) {
                                            v.setClickable(true);
                                        }
                                    });
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                });
                builder.setNegativeButton("Отмена", (dialog, which) -> dialog.cancel());
                // Re-enables the button when the dialog is cancelled, including through the
                // "Отмена" button, whose handler calls cancel.
                builder.setOnCancelListener(d -> v.setClickable(true));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Bookmark state is read from the global bookmarks. The button refreshes its text, colour
        // and icon only in the provider's completion callback.
        tag.bookmark.setOnClickListener(v -> {
            v.setClickable(false);
            if (getGlobals().getBookmarks().contains(item)) {
                // removeBookmark takes a collection, so the single item is wrapped in a
                // one-element list.
                Collection<Item> collection = new ArrayList<Item>(1);
                collection.add(item);
                mBookmarkProvider.removeBookmark(collection, () -> {
                    v.setClickable(true);
                    setBookmarkButton(tag.bookmark, item);
                });
            } else {
                mBookmarkProvider.addBookmark(item, () -> {
                    v.setClickable(true);
                    setBookmarkButton(tag.bookmark, item);
                });
            }
        });

        // Comparison is keyed by item id and needs a logged-in user.
        tag.comparision.setOnClickListener(v -> {
            // The toast path returns before the button is disabled, so logged-out taps never leave
            // it unclickable.
            if (!getGlobals().isUserLoggedIn()) {
                Toast.makeText(mContext, mContext.getString(R.string.comparison_is_only_available_for_auth_users),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            v.setClickable(false);
            if (getGlobals().getComparedItems().contains(item.getId())) {
                mComparisonProvider.removeItemFromComparisonBundle(item.getId(), new AsyncTaskListener<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        updateComparisonButton(tag.comparision, item);
                        v.setClickable(true);
                    }

                    @Override
                    public void onException(Exception e) {
                        v.setClickable(true);
                    }
                });
            } else {
                mComparisonProvider.addItemInComparisonBundle(item.getId(), new AsyncTaskListener<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        updateComparisonButton(tag.comparision, item);
                        v.setClickable(true);
                    }

                    @Override
                    public void onException(Exception e) {
                        v.setClickable(true);
                    }
                });
            }
        });

        // Sets the initial state of all three buttons on every bind, so a recycled row never shows
        // another item's state.
        updatePurchaseLayout(tag.simplePurchaseLayout, item);
        setBookmarkButton(tag.bookmark, item);
        updateComparisonButton(tag.comparision, item);

        return view;
    }

    /**
     * Only items are removed and categories stay. Because the item list is then empty,
     * notifyDataSetChanged switches the list to the single nothing-found row.
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The label drawable is loaded only when a new view is inflated. Recycled views keep the
     * background they were made with.
     */
    private View getCategoryView(View view, ViewGroup viewGroup, int i) {

        if (view == null) {
            final Drawable drawable = mContext.getResources().getDrawable(mLabelBackgroundSelectorId);
            view = makeCategoryView(viewGroup, drawable);
        }
        final CategoryHolder holder = (CategoryHolder) view.getTag();
        final Category category = (Category) getItem(i);
        holder.title.setText(category.getName());
        holder.count.setText(String.valueOf(category.getGoodsCount()));

        return view;
    }

    private View getDiscountCategoryView(View view, ViewGroup viewGroup, int i) {

        if (view == null) {
            view = makeDiscountCategoryView(viewGroup);
        }
        final CategoryHolder holder = (CategoryHolder) view.getTag();
        final Category category = (Category) getItem(i);
        holder.title.setText(category.getName());
        holder.count.setText(String.valueOf(category.getGoodsCount()));

        return view;
    }

    /**
     * Inflates the shared category layout and stores a holder in the view's tag, which
     * getCategoryView and getDiscountCategoryView read back.
     */
    private View makeCategoryView(ViewGroup viewGroup, Drawable drawable) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.detail_category_item, viewGroup, false);
        final CategoryHolder holder = new CategoryHolder();
        holder.title = (TextView) view.findViewById(R.id.category_title);
        holder.count = (TextView) view.findViewById(R.id.category_count);
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            holder.count.setBackgroundDrawable(drawable);
        } else {
            holder.count.setBackground(drawable);
        }
        view.setTag(holder);

        return view;
    }

    /**
     * Same as makeCategoryView, but always uses the purple label, so discount categories look
     * alike in either kind of catalog.
     */
    private View makeDiscountCategoryView(ViewGroup viewGroup) {
        View view;
        final Drawable drawable = mContext.getResources().getDrawable(R.drawable.purple_label_background);
        view = LayoutInflater.from(mContext).inflate(R.layout.detail_category_item, viewGroup, false);
        final CategoryHolder holder = new CategoryHolder();
        holder.title = (TextView) view.findViewById(R.id.category_title);
        holder.count = (TextView) view.findViewById(R.id.category_count);
        if (Build.VERSION.SDK_INT < 16) {
            holder.count.setBackgroundDrawable(drawable);
        } else {
            holder.count.setBackground(drawable);
        }
        view.setTag(holder);

        return view;
    }

    /**
     * The order sets priority: being in the basket beats unavailability, which beats the discount
     * state. The basket is read through the application's global state rather than mGlobalState.
     */
    final void updatePurchaseLayout(SimplePurchaseLayout layout, Item item) {
        if (((UApplication) mContext.getApplicationContext()).getGlobalState().getBasket().contains(item)) {
            layout.updateState(SimplePurchaseLayout.State.ALREADY_IN_BASKET);
        } else {
            // For example, a reserved item not in the basket shows UNAVAILABLE even in a discount
            // catalog.
            if (isItemUnavailable(item)) {
                layout.updateState(SimplePurchaseLayout.State.UNAVAILABLE);
            } else if (isDiscount()) {
                layout.updateState(SimplePurchaseLayout.State.DISCOUNTED);
            } else {
                layout.updateState(SimplePurchaseLayout.State.AVAILABLE_FOR_PURCHASING);
            }
        }
    }

    /**
     * A null bookmarks object counts as "not bookmarked". Red text and icon mark a bookmarked item
     * and grey ones mark an unbookmarked item.
     */
    private void setBookmarkButton(TextView bookmark, Item item) {
        final Bookmarks bookmarks = getGlobals().getBookmarks();
        boolean isInBookmarks = false;
        if (bookmarks != null && bookmarks.contains(item)) {
            isInBookmarks = true;
        }
        bookmark.setText(isInBookmarks ? R.string.in_bookmarks : R.string.bookmark);
        int colorId = isInBookmarks ? R.color.plashka_red : R.color.toolbar_grey;
        bookmark.setTextColor(mContext.getResources().getColor(colorId));

        bookmark.setCompoundDrawables(makeCompoundDrawable(isInBookmarks ? R.drawable.bookmarks_red
                : R.drawable.bookmarks_grey), null, null, null);
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set to
     * the drawable's intrinsic size here.
     */
    private Drawable makeCompoundDrawable(int id) {
        Drawable drawable = mContext.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Reserved and not-available items count as unavailable; any other status can be purchased.
     */
    private boolean isItemUnavailable(Item item) {
        return item.getStatus() == ItemStatus.RESERVED || item.getStatus() == ItemStatus.NOT_AVAILABLE;
    }

    /**
     * Unlike setBookmarkButton, this reads getComparedItems without a null check and takes the
     * colour from ContextCompat.
     */
    final void updateComparisonButton(TextView comparison, Item item) {
        boolean isInComparisonBundle = getGlobals().getComparedItems().contains(item.getId());
        comparison.setText(isInComparisonBundle ? R.string.in_compared_items : R.string.compare);
        comparison.setTextColor(ContextCompat.getColor(mContext, isInComparisonBundle ? R.color.plashka_red : R
                .color.toolbar_grey));

        comparison.setCompoundDrawables(makeCompoundDrawable(isInComparisonBundle ? R.drawable.compare_red :
                R.drawable.compare_grey), null, null, null);

    }

    /**
     * Caches the row's child views after the first inflation, so rebinding avoids repeated
     * findViewById lookups.
     */
    private static class ItemHolder {

        public UNetworkImageView image;
        public TextView title;
        public RatingBar ratingBar;
        public TextView markCount;
        public LinearLayout labelsHolder;
        public TextView discountReasonTextView;
        public TextView discountSavingsTextView;
        public TextView price;
        public ItemAvailabilityStatusView itemAvailabilityStatusView;
        public ImageView loyaltySmileView;
        public SimplePurchaseLayout simplePurchaseLayout;
        public OldPriceTextView oldPrice;
        TextView comparision, bookmark;

    }

    public GlobalState getGlobals() {
        return mGlobalState;
    }

    /**
     * Holds the title and count views shared by both category layouts.
     */
    public static class CategoryHolder {

        public TextView title;
        public TextView count;
    }

    /**
     * Collects the required constructor arguments plus the optional discount settings, and applies
     * them after construction in build().
     */
    public static class Builder {

        private GlobalState mGlobalState;
        private List<Item> mItems;
        private List<Category> mCategories;
        private ImageLoader mImageLoader;
        private boolean mIsDiscount;
        private DiscountInfoMap mDiscountInfoMap;
        private String mLocation;
        private Context mContext;

        public Builder(Context context, GlobalState globalState, List<Item> items, List<Category> categories,
                ImageLoader imageLoader) {
            this.mContext = context;
            this.mGlobalState = globalState;
            this.mItems = items;
            this.mCategories = categories;
            this.mImageLoader = imageLoader;
        }

        public Builder setIsDiscount(boolean isDiscount) {
            mIsDiscount = isDiscount;
            return this;
        }

        public Builder setDiscountInfoMap(DiscountInfoMap discountInfoMap) {
            mDiscountInfoMap = discountInfoMap;
            return this;
        }

        public Builder setLocation(String location) {
            mLocation = location;
            return this;
        }

        /**
         * The discount map is copied only for discount catalogs; regular catalogs keep the empty
         * map created by the constructor.
         */
        public Level3Adapter build() {
            Level3Adapter toReturn = new Level3Adapter(mContext, mGlobalState, mItems, mCategories, mImageLoader);

            toReturn.mIsDiscount = mIsDiscount;
            // A null location is skipped, which leaves the adapter's field at its default.
            if (mLocation != null) {
                toReturn.mLocation = mLocation;
            }
            // Picks the count-label drawable for getCategoryView: red for regular catalogs, purple
            // for discount ones.
            if (!mIsDiscount) {
                toReturn.mLabelBackgroundSelectorId = R.drawable.red_label_background;
            } else {
                toReturn.mLabelBackgroundSelectorId = R.drawable.purple_label_background;
                toReturn.mDiscountInfoMap = mDiscountInfoMap;
            }

            return toReturn;
        }
    }

    /**
     * Public access to getCategoryView, with the same recycling and position rules.
     */
    public View getCategory(View view, ViewGroup parent, int position){
        return getCategoryView(view, parent, position);
    }

    /**
     * Replaces the map used by item rows; rows bound earlier change only when they are bound
     * again.
     */
    public void setmDiscountInfoMap(DiscountInfoMap mDiscountInfoMap) {
        this.mDiscountInfoMap = mDiscountInfoMap;
    }

    /**
     * Calls the parent's reloadMoreDada only while the inherited mIsLoadingAdditionalData flag is
     * set.
     */
    public void reloadMoreDataWhenNotLoaded() {
        if (mIsLoadingAdditionalData) {
            reloadMoreDada();
        }
    }
}
