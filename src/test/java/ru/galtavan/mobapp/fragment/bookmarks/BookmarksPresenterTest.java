/*
 * Tests BookmarksPresenter through a BookmarksView that records each call, a GlobalState proxy
 * that only answers getBookmarks, and either ServerBookmarks filled in memory or LocalBookmarks
 * over an AppSettings proxy that keeps one string. The view adds a short token to shown for every
 * call and keeps the click listener of the latest dialog in confirm, so a test presses the
 * dialog's positive button by calling it. The test object also collects the basket events the
 * presenter posts on the EventBus. The presenter's last constructor argument is the id of the list
 * on screen, 0 for the root, and onStart makes its first view calls.
 */
package ru.galtavan.mobapp.fragment.bookmarks;

import android.app.Application;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.bookmarks.LocalBookmarks;
import ru.galtavan.mobapp.bookmarks.ServerBookmarks;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.model.BookmarksList;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarksPresenterTest {

    private final List<String> shown = new ArrayList<>();
    /**
     * Only the latest dialog's listener is kept; each new dialog replaces it.
     */
    private DialogInterface.OnClickListener confirm;
    /**
     * Collected by onEvent below for as long as the test is registered.
     */
    private final List<BasketEvents.AddItemsEvent> basketEvents = new ArrayList<>();

    /** Records what the presenter asks of the screen; dialogs keep their confirm action. */
    private final BookmarksView view = new BookmarksView() {
        @Override public void showAddToBasketDialog(DialogInterface.OnClickListener c) { shown.add("addDialog"); confirm = c; }
        @Override public void showCreateGroupDialog() { shown.add("createDialog"); }
        @Override public void showBookmarksIsEmpty() { shown.add("empty"); }
        @Override public void setGroups(List<BookmarksList> groups) {
            StringBuilder names = new StringBuilder("groups");
            for (BookmarksList g : groups) names.append(' ').append(g.getName());
            shown.add(names.toString());
        }
        @Override public void showCleaningRootDialog(DialogInterface.OnClickListener c) { shown.add("clearDialog"); confirm = c; }
        @Override public void showDeleteGroupDialog(int id, DialogInterface.OnClickListener c) { shown.add("deleteDialog " + id); confirm = c; }
        @Override public void groupDeleted() { shown.add("deleted"); }
        @Override public void hideGroups() { shown.add("noGroups"); }
        @Override public void onGroupCreated(String name) { shown.add("created " + name); }
        @Override public void openGroup(BookmarksList list) { shown.add("open " + list.getId()); }
        @Override public void showFABFragment(ArrayList<Item> items) { shown.add("fab " + items.size()); }
        @Override public void showBookmarksList(List<Item> items) { shown.add("list " + items.size()); }
        @Override public void loadingBookmarks() { shown.add("loading"); }
    };

    /**
     * EventBus delivers each AddItemsEvent here by this handler's name and parameter type.
     */
    public void onEvent(BasketEvents.AddItemsEvent event) {
        basketEvents.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every GlobalState method other than getBookmarks returns null.
     */
    private static GlobalState globalsWith(Bookmarks bookmarks) {
        return (GlobalState) Proxy.newProxyInstance(GlobalState.class.getClassLoader(), new Class[]{GlobalState.class},
                (proxy, method, args) -> method.getName().equals("getBookmarks") ? bookmarks : null);
    }

    /** Synced lists: root 0 (empty), "Dacha" 3 (goods 11, 12) and "Gifts" 7 (empty). */
    private static ServerBookmarks syncedLists() {
        ServerBookmarks bookmarks = new ServerBookmarks(null);
        bookmarks.addList(0, "root");
        bookmarks.addList(3, "Dacha");
        bookmarks.addList(7, "Gifts");
        bookmarks.add(11, 3);
        bookmarks.add(12, 3);
        return bookmarks;
    }

    @Test
    public void rootOfSyncedBookmarksListsGroupsAndCreatesOneWithTheNextId() {
        ServerBookmarks bookmarks = syncedLists();
        BookmarksPresenter presenter = new BookmarksPresenter(globalsWith(bookmarks), null, view, 0);
        presenter.onStart();
        // On the synced root the groups are listed by name, then the root is reported empty since
        // it holds no goods.
        assertEquals("[groups Dacha Gifts, empty]", shown.toString());

        // Position 1 in the shown groups is "Gifts", so list 7 opens.
        presenter.onGroupClick(1);
        presenter.onCreateGroup();
        // The name is trimmed and the new group gets id 8, right after the highest id 7.
        presenter.createGroup(" Tools ");
        assertEquals("Tools", bookmarks.groupName(8));
        assertEquals("[groups Dacha Gifts, empty, open 7, createDialog, created Tools]", shown.toString());
    }

    @Test
    public void deletingAnEmptyGroupDropsItAfterConfirmation() {
        ServerBookmarks bookmarks = syncedLists();
        // Opens group 7, which is empty.
        BookmarksPresenter presenter = new BookmarksPresenter(globalsWith(bookmarks), null, view, 7);
        presenter.onStart();

        // The remove action returns true but only opens the delete dialog, so all three lists are
        // still there.
        assertTrue(presenter.onOptionsItemSelected(new RoboMenuItem(R.id.action_remove)));
        assertEquals(3, bookmarks.getAllLists().size());
        confirm.onClick(null, DialogInterface.BUTTON_POSITIVE);

        // Confirming drops group 7, leaving the root and group 3.
        assertEquals(2, bookmarks.getAllLists().size());
        // A group's page hides the groups list and reports its empty contents before the dialog.
        assertEquals("[noGroups, empty, deleteDialog 7, deleted]", shown.toString());
    }

    @Test
    public void addAllToBasketPostsTheShownGoodsAndClearingTheRootEmptiesIt() {
        LocalBookmarks bookmarks = new LocalBookmarks(settings(), null);
        for (int id : new int[]{5, 6}) {
            Item item = new Item();
            item.setId(id);
            // Goods 5 and 6 are added in that order, with their completion ignored.
            bookmarks.add(item, IGNORE);
        }
        BookmarksPresenter presenter = new BookmarksPresenter(globalsWith(bookmarks), null, view, 0);
        // On local bookmarks the root shows no groups, reports loading and then lists both goods.
        presenter.onStart();
        presenter.addBookmarksItemsToCart();
        assertTrue(basketEvents.isEmpty());      // nothing before the user confirms
        confirm.onClick(null, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, basketEvents.size());
        // One event carries both goods in their list order, so the second is good 6.
        assertEquals(6, basketEvents.get(0).getItems().get(1).getId());

        // On the root the remove action opens the clearing dialog rather than the group delete.
        presenter.onOptionsItemSelected(new RoboMenuItem(R.id.action_remove));
        confirm.onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(bookmarks.isEmpty());
        // The full sequence of view calls across start, the basket dialog and the clearing.
        assertEquals("[noGroups, loading, list 2, addDialog, fab 2, clearDialog, empty]", shown.toString());
    }

    /**
     * add on LocalBookmarks takes a listener; these tests drop its result and any exception.
     */
    private static final AsyncTaskListener<Boolean> IGNORE = new AsyncTaskListener<Boolean>() {
        @Override public void onComplete(Boolean result) { }
        @Override public void onException(Exception e) { }
    };

    /** Settings that keep only the bookmark string. */
    private static AppSettings settings() {
        // A one-element array so the handler lambda can replace the stored string; clearBookmarks
        // sets it back to its start value.
        final String[] stored = {""};
        return (AppSettings) Proxy.newProxyInstance(AppSettings.class.getClassLoader(), new Class[]{AppSettings.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "putBookmarks": stored[0] = (String) args[0]; return true;
                        case "getBookmarks": return stored[0];
                        case "clearBookmarks": stored[0] = ""; return true;
                        // Any other method answers false when it returns boolean and null
                        // otherwise.
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }
}
