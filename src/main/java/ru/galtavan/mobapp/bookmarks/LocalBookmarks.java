/*
 * Stores bookmarks on the device through AppSettings as the comma-separated id string built by
 * idsToString. Every change rewrites that string from mItems and passes the write's success flag
 * to the listener; loadBookmarksSync must run first to fill mItems by fetching item details for
 * the stored ids.
 */
package ru.galtavan.mobapp.bookmarks;

import java.util.Collection;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.error.ServerError;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.server.DataProvider;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.settings.AppSettings;

public class LocalBookmarks extends Bookmarks {

    private AppSettings mSettings;

    public LocalBookmarks(AppSettings settings, DataProvider server) {
        super(server);
        mSettings = settings;
    }

    @Override
    public void removeRoot(ServerResponseHandler listener) {
        // Clears both the stored string and memory, then reports success in every case.
        mSettings.clearBookmarks();
        mItems.clear();
        listener.OnResponse(true, new ServerOpResponse(true));
    }

    @Override
    protected void updateBookmarks(AsyncTaskListener<Boolean> listener) {
        String bookmarks = idsToString(mItems);
        boolean result = mSettings.putBookmarks(bookmarks);
        listener.onComplete(result);
    }

    public void loadBookmarksSync() throws ServerError {
        loadItemInfoSync(mSettings.getBookmarks());
    }

    @Override
    public void remove(Item item, AsyncTaskListener<Boolean> listener) {
        // List.remove matches by equals, whereas contains matches by id.
        mItems.remove(item);
        updateBookmarks(listener);
    }

    @Override
    public void remove(Collection<Item> list, AsyncTaskListener<Boolean> listener) {
        for (Item item : list) {
            mItems.remove(item);
        }
        updateBookmarks(listener);
    }

}
