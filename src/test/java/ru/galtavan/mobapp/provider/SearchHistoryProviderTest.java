/*
 * Checks the search histories kept by SearchHistoryHelper and by SearchDiscountHelper, which is
 * used through the same SearchHistoryHelper type, reading each back through getAll's cursor.
 * Queries are added with 10 ms of main-looper time run between most of them, then one helper is
 * cleared to show the other's rows remain.
 */
package ru.galtavan.mobapp.provider;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The search histories through the providers the manifest declares, as the helpers use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryProviderTest {

    /**
     * Turns each row into its URL-decoded query, plus " / category" when the category column is
     * not null, so the same query with and without a category shows as two rows; the cursor is
     * closed before returning.
     */
    private static List<String> rows(Cursor cursor) throws Exception {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            String category = cursor.getString(cursor.getColumnIndex(SearchHistoryDBHelper.CATEGORY_NAME));
            // The query column is read through URLDecoder as UTF-8, so the Cyrillic queries
            // compare as they were typed.
            rows.add(URLDecoder.decode(cursor.getString(cursor.getColumnIndex(SearchHistoryDBHelper.QUERY)), "UTF-8")
                    + (category == null ? "" : " / " + category));
        }
        cursor.close();
        return rows;
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void eachHelperKeepsItsOwnHistoryNewestFirstWithOneRowPerQueryAndCategory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SearchHistoryHelper history = new SearchHistoryHelper(context);
        SearchHistoryHelper discount = new SearchDiscountHelper(context);

        history.add("дрель");
        later();
        history.add("дрель", "Дрели", 300);
        later();
        history.add("ноутбук 15 дюймов");
        later();
        // Adding дрель again with no category moves its row to the front instead of adding one,
        // while the row with category Дрели stays separate, giving дрель, ноутбук 15 дюймов, дрель
        // / Дрели.
        history.add("дрель");
        discount.add("уценка");

        assertEquals("[дрель, ноутбук 15 дюймов, дрель / Дрели]", rows(history.getAll()).toString());
        assertEquals("[уценка]", rows(discount.getAll()).toString());

        // Clearing this helper leaves the discount helper's row, so the two keep separate
        // histories.
        history.clear();
        assertEquals("[]", rows(history.getAll()).toString());
        assertEquals("[уценка]", rows(discount.getAll()).toString());
    }
}
