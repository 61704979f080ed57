/*
 * Checks LocalBookmarks against a fake AppSettings. A dynamic proxy keeps the bookmark string in
 * one array cell, so each test sees exactly what was written. The listener records each completion
 * and fails the test on an exception. Adding, removing and clearing the root are checked against
 * the stored string and the listener calls.
 */
package ru.galtavan.mobapp.bookmarks;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Bookmarks kept on the device: ids in the settings as one comma-joined string. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalBookmarksTest {

    /**
     * A one-cell array so the proxy's lambda can replace the stored string; it starts empty.
     */
    private final String[] stored = {""};
    /**
     * Gets one entry per onComplete call; its size counts the changes that were reported.
     */
    private final List<Boolean> completed = new ArrayList<>();

    private final AsyncTaskListener<Boolean> listener = new AsyncTaskListener<Boolean>() {
        @Override public void onComplete(Boolean result) { completed.add(result); }
        @Override public void onException(Exception e) { throw new AssertionError(e); }
    };

    private AppSettings settings() {
        // Answers only the three bookmark methods; any other call throws, so the test fails if
        // LocalBookmarks touches another setting.
        return (AppSettings) Proxy.newProxyInstance(AppSettings.class.getClassLoader(), new Class[]{AppSettings.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "putBookmarks": stored[0] = (String) args[0]; return true;
                        case "getBookmarks": return stored[0];
                        // Clearing writes an empty string, which the root test expects afterwards.
                        case "clearBookmarks": stored[0] = ""; return true;
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static Item item(int id) {
        Item item = new Item();
        item.setId(id);
        return item;
    }

    @Test
    public void anItemIsKeptOnceAndEveryChangeRewritesTheStoredIds() {
        // The second constructor argument is null in both tests.
        LocalBookmarks bookmarks = new LocalBookmarks(settings(), null);
        bookmarks.add(item(12), listener);
        bookmarks.add(item(12), listener);                       // the same id again: nothing stored, nobody told
        // 12 is already stored, so only 7 and 30 are appended, in list order.
        bookmarks.add(Arrays.asList(item(7), item(12), item(30)), listener);
        assertEquals("12,7,30", stored[0]);
        // One completion for the first add and one for the list add; the repeated single add
        // reported nothing.
        assertEquals(2, completed.size());
        // Both ids are already stored, so nothing changes and no completion is reported.
        bookmarks.add(Arrays.asList(item(7), item(30)), listener);
        assertEquals(2, completed.size());

        bookmarks.remove(Arrays.asList(item(12), item(30)), listener);   // other objects, the same ids
        // Removal matches by id, so the new Item objects still remove 12 and 30.
        assertEquals("7", stored[0]);
        assertTrue(bookmarks.contains(item(7)) && bookmarks.size() == 1);
    }

    @Test
    public void clearingTheRootEmptiesTheDeviceListAndAnswersSuccess() {
        LocalBookmarks bookmarks = new LocalBookmarks(settings(), null);
        bookmarks.add(item(5), listener);
        ServerOpResponse[] answer = new ServerOpResponse[1];
        // The handler keeps the response so the test can read its result afterwards.
        bookmarks.removeRoot(new ServerResponseHandler(ServerOpResponse.class) {
            @Override
            protected void onSuccess(Object response) {
                answer[0] = (ServerOpResponse) response;
            }
        });
        assertTrue(answer[0].result);
        // Both isEmpty overloads report an empty list after the root is cleared.
        assertTrue(bookmarks.isEmpty() && bookmarks.isEmpty(0));
        assertEquals("", stored[0]);
    }
}
