/*
 * Builds the cart, compare, move and delete entries of the context menu for an item in the
 * bookmarks list. Cart and compare entries choose their label, icon and red highlight from
 * GlobalState when built, while their click handlers check the state again at click time and post
 * basket or comparison events to the default EventBus. Move and delete entries call back into the
 * BookmarksContextMenuListener passed in.
 */
package ru.galtavan.mobapp.contextmenu;

import android.app.AlertDialog;
import android.content.Context;

import de.greenrobot.event.EventBus;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.contextmenu.model.ContextMenuItem;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.event.ComparisonEvents;
import ru.galtavan.mobapp.model.Item;

public class BookmarksItemMenuFactory implements ContextMenuItemFactory {

    /**
     * Passed as the location of every basket add or remove event posted from this menu.
     */
    private static final String LOCATION = "Favorites";
    private final GlobalState mGlobalState;
    private final Context mContext;
    private final BookmarksContextMenuListener bookmarksFragment;
    private EventBus mBus;

    public BookmarksItemMenuFactory(GlobalState globalState, Context context, BookmarksContextMenuListener bookmarksFragment) {
        mGlobalState = globalState;
        mBus = EventBus.getDefault();
        mContext = context;
        this.bookmarksFragment = bookmarksFragment;
    }

    @Override
    public ContextMenuItem createCartItem(Item item) {
        ContextMenuItem cartItem = new ContextMenuItem();
        // Basket membership is tested with the item itself, whereas the compare entry tests
        // comparedItems by item id.
        boolean containsInBasket = mGlobalState.getBasket().contains(item);
        if (containsInBasket) {
            cartItem.setIcon(R.drawable.ic_cart_24_red);
        } else {
            cartItem.setIcon(R.drawable.ic_cart_24);
        }
        // Marks the entry as active, so ContextMenuItem draws its label in cherry red.
        cartItem.setAction(containsInBasket);
        cartItem.setLabel(mContext.getString(containsInBasket ? R.string.in_basket : R.string.menu_buy));
        cartItem.setListener(clickedItem -> {
            // Read again at click time, since the basket may have changed after the menu was
            // built.
            if (mGlobalState.getBasket().contains(clickedItem)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(new String[]{"Перейти в корзину", "Убрать из корзины"}, (dialog, which) -> {
                    // which is the index in the items array: 0 posts a DisplayEvent, 1 removes the
                    // item from the basket; cancel posts nothing.
                    switch (which) {
                        case 0:
                            mBus.post(new BasketEvents.DisplayEvent());
                            break;
                        case 1:
                            mBus.post(new BasketEvents.RemoveEvent(clickedItem, LOCATION));
                            break;
                    }
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                builder.create().show();
            } else {
                // Items not yet in the basket are added directly, without a dialog.
                mBus.post(new BasketEvents.AddEvent(clickedItem, LOCATION));
            }
        });
        return cartItem;
    }

    @Override
    public ContextMenuItem createCompareItem(Item item) {
        ContextMenuItem compareButton = new ContextMenuItem();
        boolean inCompare = mGlobalState.getComparedItems().contains(item.getId());
        compareButton.setLabel(mContext.getString(inCompare ? R.string.in_compared_items : R.string.compare));
        compareButton.setIcon(inCompare ? R.drawable.ic_compare_24_red : R.drawable.ic_compare_24_);
        compareButton.setAction(inCompare);
        compareButton.setListener(clickedItem -> {
            // Toggles: an id already compared posts RemoveEvent, otherwise AddEvent; no
            // confirmation dialog is shown.
            if (mGlobalState.getComparedItems().contains(clickedItem.getId())) {
                mBus.post(new ComparisonEvents.RemoveEvent(clickedItem));
            } else {
                mBus.post(new ComparisonEvents.AddEvent(clickedItem));
            }
        });
        return compareButton;
    }

    @Override
    public ContextMenuItem createMoveItem(Item item) {
        ContextMenuItem moveButton = new ContextMenuItem();
        moveButton.setIcon(R.drawable.ic_move_24);
        moveButton.setLabel(mContext.getResources().getString(R.string.move));
        moveButton.setListener((clickedItem) -> {
            bookmarksFragment.onMoveItem(clickedItem);
        });
        return moveButton;
    }

    @Override
    public ContextMenuItem createDeleteItem(Item item) {
        ContextMenuItem deleteButton = new ContextMenuItem();
        deleteButton.setIcon(R.drawable.ic_delete_24);
        deleteButton.setLabel(mContext.getResources().getString(R.string.delete));
        deleteButton.setListener(clickedItem -> bookmarksFragment.onDeleteItem(item));
        return deleteButton;
    }

    /**
     * Implemented by the owner of the bookmarks list; move and delete entries call it instead of
     * posting events.
     */
    public interface BookmarksContextMenuListener {
        void onMoveItem(Item item);
        void onDeleteItem(Item item);
    }
}
