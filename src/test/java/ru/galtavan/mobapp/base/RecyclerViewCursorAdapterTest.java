/*
 * Checks a cursor-backed RecyclerView adapter through an anonymous subclass that records the first
 * column of each row it is asked to bind. One test swaps cursors in and out and checks three
 * things after each swap: the item count, which row a position binds, and what swapCursor hands
 * back. It runs under Robolectric with a plain Application, so the manifest's application class is
 * not started.
 */
package ru.galtavan.mobapp.base;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerViewCursorAdapterTest {

    /**
     * Holds the bound rows in call order, so the assertion also checks which row each position
     * reached.
     */
    private final List<String> bound = new ArrayList<>();

    /**
     * Built with a null cursor, so the adapter starts with no rows; the first assertion checks
     * that the count is 0.
     */
    private final RecyclerViewCursorAdapter<RecyclerView.ViewHolder> adapter =
            new RecyclerViewCursorAdapter<RecyclerView.ViewHolder>(null) {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Wraps a bare View; the holder's content is never checked, only what binding
                    // reads from the cursor.
                    return new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) {};
                }

                @Override
                protected void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
                    // Column 0 is the only column ("query"), so this records the row the cursor
                    // was moved to for this position.
                    bound.add(cursor.getString(0));
                }
            };

    private static MatrixCursor queries(String... rows) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"query"});
        for (String row : rows) {
            cursor.addRow(new Object[]{row});
        }
        return cursor;
    }

    @Test
    public void countAndBindingFollowTheSwappedCursor() {
        assertEquals(0, adapter.getItemCount());

        MatrixCursor first = queries("tv", "phone", "fridge");
        assertNull(adapter.swapCursor(first));
        assertEquals(3, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(null, 0);
        // Binding position 2 and then position 0 must move the cursor to those rows, giving
        // "fridge" and then "tv".
        adapter.onBindViewHolder(holder, 2);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("[fridge, tv]", bound.toString());

        MatrixCursor second = queries("kettle");
        // swapCursor returns the cursor it replaced; the first swap returned null because there
        // was none.
        assertSame(first, adapter.swapCursor(second));
        assertEquals(1, adapter.getItemCount());
        assertNull(adapter.swapCursor(second));   // same cursor: nothing changes

        // Swapping in null hands back the last cursor and brings the count back to 0.
        assertSame(second, adapter.swapCursor(null));
        assertEquals(0, adapter.getItemCount());
    }
}
