/*
 * Checks the database-backed basket store. It keeps one row per item, lists rows newest first, and
 * keeps them when a new UDatabase is opened on the same application. Deletion reports whether
 * anything was removed.
 */
package ru.galtavan.mobapp.basket;

import android.app.Application;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.galtavan.mobapp.UDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalBasketStorageTest {

    /**
     * Formats pairs as "idxamount" separated by spaces; an empty list gives "".
     */
    private static String rows(List<Pair<Integer, Integer>> rows) {
        StringBuilder out = new StringBuilder();
        for (Pair<Integer, Integer> row : rows) out.append(row.first).append('x').append(row.second).append(' ');
        return out.toString().trim();
    }

    @Test
    public void rowsOneAnItemNewestFirstSurviveARestartOfTheApp() throws Exception {
        UDatabase database = new UDatabase(RuntimeEnvironment.getApplication());
        LocalBasketStorage storage = new LocalBasketStorage(database);
        storage.insert(2101, 1);
        storage.insert(2103, 1);
        storage.insert(2104, 2);
        storage.insert(2101, 3);          // a new amount replaces the item's row
        // Re-inserting 2101 replaces its row and makes it the newest, so the order is 2101, 2104,
        // 2103.
        assertEquals("2101x3 2104x2 2103x1", rows(storage.selectAll()));
        // Closing this database and opening a new one stands in for restarting the app.
        database.close();

        LocalBasketStorage afterRestart = new LocalBasketStorage(new UDatabase(RuntimeEnvironment.getApplication()));
        assertEquals("2101x3 2104x2 2103x1", rows(afterRestart.selectAll()));
        // Returns true here, where two of the three ids are stored; 9999 is skipped without error.
        assertTrue(afterRestart.delete(new int[]{2103, 2104, 9999}));
        // 2103 was already deleted, so nothing goes and the answer is false.
        assertFalse(afterRestart.delete(2103));
        assertEquals("2101x3", rows(afterRestart.selectAll()));
        afterRestart.clear();
        assertEquals("", rows(afterRestart.selectAll()));
    }
}
