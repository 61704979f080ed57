/*
 * Shows the user's bookmarked items in a list where a tap opens the item, a row's menu button
 * opens a popup menu, and a long press starts a multi-select action mode whose delete action
 * removes the checked bookmarks through the host activity. onAttach requires the host to implement
 * three interfaces, and onCreateView builds the adapter over the global bookmark list. mMode is
 * shared state: while it is non-null, taps change the selection count instead of opening items.
 * onResume refetches item data when the city or auth state changed, and updateList clears the
 * adapter's loading flag and redraws.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UActivity;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.bl.comparison.ItemComparisonProvider;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.fragment.basketlist.NormalModeBasketListAdapter;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.util.model.ConjugationUtils;
import ru.galtavan.mobapp.view.ItemAvailabilityStatusView;
import ru.galtavan.mobapp.view.ListView;
import ru.galtavan.mobapp.view.UItemPopupMenu;
import ru.galtavan.mobapp.view.UListViewAdapter;
import ru.galtavan.mobapp.view.basket.CheckedRelativeLayout;

public class BookmarksFragment extends UpdateableFragment implements UBasketSummaryContainer {
  private Bookmarks mBookmarks;
  private BookmarksListAdapter mBookmarksAdapter;
  protected Basket.BasketChangeListener mBasketChangeListener;
  protected Bookmarks.BookmarkProvider mBookmarkProvider;

  private ListView mBookmarksListView;
  private View mBlankFooter;

  private ActionMode mMode;
  private ItemComparisonProvider mComparisonProvider;

  /**
   * Creates the fragment with an empty argument bundle, passing the section title through the
   * parent class's two-argument setArguments.
   */
  public static BookmarksFragment getInstance(String sectionTitle){
    BookmarksFragment fragment = new BookmarksFragment();
    Bundle args = new Bundle();

    fragment.setArguments(sectionTitle, args);
    return fragment;
  }

  protected void onInvalidateData(){}

  /**
   * Caches a bookmark row's child views in the row's tag, so findViewById runs only when a row is
   * first inflated, not on each recycle.
   */
  private static class Holder {
    public UNetworkImageView image;
    public TextView title;
    public ImageView menu_holder;
    public TextView price;
    public ItemAvailabilityStatusView itemAvailabilityStatusView;
  }

  /**
   * Renders bookmark rows itself and leaves the loading and nothing-found rows to
   * UListViewAdapter, switching on the same isLoading/isNothingFound test in getCount,
   * getItemViewType and getItemId.
   */
  private class BookmarksListAdapter extends UListViewAdapter {
    private final Basket.BasketChangeListener mPurchaseListener;
    private final List<Item> mItems;
    private final Bookmarks.BookmarkProvider mBookmarkProvider;

    private ImageLoader mImageLoader;

    private BookmarksListAdapter(Context context,
                                 Basket.BasketChangeListener purchaseListener ,
                                 Bookmarks.BookmarkProvider bookmarkProvider,
                                 Bookmarks bookmarks) {
      super(context);
      mPurchaseListener = purchaseListener;
      mBookmarkProvider = bookmarkProvider;
      mItems = bookmarks.getItems();
      mImageLoader = BookmarksFragment.this.getImageLoader();
    }

    /**
     * Bookmark rows use type 2, and ListView requires every type returned by getItemViewType,
     * including the superclass's, to be below getViewTypeCount, hence 3.
     */
    private static final int VIEW_TYPE_COUNT = 3;
    private static final int VIEW_TYPE_BOOKMARK = 2;

    @Override
    public int getCount() {
      // With 4 bookmarks and no load running this returns 4; while loading, or with an empty list,
      // the superclass supplies its status rows instead.
      return (!isLoading() && !isNothingFound()) ? mItems.size() : super.getCount();
    }

    @Override
    public boolean isNothingFound() {
      return (mItems.size() == 0);
    }

    @Override
    protected int getNothingFoundResource() {
      return R.string.no_bookmarks;
    }

    @Override
    public int getViewTypeCount() {
      return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
      return (!isLoading() && !isNothingFound()) ? VIEW_TYPE_BOOKMARK : super.getItemViewType(position);
    }

    @Override
    public Object getItem(int position) {
      return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
      // -1 marks rows that are not real bookmarks, such as the loading or empty row.
      return (!isLoading() && !isNothingFound()) ? mItems.get(position).getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (getItemViewType(position)==VIEW_TYPE_BOOKMARK) {
        return getBookmarkView(position, convertView, parent);
      } else {
        return super.getView(position, convertView, parent);
      }
    }

    private View getBookmarkView(int position, View convertView, ViewGroup parent) {
      // ListView recycles only views of the same type, and type 2 views always come from this
      // method, so convertView is null or a CheckedRelativeLayout.
      CheckedRelativeLayout bookmarkItem = (CheckedRelativeLayout) convertView;
      if (bookmarkItem == null) {
        bookmarkItem = (CheckedRelativeLayout) mInflater.inflate(R.layout.v_bookmark_item, parent, false);
        Holder h = new Holder();
        h.image = (UNetworkImageView) bookmarkItem.findViewById(R.id.item_image);
        DimensionUtils.setViewSizeFromScreenWidth(h.image, 0.25f, 0.25f);
        h.title = (TextView) bookmarkItem.findViewById(R.id.item_title);
        h.menu_holder = (ImageView) bookmarkItem.findViewById(R.id.menu_holder);
        h.menu_holder.setOnClickListener(ShowRegularContextMenu);
        h.itemAvailabilityStatusView = (ItemAvailabilityStatusView) bookmarkItem.findViewById(R.id.status);
        h.price = (TextView) bookmarkItem.findViewById(R.id.item_price);
        bookmarkItem.setTag(h);
      }

      final Item item = mItems.get(position);
      Holder h = (Holder) bookmarkItem.getTag();
      h.image.setImageUrl(item.getAverageImageUri(), mImageLoader);
      h.title.setText(item.getName());
      h.price.setText(PriceFormatter.getFormattedPrice(item.getPrice()));
      h.itemAvailabilityStatusView.setStatus(item.getStatus());
      // The item goes on the menu button's tag so that the single ShowRegularContextMenu listener
      // shared by all rows can tell which item was clicked.
      h.menu_holder.setTag(item);

      // A recycled row may still show another position's checked look, so it is synced with the
      // list's checked state for this position.
      NormalModeBasketListAdapter.updateViewCheckState(position, bookmarkItem, mBookmarksListView);

      return bookmarkItem;
    }

    /**
     * Reads the item from the clicked button's tag and shows a popup with static entries 0 and 2,
     * padded by the standard margin.
     */
    public View.OnClickListener ShowRegularContextMenu = new  View.OnClickListener() {
      @Override
      public void onClick(View v) {
      final Item item = (Item) v.getTag();

      final UItemPopupMenu menu = new UItemPopupMenu(getActivity(), getGlobals(), item, false);
      menu.addStaticItem(0);
      menu.addStaticItem(2);

      final int padding = (int) mContext.getResources().getDimension(R.dimen.std_margin);
      menu.setPadding(padding);
      menu.show(v);
      }
    };

  }

  /**
   * Keys are list positions; an entry may be false for a position that was unchecked, so valueAt
   * is tested. For {1:true, 3:false, 4:true}, items 1 and 4 are removed. Nothing happens when no
   * entry is true; otherwise the adapter stays in loading state until updateList is called.
   */
  private void deleteSelectedItemsFromBookmarks(SparseBooleanArray selected){
    List<Item> itemsToDelete = new ArrayList<Item>();
    for(int i = 0 ; i < selected.size() ; ++i){
      if(selected.valueAt(i))
        itemsToDelete.add((Item) mBookmarksAdapter.getItem(selected.keyAt(i)));
    }
    if(itemsToDelete.size() > 0) {
      mBookmarksAdapter.setLoading(true);
      mBookmarkProvider.removeBookmark(itemsToDelete, null);
    }
  }

  private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.basket_context, menu);
      // The title starts at zero selected; the long-press handler sets it to one right after
      // starting the mode.
      mode.setTitle(ConjugationUtils.selected(0, getActivity()));
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // Returning false reports that the menu was not changed.
      return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // Every way the mode ends, whether by finish() or by the user closing it, resets the list
      // selection here.
      cancelActionMode();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      boolean ret = false;

      switch (item.getItemId()) {
        case R.id.menu_delete:
          // Positions must be read before mode.finish(), because finishing runs
          // onDestroyActionMode, which clears the choices.
          final SparseBooleanArray selected = mBookmarksListView.getCheckedItemPositions();
          deleteSelectedItemsFromBookmarks(selected);
          mode.finish();
          ret = true;
          break;
        default:
          break;
      }
      return ret;
    }
  };

  private void cancelActionMode() {
    mBookmarksListView.clearChoices();
    mBookmarksListView.invalidateViews();
    // Switching to CHOICE_MODE_NONE is deferred to the list's message queue, so it runs after the
    // current callback and the invalidate request.
    mBookmarksListView.post(new Runnable() {
      @Override
      public void run() {
        mBookmarksListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
      }
    });
    // A null mMode returns taps to opening items and makes the next long press start a new mode.
    mMode = null;
  }

  /**
   * Each cast fails fast with a message naming the interface the host activity lacks.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mBasketChangeListener = (Basket.BasketChangeListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement Basket.BasketChangeListener");
    }
    try {
      mBookmarkProvider = (Bookmarks.BookmarkProvider) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement Bookmarks.BookmarkProvider");
    }
    try {
      mComparisonProvider = (ItemComparisonProvider) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement ItemComparisonProvider");
    }
  }

    @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.f_bookmarks, container, false);

    mBookmarks = getGlobals().getBookmarks();
    mBookmarksAdapter = new BookmarksListAdapter(getActivity(), mBasketChangeListener, mBookmarkProvider, mBookmarks);

    mBookmarksListView = (ListView) layout.findViewById(R.id.bookmarks_list);
    // Inflated with the list as parent only to get layout params; it is attached later by
    // setAdditionalBottomPadding.
    mBlankFooter = inflater.inflate(R.layout.v_blank_footer, mBookmarksListView, false);


    mBookmarksListView.setItemsCanFocus(false);
    mBookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // In selection mode the tap has already toggled the row's check, so every position is
        // recounted; with three rows checked the title becomes selected(3).
        if (mMode != null) {
          int checkCount = 0;
          for (int j = mBookmarksListView.getCount() - 1; j >= 0; j--)
            if (mBookmarksListView.isItemChecked(j)) checkCount++;
          mMode.setTitle(ConjugationUtils.selected(checkCount, getActivity()));
        } else {
          // Position i indexes the bookmark list directly; the blank footer is added as not
          // selectable, so taps on it do not reach here.
          mFragmentHelper.addNewFragment(ItemFragment.newInstance(mBookmarks.getItems().get(i), true, false));
        }
      }
    });
    mBookmarksListView.setLongClickable(true);
    mBookmarksListView.setOnItemLongClickListener(onItemLongClick);

    mBookmarksListView.setAdapter(mBookmarksAdapter);

    return layout;
  }


  /**
   * Clears the loading state set by deletion or by onResume and redraws the rows from the current
   * list.
   */
  public void updateList() {
    mBookmarksAdapter.setLoading(false);
    mBookmarksAdapter.notifyDataSetChanged();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Ending the mode on stop resets the choices and mMode before the fragment leaves the screen.
    if (mMode != null) mMode.finish();
  }

  private final AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
      // A long press outside selection mode starts it with that row checked; a long press during
      // selection mode ends it.
      if (mMode == null) {
        UActivity activity = (UActivity)getActivity();
        mMode = activity.startActionMode(mActionModeCallback);
        mBookmarksListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mBookmarksListView.setItemChecked(pos, true);
        mMode.setTitle(ConjugationUtils.selected(1, getActivity()));
      } else {
        mMode.finish();
      }
      // Returning true consumes the long press, so the item click listener does not also fire.
      return true;
    }
  };

  @Override
  public void onResume() {
    super.onResume();

    // On success the list contents are replaced in place by the fetched items, and the stored city
    // and auth state are updated so the next resume does not refetch.
    if(cityUpdated() || authStateUpdated()) {
      mBookmarksAdapter.setLoading(true);
      getServer().getItemInfo(Bookmarks.idsToString(mBookmarks.getItems()), new ServerResponseHandler(ItemList.class) {
            @Override
            protected void onSuccess(Object data) {
              updateUserAuthState();
              updateCityId();
              mBookmarks.getItems().clear();
              mBookmarks.getItems().addAll((ItemList) data);
              updateList();
            }
          }
      );
    }
  }

  @Override
  public void setAdditionalBottomPadding() {
    // Guarded by the footer count so repeated calls do not stack several blank footers.
    if(mBookmarksListView.getFooterViewsCount()==0)
      mBookmarksListView.addFooterView(mBlankFooter, null, false);
  }

  @Override
  public void removeAdditionalBottomPadding() {
      mBookmarksListView.removeFooterView(mBlankFooter);
  }
}
