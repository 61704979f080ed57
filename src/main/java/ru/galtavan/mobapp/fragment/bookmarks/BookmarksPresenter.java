package ru.galtavan.mobapp.fragment.bookmarks;

import android.text.TextUtils;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.base.BasePresenter;
import ru.galtavan.mobapp.base.PresenterResponseHandler;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.bookmarks.ServerBookmarks;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.model.BookmarksList;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.util.Logger;

/**
 * Bookmarks screen for one group (0 is the root list). On every start it shows the group's goods
 * again, and on the root screen of synced bookmarks the list of groups. The user can put all shown
 * goods into the basket, create a group, open one, and delete the shown group (the root list is
 * emptied instead). Groups exist only for bookmarks synced with the server (ServerBookmarks).
 */
public class BookmarksPresenter extends BasePresenter<BookmarksView> {

    private static final String TAG = "BookmarksPresenter";

    private final int mGroupId;
    /**
     * The goods on screen; the list adapter shares this list, so rows deleted there leave it too.
     */
    private ArrayList<Item> mItems = new ArrayList<>();

    public BookmarksPresenter(GlobalState state, Server server, BookmarksView view, int groupId) {
        super(state, server, view);
        mGroupId = groupId;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadBookmarks();
    }

    private void loadBookmarks() {
        Bookmarks bookmarks = getGlobals().getBookmarks();
        List<BookmarksList> groups = bookmarks.isSync() && mGroupId == 0
                ? ((ServerBookmarks) bookmarks).getLists() : null;
        if (groups != null) {
            getView().setGroups(groups);
        } else {
            getView().hideGroups();
        }

        if (bookmarks.isEmpty(mGroupId)) {
            mItems.clear();
            getView().showBookmarksIsEmpty();
            return;
        }
        getView().loadingBookmarks();
        bookmarks.getItems(mGroupId, new PresenterResponseHandler(this, List.class) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object data) {
                mItems = new ArrayList<>((List<Item>) data);
                if (mItems.isEmpty()) {
                    getView().showBookmarksIsEmpty();
                } else {
                    getView().showBookmarksList(mItems);
                }
            }
        });
    }

    /**
     * After the user confirms, all goods on screen go to the basket (MainActivity adds them on
     * BasketEvents.AddItemsEvent) and the screen of the added goods opens.
     */
    public void addBookmarksItemsToCart() {
        if (mItems.isEmpty()) {
            return;
        }
        final ArrayList<Item> items = new ArrayList<>(mItems);
        getView().showAddToBasketDialog((dialog, which) -> {
            Logger.logD(TAG, "adding " + items.size() + " items to the basket");
            EventBus.getDefault().post(new BasketEvents.AddItemsEvent(items));
            getView().showFABFragment(items);
        });
    }

    public void onCreateGroup() {
        getView().showCreateGroupDialog();
    }

    /**
     * Adds an empty group under the next free list id. The server API has no call that creates a
     * named list, so the group is kept with the synced lists in memory; goods moved into it are
     * sent to the server under its id.
     */
    public void createGroup(String name) {
        Bookmarks bookmarks = getGlobals().getBookmarks();
        if (!bookmarks.isSync()) {
            return;
        }
        ServerBookmarks serverBookmarks = (ServerBookmarks) bookmarks;
        List<BookmarksList> lists = serverBookmarks.getAllLists();
        if (lists == null) {
            return;
        }
        int id = 0;
        for (BookmarksList list : lists) {
            id = Math.max(id, list.getId());
        }
        String groupName = name.trim();
        serverBookmarks.addList(id + 1, groupName);
        getView().onGroupCreated(groupName);
    }

    /**
     * position counts in the groups given to setGroups.
     */
    public void onGroupClick(int position) {
        Bookmarks bookmarks = getGlobals().getBookmarks();
        if (!bookmarks.isSync()) {
            return;
        }
        List<BookmarksList> groups = ((ServerBookmarks) bookmarks).getLists();
        if (groups != null && position >= 0 && position < groups.size()) {
            getView().openGroup(groups.get(position));
        }
    }

    /**
     * The remove action of the options menu: empties the root list, or deletes the shown group
     * with its goods, once the user confirms.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_remove) {
            return false;
        }
        if (mGroupId == 0) {
            getView().showCleaningRootDialog((dialog, which) -> clearRoot());
        } else {
            getView().showDeleteGroupDialog(mGroupId, (dialog, which) -> deleteGroup());
        }
        return true;
    }

    private void clearRoot() {
        getGlobals().getBookmarks().removeRoot(new PresenterResponseHandler(this, ServerOpResponse.class) {
            @Override
            protected void onSuccess(Object data) {
                mItems.clear();
                getView().showBookmarksIsEmpty();
                updateNavigationMenu();
            }
        });
    }

    /**
     * The goods of the group are removed from the bookmarks on the server first; the group leaves
     * the local lists when that succeeds. An empty group is dropped at once.
     */
    private void deleteGroup() {
        final ServerBookmarks bookmarks = (ServerBookmarks) getGlobals().getBookmarks();
        BookmarksList group = null;
        for (BookmarksList list : bookmarks.getAllLists()) {
            if (list.getId() == mGroupId) {
                group = list;
            }
        }
        if (group == null || group.getGoodsIds() == null || group.getGoodsIds().isEmpty()) {
            bookmarks.deleteList(mGroupId);
            getView().groupDeleted();
            return;
        }
        getServer().removeBookmarks(TextUtils.join(",", group.getGoodsIds()), new PresenterResponseHandler(this, ServerOpResponse.class) {
            @Override
            protected void onSuccess(Object data) {
                bookmarks.deleteList(mGroupId);
                mItems.clear();
                getView().groupDeleted();
                updateNavigationMenu();
            }
        });
    }

    private void updateNavigationMenu() {
        if (getGlobals().getMainActivity() != null) {
            getGlobals().getMainActivity().updateNavigationMenu();
        }
    }
}
