/*
 * Binds a list of bookmarked items into RecyclerView rows showing image, name, formatted price,
 * availability status and a cart toggle. Child views are looked up once per holder, and each bind
 * fills them from the item at that position. The cart icon's colour reflects whether the shared
 * basket in GlobalState contains the item. Tapping it posts an add or remove event on the default
 * EventBus instead of changing the basket directly, so the icon changes only when something
 * rebinds the row.
 */
package ru.galtavan.mobapp.fragment.bookmarks.FAB;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.contextmenu.BookmarksItemMenuFactory;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.view.ItemAvailabilityStatusView;

public class BookmarksFABAdapter extends RecyclerView.Adapter<BookmarksFABAdapter.BookmarksHolder> {
    private final Context mContext;
    private final ImageLoader mImageLoader;
    private float scale;
    private final GlobalState globals;
    private final BookmarksItemMenuFactory.BookmarksContextMenuListener listener;
    private List<Item> mItems;

    public BookmarksFABAdapter(Context context, List<Item> items, ImageLoader imageLoader, GlobalState globals, BookmarksItemMenuFactory.BookmarksContextMenuListener listener) {
        mContext = context;
        mItems = items;
        mImageLoader = imageLoader;
        this.globals = globals;
        scale = mContext.getResources().getDisplayMetrics().density;
        this.listener = listener;
    }

    /**
     * Swaps the list reference and redraws every row; a null list yields zero rows because
     * getItemCount checks for it.
     */
    public void setItems(List<Item> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public BookmarksHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.v_bookmark_fab_item, parent, false);

        return new BookmarksHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarksHolder holder, int position) {
        final Item item = mItems.get(position);

        holder.image.setImageUrl(item.getAverageImageUri(), mImageLoader);
        holder.title.setText(item.getName());
        holder.price.setText(PriceFormatter.getFormattedPrice(Double.valueOf(item.getPrice())));
        FontsUtils.setBold(holder.price);
        holder.itemAvailabilityStatusView.setStatus(item.getStatus());
        // The icon is chosen on every bind because holders are recycled: red when the basket
        // already holds the item, black otherwise.
        if (globals.getBasket().contains(item)) {
            holder.cart.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shopping_cart_red_24dp));
        } else {
            holder.cart.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shopping_cart_black_24dp));
        }
        // The basket is checked again at click time, so a stale icon still posts the right event.
        // This adapter never redraws the row itself; BookmarksFABFragment does that on AddedEvent
        // and RemovedEvent.
        holder.cart.setOnClickListener(v -> {
            if(!globals.getBasket().contains(item))
                de.greenrobot.event.EventBus.getDefault().post(new BasketEvents.AddEvent(item, "favorites"));
            else
                de.greenrobot.event.EventBus.getDefault().post(new BasketEvents.RemoveEvent(item, "favorites"));
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before items arrive.
        return mItems == null ? 0 : mItems.size();
    }

    class BookmarksHolder extends RecyclerView.ViewHolder {
        UNetworkImageView image;
        TextView title;
        ItemAvailabilityStatusView itemAvailabilityStatusView;
        TextView price;
        ImageView cart;
        View ripple;
        View content;

        BookmarksHolder(View itemView) {
            super(itemView);
            content = itemView;
            image = (UNetworkImageView) itemView.findViewById(R.id.item_image);
            // Sizing happens once per holder, so recycled rows keep the image size without
            // repeating it in onBindViewHolder.
            DimensionUtils.setViewSizeFromScreenWidth(image, 0.25f, 0.25f);
            title =
                    (TextView) itemView.findViewById(R.id.item_title);
            itemAvailabilityStatusView =
                    (ItemAvailabilityStatusView) itemView.findViewById(R.id.status);
            price = (TextView) itemView.findViewById(R.id.item_price);
            cart =
                    (ImageView) itemView.findViewById(R.id.add_to_cart);
            FontsUtils.setTypeface(price);
        }
    }
}
