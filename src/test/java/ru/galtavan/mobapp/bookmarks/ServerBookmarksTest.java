/*
 * Exercises ServerBookmarks, built with a null argument and filled only through addList and add,
 * checking how it counts goods, answers lookups, lists groups, and moves and deletes goods and
 * lists. The helper lists(bookmarks) renders every list as its id followed by its goods ids, so a
 * whole state compares as one string. lists() builds the fixture both tests start from: root 0
 * holding goods 1 and 2, group 3 holding good 4, and group 7 empty.
 */
package ru.galtavan.mobapp.bookmarks;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import ru.galtavan.mobapp.model.BookmarksList;
import ru.galtavan.mobapp.model.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account's bookmark lists as the app keeps them: list 0 is the root, the others are groups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerBookmarksTest {

    private static Item item(int id) {
        Item item = new Item();
        item.setId(id);
        return item;
    }

    /**
     * Appends id then the goods list's own text for each list in getAllLists order, then trims the
     * last space; root 0 with good 1 and group 7 with good 2 give "0[1] 7[2]".
     */
    private static String lists(ServerBookmarks bookmarks) {
        StringBuilder out = new StringBuilder();
        for (BookmarksList list : bookmarks.getAllLists()) out.append(list.getId()).append(list.getGoodsIds()).append(' ');
        return out.toString().trim();
    }

    /** Root {1, 2}, "Dacha" 3 {4}, "Gifts" 7 {}. */
    private static ServerBookmarks lists() {
        ServerBookmarks bookmarks = new ServerBookmarks(null);
        // The lists come back from getAllLists in the order they were added here, which the
        // expected strings rely on.
        bookmarks.addList(0, null);
        bookmarks.addList(3, "Dacha");
        bookmarks.addList(7, "Gifts");
        // The first argument is the good's id and the second the id of the list that receives it.
        bookmarks.add(1, 0);
        bookmarks.add(2, 0);
        bookmarks.add(4, 3);
        return bookmarks;
    }

    @Test
    public void countsAndLookupsSpanAllListsWhileGroupsLeaveOutTheRoot() {
        ServerBookmarks bookmarks = lists();
        // Counts goods across all lists, 1, 2 and 4, not the lists themselves.
        assertEquals(3, bookmarks.size());
        assertTrue(bookmarks.contains(item(4)) && !bookmarks.contains(item(9)));
        // A list id that was never added, 42, counts as empty just like the real but empty group
        // 7.
        assertTrue(bookmarks.isEmpty(7) && bookmarks.isEmpty(42) && !bookmarks.isEmpty(3));
        // getLists leaves out the root, so only groups 3 and 7 remain, in the order they were
        // added.
        assertEquals(2, bookmarks.getLists().size());
        assertEquals("Dacha", bookmarks.getLists().get(0).getName());
        assertEquals("Gifts", bookmarks.groupName(7));
        assertNull(bookmarks.groupName(42));
        assertTrue(bookmarks.isSync());
    }

    @Test
    public void movingAndDeletingTouchOnlyTheListsThatHoldTheItem() {
        ServerBookmarks bookmarks = lists();
        // moveTo takes the good, the list it is in and the target list; good 2 leaves the root for
        // group 7.
        bookmarks.moveTo(2, 0, 7);
        bookmarks.moveTo(9, 0, 7);                  // not in the root: nothing moves
        assertEquals("0[1] 3[4] 7[2]", lists(bookmarks));

        // Each good is removed from whichever list holds it: 4 from group 3 and 1 from the root.
        bookmarks.deleteItems(Arrays.asList(item(4), item(1)));
        bookmarks.deleteItem(7, 2);
        assertEquals("0[] 3[] 7[]", lists(bookmarks));
        // With no argument, isEmpty looks at the goods, so it is true although three lists still
        // exist.
        assertTrue(bookmarks.isEmpty());
        assertEquals(0, bookmarks.size());
        // Only deleteList removes a list itself; the root and group 7 stay.
        bookmarks.deleteList(3);
        assertEquals("0[] 7[]", lists(bookmarks));
    }
}
