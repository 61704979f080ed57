/*
 * Runs two bookmark and comparison scenarios under Robolectric as the demo account. After each UI
 * action it checks the app's globals, the drawer counters and the account as another client reads
 * it through AppHost.asDemoUserElsewhere. Rows are found by model object, visible text or list
 * position. Drawer counters are read from the drawer row of a given view type. The newest popup
 * menu's ListView is reached through WindowManagerGlobal by reflection, and a drag in the settings
 * list is simulated by calling the DragSortListView's drop listener directly. Each wait goes
 * through AppHost.pumpUntil, because the app updates models, views and the account asynchronously.
 */
package ru.galtavan.mobapp.jobs;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.bookmarks.BookmarksFragment;
import ru.galtavan.mobapp.fragment.bookmarks.FAB.BookmarksFABFragment;
import ru.galtavan.mobapp.fragment.bookmarks.ListMoveFragment;
import ru.galtavan.mobapp.fragment.comparison.ComparisonSettingsFragment;
import ru.galtavan.mobapp.fragment.comparison.ItemComparisonFragment;
import ru.galtavan.mobapp.model.BookmarksList;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bookmarks and comparison from the program's start, as the demo user of the backend. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksComparisonJobTest {

    /**
     * Drawer row view types. drawerCount compares them with getItemViewType, and the tests also
     * pass them to AppHost.openDrawerRow.
     */
    private static final int DRAWER_BOOKMARKS = 7, DRAWER_COMPARISON = 15, DRAWER_MAIN = 16;

    /**
     * Two kettles bookmarked from the catalog list while anonymous are kept on the device and go to
     * the account's list at login; one is deleted from its row menu, the other is put into comparison,
     * moved into a group created on the bookmarks screen, put into the basket with "add all", and
     * deleted with its group; the drawer counter follows.
     */
    @Test
    public void bookmarkGroupMoveAddAllToBasketAndDelete() throws Exception {
        // Starts anonymously on category 210 through a deep link.
        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://category?id=210"), MainActivity.class, 60000);
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.bookmark_layout) != null && a.findViewById(R.id.bookmark_layout).isShown(), 30000));
        // itemRow only searches visible children, so both kettles must be on screen once the
        // bookmark buttons are shown.
        itemRow(a.findViewById(R.id.item_list), 2101).findViewById(R.id.bookmark_layout).performClick();
        itemRow(a.findViewById(R.id.item_list), 2103).findViewById(R.id.bookmark_layout).performClick();
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getBookmarks().size() == 2, 5000));
        // The drawer's bookmarks counter follows the two local bookmarks.
        assertEquals("2", drawerCount(a, DRAWER_BOOKMARKS));

        AppHost.openDrawerRow(a, DRAWER_MAIN);
        AppHost.logInByEmail(a, "demo@shop.example", "demo12345");
        // At login, the device bookmarks land in the account's list with id 0, in the order they
        // were added.
        assertTrue(AppHost.asDemoUserElsewhere("GET", "bookmarks/lists", null).contains("{\"id\":0,\"name\":\"Избранное\",\"goodsIds\":[2101,2103]}"));

        AppHost.openDrawerRow(a, DRAWER_BOOKMARKS);
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof BookmarksFragment && bookmarkRows(a) == 2, 10000));
        // Popup item 4 is delete, by the menu order noted below: cart, compare, move, divider,
        // delete.
        bookmarkRow(a, "Mini").findViewById(R.id.menu_holder).performClick();
        popupMenu().performItemClick(null, 4, 4);
        // The wait requires both the screen and the account to have dropped 2103.
        assertTrue(AppHost.pumpUntil(() -> bookmarkRows(a) == 1 && !AppHost.asDemoUserElsewhere("GET", "bookmarks/lists", null).contains("2103"), 10000));
        // Creates the group "Дача" through the name dialog. Its position is saved for the tap at
        // the end of the test.
        a.findViewById(R.id.add_list).performClick();
        AppHost.pump();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.name)).setText("Дача");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump();
        ListView groups = a.findViewById(R.id.lists_list);
        assertTrue(AppHost.visibleTexts(groups).contains("Дача"));
        int dacha = groupPosition(groups.getAdapter(), "Дача");

        ((RecyclerView) a.findViewById(R.id.bookmarks_list)).getChildAt(0).findViewById(R.id.menu_holder).performClick();
        popupMenu().performItemClick(null, 1, 1);          // cart, compare, move, divider, delete
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getComparedItems().contains(2101), 10000));
        ((RecyclerView) a.findViewById(R.id.bookmarks_list)).getChildAt(0).findViewById(R.id.menu_holder).performClick();
        // Popup item 2 is move; it opens ListMoveFragment with the target groups.
        popupMenu().performItemClick(null, 2, 2);
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof ListMoveFragment, 5000));
        ListView targets = (ListView) a.getCurrentFragment().getView();
        targets.performItemClick(null, groupPosition(targets.getAdapter(), "Дача"), 0);
        // After the move, the current group shows no rows.
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof BookmarksFragment && bookmarkRows(a) == 0, 10000));
        String lists = AppHost.asDemoUserElsewhere("GET", "bookmarks/lists", null);
        // 2101 now sits in another list and "Избранное" is empty. The response is passed as the
        // assert message so a failure shows it.
        assertTrue(lists, lists.contains("\"goodsIds\":[2101]") && lists.contains("\"name\":\"Избранное\",\"goodsIds\":[]"));
        // The counter still counts 2101, which remains bookmarked in "Дача".
        assertEquals("1", drawerCount(a, DRAWER_BOOKMARKS));

        groups = a.findViewById(R.id.lists_list);
        // Selecting "Дача" shows its one row and the floating "add all" button.
        groups.performItemClick(null, dacha, 0);
        assertTrue(AppHost.pumpUntil(() -> bookmarkRows(a) == 1 && a.findViewById(R.id.floatActionButton).isShown(), 10000));
        a.findViewById(R.id.floatActionButton).performClick();
        AppHost.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof BookmarksFABFragment
                && a.getGlobals().getBasket().getAmountByItemId(2101) == 1, 10000));
        assertEquals("{\"2101\":1}", AppHost.asDemoUserElsewhere("GET", "basket", null));

        a.onBackPressed();
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof BookmarksFragment && bookmarkRows(a) == 1, 10000));
        // The action_remove menu item deletes the current group after the confirm dialog, and its
        // bookmark goes with it.
        assertTrue(Shadows.shadowOf(a).clickMenuItem(R.id.action_remove));
        AppHost.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.pumpUntil(() -> !AppHost.asDemoUserElsewhere("GET", "bookmarks/lists", null).contains("2101"), 10000));
        assertEquals("0", drawerCount(a, DRAWER_BOOKMARKS));
    }

    /**
     * Two fridges put into comparison from the catalog list: the drawer counts them, the table of
     * their category shows their characteristics, a characteristic hidden in the settings leaves the
     * table and comes back when shown again, the last of two hidden characteristics dragged onto the
     * first keeps the saved hidden order as the rows show it, and deleting the group empties the
     * comparison in the account.
     */
    @Test
    public void compareTwoFridgesHideACharacteristicAndDeleteTheGroup() {
        // Clears the account's comparison first, so the count starts at 0. Everything but digits
        // and commas is stripped from the ids response; for example "[5,7]" becomes "5,7", which
        // feeds the delete query. The delete only runs when ids remain.
        String held = AppHost.asDemoUserElsewhere("GET", "comparison/ids", null).replaceAll("[^0-9,]", "");
        if (!held.isEmpty()) AppHost.asDemoUserElsewhere("DELETE", "comparison/items?ids=" + held, null);
        // Launches with no deep link and logs in before going to the popular categories.
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        AppHost.logInByEmail(a, "demo@shop.example", "demo12345");
        RecyclerView popular = a.findViewById(R.id.categories_recycler);
        // Taps the popular category tile whose visible texts include "Холодильники".
        for (int i = 0; i < popular.getChildCount(); i++) {
            if (AppHost.visibleTexts(popular.getChildAt(i)).contains("Холодильники")) popular.getChildAt(i).performClick();
        }
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.compare_layout) != null && a.findViewById(R.id.compare_layout).isShown(), 20000));
        ListView list = a.findViewById(R.id.item_list);
        List<String> names = new ArrayList<>();
        // Takes the first two Item rows among the visible children. The child index is mapped to
        // an adapter position by adding the first visible position.
        for (int i = 0; i < list.getChildCount() && names.size() < 2; i++) {
            Object row = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (row instanceof Item) {
                names.add(((Item) row).getName());
                list.getChildAt(i).findViewById(R.id.compare_layout).performClick();
                // A copy of the size is made because the lambda needs an effectively final value.
                // Each wait expects one more compared item.
                int count = names.size();
                assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getComparedItems().size() == count, 10000));
            }
        }
        assertEquals("2", drawerCount(a, DRAWER_COMPARISON));

        AppHost.openDrawerRow(a, DRAWER_COMPARISON);
        // The table has been built once it shows both fridge names and the "Бренд" row.
        assertTrue(AppHost.pumpUntil(() -> tableTexts(a).containsAll(names) && tableTexts(a).contains("Бренд"), 10000));
        toggleInSettings(a, "Бренд");
        assertFalse(tableTexts(a).contains("Бренд"));
        toggleInSettings(a, "Бренд");
        assertTrue(tableTexts(a).contains("Бренд"));

        Shadows.shadowOf(a).clickMenuItem(R.id.settings);
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof ComparisonSettingsFragment, 10000));
        ListView settings = a.findViewById(android.R.id.list);
        // Tapping a shown characteristic hides it, so both "Бренд" and "Гарантия" end up under
        // "Все параметры".
        for (String hide : new String[] {"Бренд", "Гарантия"}) {
            int row = settingsPosition(settings, hide);
            settings.performItemClick(null, row, row);
        }
        List<String> hidden = hiddenRows(settings);
        // The hidden rows end with the last characteristic hidden.
        assertEquals("Гарантия", hidden.get(hidden.size() - 1));
        // Drops the last list row onto the slot just below the "Все параметры" title, which is the
        // first hidden position.
        dropInSettings(settings, settings.getCount() - 1, settingsPosition(settings, "Все параметры") + 1);
        // Builds the expected order by moving the last entry to the front. For example, [Бренд,
        // Гарантия] becomes [Гарантия, Бренд].
        hidden.add(0, hidden.remove(hidden.size() - 1));
        assertEquals(hidden, hiddenRows(settings));
        // The new order must also be saved in the settings of the last viewed group, not just
        // shown.
        assertEquals(hidden, a.getGlobals().getComparisonGroupSettings(a.getGlobals().getLastViewedGroup().id).getHiddenKeyOrder());
        // The group's delete button is on the row at position names.size() + 1, which is 3 for two
        // goods.
        settings.getAdapter().getView(names.size() + 1, null, settings).findViewById(R.id.delete_comparison_group).performClick();
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getComparedItems().isEmpty(), 10000));
        assertEquals("[]", AppHost.asDemoUserElsewhere("GET", "comparison/ids", null));
        // An empty comparison hides the drawer counter, so drawerCount returns "".
        assertEquals("", drawerCount(a, DRAWER_COMPARISON));
    }

    /** Opens the table's settings, taps a characteristic (shown ones hide, hidden ones show) and goes back to the table. */
    private static void toggleInSettings(MainActivity a, String characteristic) {
        Shadows.shadowOf(a).clickMenuItem(R.id.settings);
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof ComparisonSettingsFragment, 10000));
        ListView settings = a.findViewById(android.R.id.list);
        int row = settingsPosition(settings, characteristic);
        // Tapping a row toggles it: a shown characteristic hides and a hidden one shows again.
        settings.performItemClick(null, row, row);
        a.onBackPressed();
        AppHost.pump();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // the table is rebuilt after 250 ms
        // The "Артикул" row marks that the rebuilt table is back on screen.
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof ItemComparisonFragment && tableTexts(a).contains("Артикул"), 5000));
    }

    /** Drops a settings row picked up at one list position onto another, as the drag-and-drop list reports it to its drop listener. */
    private static void dropInSettings(ListView settings, int from, int to) {
        // ListView positions count header views, while the drop listener's positions don't, so the
        // headers are subtracted from both ends.
        int headers = settings.getHeaderViewsCount();
        ((DragSortListView.DropListener) ((DragSortListView) settings).getInputAdapter()).drop(from - headers, to - headers);
        AppHost.pump();
    }

    /** The characteristics shown under the "Все параметры" title of the settings, top to bottom. */
    private static List<String> hiddenRows(ListView settings) {
        List<String> rows = new ArrayList<>();
        // Every row after the "Все параметры" title is read from a freshly built row view's
        // R.id.text.
        for (int i = settingsPosition(settings, "Все параметры") + 1; i < settings.getCount(); i++) {
            rows.add(((TextView) settings.getAdapter().getView(i, null, settings).findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }

    /** The visible count of a drawer row, or "" when the row shows none. */
    private static String drawerCount(MainActivity a, int viewType) {
        // Only the first drawer row of the given view type is read. If no row has that type, an
        // AssertionError is thrown.
        ListView drawer = a.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == viewType) {
                TextView count = adapter.getView(i, null, drawer).findViewById(R.id.category_count);
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
            }
        }
        throw new AssertionError("no drawer row " + viewType);
    }

    /**
     * Searches only the laid-out children and throws AssertionError when the item isn't among
     * them.
     */
    private static View itemRow(ListView list, int itemId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object row = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (row instanceof Item && ((Item) row).getId() == itemId) return list.getChildAt(i);
        }
        throw new AssertionError("no row of " + itemId);
    }

    private static View bookmarkRow(MainActivity a, String text) {
        RecyclerView rows = a.findViewById(R.id.bookmarks_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches a substring of the row's joined visible texts, so a partial name such as
            // "Mini" is enough.
            if (AppHost.visibleTexts(rows.getChildAt(i)).toString().contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError("no bookmark " + text);
    }

    private static int bookmarkRows(MainActivity a) {
        RecyclerView rows = a.findViewById(R.id.bookmarks_list);
        // Returns 0 while the list is missing, has no adapter or is hidden, so waits can poll it
        // before the screen is ready.
        return rows == null || rows.getAdapter() == null || !rows.isShown() ? 0 : rows.getAdapter().getItemCount();
    }

    private static int groupPosition(ListAdapter adapter, String name) {
        // Every row of the adapter must be a BookmarksList, since each one is cast to read its
        // name.
        for (int i = 0; i < adapter.getCount(); i++) if (name.equals(((BookmarksList) adapter.getItem(i)).getName())) return i;
        throw new AssertionError("no group " + name);
    }

    private static int settingsPosition(ListView settings, String text) {
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            // Each row view is built afresh from the adapter and matched by visible text, so rows
            // off screen are found too.
            if (AppHost.visibleTexts(settings.getAdapter().getView(i, null, settings)).contains(text)) return i;
        }
        throw new AssertionError("no setting " + text);
    }

    private static List<String> tableTexts(MainActivity a) {
        View table = a.findViewById(R.id.table);
        // Returns an empty list when no table is shown, so contains checks just fail instead of
        // throwing.
        return table == null ? new ArrayList<>() : AppHost.visibleTexts(table);
    }

    /** The list of the popup menu shown last (the newest window the window manager holds). */
    @SuppressWarnings("unchecked")
    private static ListView popupMenu() throws Exception {
        // Pumps first so the popup window has been added before the window list is read.
        AppHost.pump();
        // WindowManagerGlobal is reached by reflection. Its mViews field lists the root views of
        // the windows that are added, oldest first.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        return find(roots.get(roots.size() - 1));
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
