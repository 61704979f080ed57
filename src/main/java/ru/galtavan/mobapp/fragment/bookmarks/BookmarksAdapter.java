/*
 * Shows bookmarked items as RecyclerView rows with an image, name, price, availability status and
 * a loyalty marker. onCreateViewHolder inflates a row and BookmarksHolder caches its views once.
 * onBindViewHolder fills the views and wires two taps: the row posts an item-click event on the
 * default EventBus, and the menu icon opens a popup built from BookmarksItemMenuFactory entries.
 * The flag mContextMenuIsShowing and the weak reference mContextMenu are shared by all rows, so
 * one adapter never has two popups open at once, and onStop closes the open one. setItems and
 * deleteItem change the backing list and notify the RecyclerView.
 */
package ru.galtavan.mobapp.fragment.bookmarks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.contextmenu.BookmarksItemMenuFactory;
import ru.galtavan.mobapp.contextmenu.ContextMenuAdapter;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.view.ItemAvailabilityStatusView;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.BookmarksHolder> {

    private final Context mContext;
    private final ImageLoader mImageLoader;
    private final GlobalState globals;
    /**
     * Display density, read once in the constructor and used to turn the popup width from dp into
     * pixels.
     */
    private float scale;
    private final BookmarksItemMenuFactory.BookmarksContextMenuListener listener;
    /**
     * Held by reference, not copied, so deleteItem also removes the entry from the list the caller
     * passed in.
     */
    private List<Item> mItems;

    /**
     * Set when a popup opens and cleared only by its dismiss listener, so a quick second tap on
     * any row's menu icon does nothing while a popup is up.
     */
    boolean mContextMenuIsShowing = false;
    /**
     * Weak so that a closed popup and its context are not kept alive by the adapter; only onStop
     * reads it.
     */
    WeakReference<ListPopupWindow> mContextMenu;

    public BookmarksAdapter(Context context, List<Item> items, ImageLoader imageLoader, GlobalState globals, BookmarksItemMenuFactory.BookmarksContextMenuListener listener) {
        mContext = context;
        mItems = items;
        mImageLoader = imageLoader;
        this.globals = globals;
        scale = mContext.getResources().getDisplayMetrics().density;
        this.listener = listener;
    }

    /**
     * Swaps the list reference and rebinds every row; a null list shows as zero rows through
     * getItemCount.
     */
    public void setItems(List<Item> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public BookmarksHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.v_bookmark_item, parent, false);
        return new BookmarksHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final BookmarksHolder holder, int position) {
        final Item item = mItems.get(position);

        // The loyalty price is used only when loyalty is activated and the item's loyalty price is
        // positive; an item with loyalty price 0.0 shows its regular price even to an activated
        // user.
        final boolean displayLoyaltyPrice = globals.getLoyalty().isLoyaltyActivated() && item.getLoyaltyPrice() > 0.0;

        holder.image.setDefaultImageResId(R.drawable.photo_placeholder);
        holder.image.setImageUrl(item.getAverageImageUri(), mImageLoader);

        holder.title.setText(item.getName());
        holder.price.setText(PriceFormatter.getFormattedPrice(displayLoyaltyPrice ? item.getLoyaltyPrice() : item.getPrice()));

        holder.itemAvailabilityStatusView.setStatus(item.getStatus());
        LoyaltyUtils.setSmileToView(item.getCategoryColor(), holder.loyaltySmileView);

        // Both lambdas capture the item bound at this position, so rebinding a recycled holder
        // replaces them with listeners for the new item.
        holder.content.setOnClickListener((View v) ->{
            EventBus.getDefault().post(new MiscEvents.ItemClickEvent(item, true));
        });
        holder.menu_holder.setOnClickListener((View v) -> {
            if(!mContextMenuIsShowing) {
                mContextMenuIsShowing = true;
                BookmarksItemMenuFactory menuFactory = new BookmarksItemMenuFactory(globals, mContext, listener);
                final ContextMenuAdapter.Builder menuAdapter = new ContextMenuAdapter.Builder(mContext);
                // Menu order is add-to-cart, then compare and move only for logged-in users, then
                // a divider and delete.
                menuAdapter.addItem(menuFactory.createCartItem(item));
                if(globals.isUserLoggedIn())
                    menuAdapter.addItem(menuFactory.createCompareItem(item))
                            .addItem(menuFactory.createMoveItem(item));
                menuAdapter.addDivider().addItem(menuFactory.createDeleteItem(item));
                final ContextMenuAdapter menu = menuAdapter.build();
                final ListPopupWindow mPopupMenu = new ListPopupWindow(mContext);
                mPopupMenu.setModal(true);
                mPopupMenu.setAdapter(menu);
                mPopupMenu.setAnchorView(v);
                // 240 dp converted to pixels and rounded to the nearest integer: at density 1.5
                // this is (int)(360 + 0.5) = 360, at density 2.0 it is 480.
                mPopupMenu.setWidth((int)(240 * scale + 0.5f));
                // The menu adapter gets the bound item and the clicked position, then the popup
                // closes, which also clears mContextMenuIsShowing through the dismiss listener.
                mPopupMenu.setOnItemClickListener((AdapterView<?> parent, View view, int pos, long id) -> {
                    menu.OnItemClickListener(item, pos);
                    mPopupMenu.dismiss();
                });
                // API 21 and later get a plain white background; older versions use the shadow_box
                // drawable.
                if(Build.VERSION.SDK_INT >= 21)
                    mPopupMenu.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                else
                    mPopupMenu.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shadow_box));
                mPopupMenu.setModal(true);
                mPopupMenu.show();
                // Any dismissal, including the one from onStop, resets the flag so the menu can be
                // opened again.
                mPopupMenu.setOnDismissListener(() -> mContextMenuIsShowing = false);
                mContextMenu = new WeakReference<>(mPopupMenu);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Follows List.indexOf, comparing with Item.equals and returning -1 when the item is not
     * present.
     */
    public int indexOf(Item item) {
        return mItems.indexOf(item);
    }

    /**
     * Removes one entry from the shared list and animates only that row instead of rebinding all
     * of them; pos must be a valid index.
     */
    public void deleteItem(int pos) {
        mItems.remove(pos);
        notifyItemRemoved(pos);
    }


    /**
     * Views are looked up once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class BookmarksHolder extends RecyclerView.ViewHolder {
        public UNetworkImageView image;
        public TextView title;
        public ImageView menu_holder;
        public ItemAvailabilityStatusView itemAvailabilityStatusView;
        public ImageView loyaltySmileView;
        public TextView price;

        public View content;

        public BookmarksHolder(View itemView) {
            super(itemView);
            content = itemView;
            image = itemView.findViewById(R.id.item_image);
            // The image is sized once per holder here from the screen width, not on every bind.
            DimensionUtils.setViewSizeFromScreenWidth(image, 0.25f, 0.25f);
            title = itemView.findViewById(R.id.item_title);
            menu_holder = itemView.findViewById(R.id.menu_holder);
            itemAvailabilityStatusView = itemView.findViewById(R.id.status);
            price = itemView.findViewById(R.id.item_price);
            FontsUtils.setTypeface(price);
            loyaltySmileView = itemView.findViewById(R.id.item_loyalty);
        }
    }

    /**
     * Called from the owning fragment's onStop; closes the popup if one is still referenced.
     */
    public void onStop() {
        if(mContextMenu != null && mContextMenu.get() != null) mContextMenu.get().dismiss();
    }
}
