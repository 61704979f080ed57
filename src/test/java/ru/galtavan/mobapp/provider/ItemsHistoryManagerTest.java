/*
 * Checks the viewed-items history that ItemsHistoryManager keeps for the application: each test
 * empties the shared instance, records views one at a time and reads the ids back in getHistory's
 * order. Because add reports completion through a listener, view waits for that listener's count
 * to rise before the next add, so the history's order is the order of the calls.
 */
package ru.galtavan.mobapp.provider;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The viewed-items history: newest first, an item once, at most 20. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemsHistoryManagerTest {

    /**
     * The manager comes from getInstance on the application, so one history is shared by every
     * test; clearing it first keeps one test's views out of the next.
     */
    private static ItemsHistoryManager emptyHistory() {
        ItemsHistoryManager history = ItemsHistoryManager.getInstance(RuntimeEnvironment.getApplication());
        history.clearHistory();
        return history;
    }

    /** Records the views one after the other, as the card does when each has loaded. */
    private static void view(ItemsHistoryManager history, int... ids) {
        AtomicInteger added = new AtomicInteger();
        history.setListener(added::incrementAndGet);
        for (int id : ids) {
            Item item = new Item();
            item.setId(id);
            // Each add bumps the counter through the listener; waiting, up to 5 s of pumping,
            // until it passes its value from before the add makes every view finish before the
            // next starts.
            int before = added.get();
            history.add(item);
            assertTrue(AppHost.pumpUntil(() -> added.get() > before, 5000));
        }
        history.removeListener();
    }

    /**
     * Joins the ids in getHistory's order with single spaces, e.g. "1001 1003 1002".
     */
    private static String ids(ItemsHistoryManager history) {
        StringBuilder out = new StringBuilder();
        for (Item item : history.getHistory()) out.append(item.getId()).append(' ');
        return out.toString().trim();
    }

    @Test
    public void newestComesFirstAndAViewedAgainItemMovesUpWithoutADuplicate() {
        ItemsHistoryManager history = emptyHistory();
        // 1001, 1002, 1003 give 1003 1002 1001; viewing 1001 again moves it to the front without a
        // second row, leaving 1001 1003 1002.
        view(history, 1001, 1002, 1003, 1001);
        assertEquals("1001 1003 1002", ids(history));
        assertEquals(3, history.getCount());
    }

    @Test
    public void theTwentyFirstItemPushesTheOldestOut() {
        ItemsHistoryManager history = emptyHistory();
        // Ids 1 to 21 viewed in turn: the cap of 20 drops id 1, leaving 21 down to 2.
        for (int id = 1; id <= 21; id++) view(history, id);
        assertEquals(20, history.getHistory().length);
        assertTrue(ids(history).startsWith("21 20 "));
        assertTrue(ids(history).endsWith(" 3 2"));
        history.clearHistory();
        assertEquals(0, history.getHistory().length);
    }
}
