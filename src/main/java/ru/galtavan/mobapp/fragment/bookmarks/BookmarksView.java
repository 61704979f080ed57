package ru.galtavan.mobapp.fragment.bookmarks;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.model.BookmarksList;
import ru.galtavan.mobapp.model.Item;

/**
 * What BookmarksPresenter asks of the bookmarks screen. The dialogs call positiveClick when the
 * user confirms.
 */
public interface BookmarksView {
    void showAddToBasketDialog(DialogInterface.OnClickListener positiveClick);

    void showCreateGroupDialog();

    void showBookmarksIsEmpty();

    /**
     * The groups listed under the root list; the root list itself is not among them.
     */
    void setGroups(List<BookmarksList> groups);

    void showCleaningRootDialog(DialogInterface.OnClickListener positiveClick);

    void showDeleteGroupDialog(int groupId, DialogInterface.OnClickListener positiveClick);

    /**
     * The shown group is gone, with its goods.
     */
    void groupDeleted();

    /**
     * This screen lists no groups (a group's own screen, or bookmarks kept only on the device).
     */
    void hideGroups();

    void onGroupCreated(String groupName);

    void openGroup(BookmarksList list);

    /**
     * Shows the goods just sent to the basket.
     */
    void showFABFragment(ArrayList<Item> items);

    void showBookmarksList(List<Item> items);

    void loadingBookmarks();
}
