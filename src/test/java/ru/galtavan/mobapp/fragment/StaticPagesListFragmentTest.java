/*
 * Tests the page order that StaticPagesListFragment's private handler builds, reaching the handler
 * through reflection and calling its sortByHeaders on pages made from an id, a parent id and a
 * level. tree() returns the ids in the sorted order, so the tests check which pages are kept and
 * which page directly follows which.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.model.AboutGaltavanInfo;
import ru.galtavan.mobapp.model.AboutGaltavanInfoList;

import static org.junit.Assert.assertEquals;

/** The help list's page tree, built from the pages' parent ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaticPagesListFragmentTest {

    private static AboutGaltavanInfo page(int id, int parentId, int level) {
        AboutGaltavanInfo page = new AboutGaltavanInfo();
        page.id = id;
        page.parentId = parentId;
        page.level = level;
        // Gives each page a title of its own.
        page.title = "p" + id;
        return page;
    }

    /** The help list's order of the pages (the fragment's reply handler sorts them). */
    private static List<Integer> tree(AboutGaltavanInfo... pages) throws Exception {
        // The handler is read from a fragment that is never attached, so only the handler's own
        // code runs.
        Field field = StaticPagesListFragment.class.getDeclaredField("handler");
        field.setAccessible(true);
        Object handler = field.get(new StaticPagesListFragment());
        // getMethod finds only a public method, and setAccessible is still needed when the
        // handler's class itself is not public.
        Method sort = handler.getClass().getMethod("sortByHeaders", AboutGaltavanInfoList.class);
        sort.setAccessible(true);
        AboutGaltavanInfoList list = new AboutGaltavanInfoList();
        for (AboutGaltavanInfo page : pages) list.add(page);
        List<Integer> ids = new ArrayList<>();
        for (AboutGaltavanInfo page : (AboutGaltavanInfoList) sort.invoke(handler, list)) ids.add(page.id);
        // The input keeps all its pages while the result holds fewer, so the sort returns a
        // separate list.
        assertEquals(pages.length, list.size());
        return ids;
    }

    @Test
    public void eachHeaderUnderTheTopPageIsFollowedByItsOwnChildrenOnly() throws Exception {
        // child 5 comes before its header; 6 is a grandchild and 7 hangs under no header
        List<Integer> ids = tree(page(5, 3, 2), page(1, 0, 0), page(2, 1, 1), page(3, 1, 1),
                page(4, 2, 2), page(6, 4, 3), page(7, 99, 2));
        // Only headers 2 and 3 and their children 4 and 5 are kept; the top page 1, grandchild 6
        // and page 7, whose parent is missing, are left out.
        assertEquals(4, ids.size());
        assertEquals(ids.indexOf(2) + 1, ids.indexOf(4));
        assertEquals(ids.indexOf(3) + 1, ids.indexOf(5));
    }

    @Test
    public void withoutALevelZeroPageTheHeadersAreThePagesWithoutParent() throws Exception {
        // With no level 0 page, 21 (parent 0) becomes the header and 22 its child; 30's parent 20
        // is not present, so 30 is dropped.
        List<Integer> ids = tree(page(21, 0, 1), page(22, 21, 2), page(30, 20, 1));
        assertEquals(2, ids.size());
        assertEquals(Integer.valueOf(21), ids.get(0));
        assertEquals(Integer.valueOf(22), ids.get(1));
    }
}
