/*
 * Builds a popup menu of actions for one catalogue item. addStaticItem creates an entry per action
 * constant, reading its text and icon from parallel arrays and its checked state from
 * GlobalState's basket, bookmarks or compared items. The default selection listener toggles that
 * state by posting EventBus events and tags analytics with the stored location and position. The
 * context must be a FragmentActivity, because analytics calls cast it to one.
 */
package ru.galtavan.mobapp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.alretor.utility.popup.IMenuItem;
import com.alretor.utility.popup.PopupMenu;

import de.greenrobot.event.EventBus;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.analytics.tag.event.FavoritesEvent;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.event.BookmarkEvents;
import ru.galtavan.mobapp.event.ComparisonEvents;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.util.basket.BasketUtils;

public class UItemPopupMenu extends PopupMenu {

	/**
	 * These constants serve both as menu item ids and as indexes into TEXTS and ICONS, so the
	 * array order must match them.
	 */
	public static final int BUY = 0;
	public static final int BOOKMARK = 1;
	public static final int COMPARE = 2;
	public static final int SHARE = 3;
	public static final int MOVE = 4;
	@SuppressWarnings("unused")
	public static final int DELETE = 5;

	private final static int TEXTS[] = { R.string.menu_buy, R.string.bookmark,
			R.string.compare, R.string.share, R.string.move, R.string.delete};

	private final static int ICONS[] = { 
		R.drawable.is_buy,
		R.drawable.is_bookmark,
		R.drawable.is_compare,
		R.drawable.is_share,
		R.drawable.ic_open_with_black_24dp,
		R.drawable.ic_delete_black_24dp };

	private final GlobalState mGlobalState;

	private EventBus mBus;
	private final Item mItem;
	private String mLocation;
	/**
	 * The analytics calls report 1 unless setPosition supplies another value.
	 */
	private int mPosition = 1;

	public UItemPopupMenu(Context context, GlobalState globalState, Item item,
			String location) {
		super(context);
		this.mGlobalState = globalState;
		this.mLocation = location;
		this.mBus = EventBus.getDefault();
		this.mItem = item;
		setOnItemSelectedListener(defaultOnItemSelectedListener);
	}

	/**
	 * This constructor leaves mLocation null until setLocation is called.
	 */
	public UItemPopupMenu(Context context, GlobalState globalState, Item item) {
		super(context);
		this.mGlobalState = globalState;
		this.mBus = EventBus.getDefault();
		this.mItem = item;
		setOnItemSelectedListener(defaultOnItemSelectedListener);
	}

	public void addStaticItem(int item) {
		com.alretor.utility.popup.MenuItem mi = new com.alretor.utility.popup.MenuItem();
		mi.setItemId(item);
		// An item value outside 0..5 fails here with an index error before any entry is added.
		mi.setIcon(getContext().getResources().getDrawable(ICONS[item]));

		boolean state;
		switch (item) {
		case BUY: {
			state = mGlobalState.getBasket().contains(mItem);
			// An item whose status is not suitable for adding stays visible but inactive; its
			// checked state still reflects basket membership.
			if (!BasketUtils.isSuitableForAddition(mItem.getStatus())) {
				mi.setActive(false);
			}
			mi.setChecked(state);
			mi.setTitle(getContext().getString(state ? R.string.in_basket : R.string.menu_buy));
			break;
		}
		case BOOKMARK:
			state = mGlobalState.getBookmarks().contains(mItem);
			mi.setChecked(state);
			mi.setTitle(getContext().getString(state ? R.string.in_bookmarks : R.string.bookmark));
			break;
		case COMPARE:
			// Compared items are matched by item id, while the basket and bookmarks are matched by
			// the Item itself.
			state = mGlobalState.getComparedItems().contains(mItem.getId());
			mi.setTitle(getContext().getString(state ? R.string.in_compared_items : R.string.compare));
			mi.setChecked(state);
			mi.setActive(true);
			break;
		case MOVE:
			mi.setTitle(getContext().getString(TEXTS[item]));
			mi.setActive(true);
			break;
		case SHARE:
			mi.setTitle(getContext().getString(TEXTS[item]));
			mi.setActive(true);
			break;
		case DELETE:
			mi.setTitle(getContext().getString(TEXTS[item]));
			mi.setActive(true);
			break;
		}

		// The id is used as the list position only while the list is long enough. Adding SHARE (3)
		// to an empty list appends it at index 0; adding BUY (0) next inserts it before SHARE. The
		// final order therefore depends on the call order.
		if (item <= mItems.size()) {
			mItems.add(item, mi);
		} else {
			mItems.add(mi);
		}
	}

	/**
	 * Chooses by item id; MOVE and DELETE have no case, so selecting them does nothing here.
	 */
	OnItemSelectedListener defaultOnItemSelectedListener = new OnItemSelectedListener() {
		public void onItemSelected(IMenuItem item) {
			switch (item.getId()) {
			case SHARE:
				mBus.post(new MiscEvents.ItemShareEvent(mItem));
				Utils.tagEvent((FragmentActivity) getContext(), Events.ProductEventMap
						.share(mItem, mLocation, mPosition));
				break;
			case COMPARE:
				// Comparison needs a logged-in user; otherwise only a short toast is shown and no
				// event is posted.
				if (!mGlobalState.isUserLoggedIn()) {
					Toast.makeText(getContext(), getContext().getString(R.string.comparison_is_only_available_for_auth_users), Toast.LENGTH_SHORT).show();
				} else {
					// Acts as a toggle: membership at the time of the click decides whether the
					// item is removed or added.
					if (mGlobalState.getComparedItems().contains(mItem.getId())) {
						mBus.post(new ComparisonEvents.RemoveEvent(mItem));
						Utils.tagEvent((FragmentActivity) getContext(), Events.ProductEventMap
								.removeFromCompare(mItem, mLocation, mPosition));
					} else {
						mBus.post(new ComparisonEvents.AddEvent(mItem));
						Utils.tagEvent((FragmentActivity) getContext(), Events.ProductEventMap
								.addToCompare(mItem, mLocation, mPosition));
					}
				}
				break;
			case BUY:
				// An item already in the basket gets a choice dialog; in the list, index 0 posts
				// DisplayEvent and index 1 posts RemoveEvent. An item not in the basket is added
				// at once.
				if (mGlobalState.getBasket().contains(mItem)) {
					AlertDialog.Builder inBasketDialog = new AlertDialog.Builder(getContext());
					inBasketDialog.setItems(new String[]{"Перейти в корзину", "Убрать из корзины"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0: mBus.post(new BasketEvents.DisplayEvent()); break;
                                case 1: mBus.post(new BasketEvents.RemoveEvent(mItem, mLocation));break;
                            }
						}
					});
					inBasketDialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					inBasketDialog.create().show();
				} else {
					mBus.post(new BasketEvents.AddEvent(mItem, mLocation));
				}
				break;
			case BOOKMARK:
				// Same toggle pattern as comparison, but here the analytics event is tagged before
				// the bus event is posted.
				if (mGlobalState.getBookmarks().contains(mItem)) {
					Utils.tagEvent((FragmentActivity) getContext(),
							FavoritesEvent.remove(mLocation, mItem));
					mBus.post(new BookmarkEvents.RemoveEvent(mItem));
				} else {
					Utils.tagEvent((FragmentActivity) getContext(),
							FavoritesEvent.add(mLocation, mItem));
					mBus.post(new BookmarkEvents.AddEvent(mItem));
				}
				break;
			}

		}
	};

	public void setLocation(String location) {
		mLocation = location;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}
}
