/*
 * Checks two static helpers of ListMoveFragment on a small bookmarks set built without a server.
 * targetLists returns the lists a good may move to. applyChoice adds a good to a list or moves it
 * between lists. Each test builds a new set through lists(), so changes made in one test do not
 * reach another.
 */
package ru.galtavan.mobapp.fragment.bookmarks;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.bookmarks.ServerBookmarks;
import ru.galtavan.mobapp.model.BookmarksList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListMoveFragmentTest {

    /**
     * Builds lists with ids 0, 3 and 7, added in that order, and puts good 11 in list 3. The
     * assertions below read the lists by position 0, 1 and 2 in this same order.
     */
    private static ServerBookmarks lists() {
        ServerBookmarks bookmarks = new ServerBookmarks(null);
        bookmarks.addList(0, "root");
        bookmarks.addList(3, "Dacha");
        bookmarks.addList(7, "Gifts");
        bookmarks.add(11, 3);
        return bookmarks;
    }

    /**
     * Reduces lists to their ids so an expected order can be compared as one string, such as "[0,
     * 7]".
     */
    private static List<Integer> ids(List<BookmarksList> lists) {
        List<Integer> ids = new ArrayList<>();
        for (BookmarksList list : lists) ids.add(list.getId());
        return ids;
    }

    @Test
    public void theGroupTheItemIsInIsNotOffered() {
        // Group 3 holds the good, so only 0 and 7 are offered. With NO_GROUP no list is left out.
        assertEquals("[0, 7]", ids(ListMoveFragment.targetLists(lists(), 3)).toString());
        assertEquals("[0, 3, 7]", ids(ListMoveFragment.targetLists(lists(), ListMoveFragment.NO_GROUP)).toString());
    }

    @Test
    public void aNewBookmarkIsAddedAndAGroupedOneMoved() {
        ServerBookmarks bookmarks = lists();
        // Good 20 is in no list, so it is only added to list 7. Good 11 then leaves list 3 for
        // list 0.
        ListMoveFragment.applyChoice(bookmarks, 20, ListMoveFragment.NO_GROUP, 7);
        ListMoveFragment.applyChoice(bookmarks, 11, 3, 0);

        assertEquals("[11]", bookmarks.getAllLists().get(0).getGoodsIds().toString());
        assertEquals("[]", bookmarks.getAllLists().get(1).getGoodsIds().toString());
        assertEquals("[20]", bookmarks.getAllLists().get(2).getGoodsIds().toString());
    }
}
