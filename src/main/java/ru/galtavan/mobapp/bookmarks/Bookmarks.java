/*
 * Base for bookmark storage: it holds the bookmarked items in mItems, turns their ids into a
 * comma-separated string, and leaves storing, removal and root clearing to subclasses. The add
 * methods change mItems first and then call the subclass's updateBookmarks, which stores the new
 * state and notifies the listener. The group methods model a single group that holds every item,
 * so any list index maps to the whole list; subclasses with real groups override them.
 */
package ru.galtavan.mobapp.bookmarks;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.error.ServerError;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.server.DataProvider;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerResponseHandler;

/**
 * Subclasses must implement updateBookmarks, both remove methods and removeRoot; contains matches
 * by id, so two Item objects with the same id count as one bookmark.
 */
public abstract class Bookmarks {

    //----------------------------------------------------------------------------------------------
    //      Переложение ответсвенности функционально зависящей от закладок средствами callback`ов
    //----------------------------------------------------------------------------------------------
    public interface OnCompleteBookmarkAdd {
        void onComplete();
    }

    public interface OnCompleteBookmarksRemove {
        void onComplete();
    }

    public interface BookmarkProvider {
        void addBookmark(Item item, OnCompleteBookmarkAdd callback);
        void removeBookmark(Collection<Item> list, OnCompleteBookmarksRemove callback);
    }
    //----------------------------------------------------------------------------------------------
    //                                  Общие методы
    //----------------------------------------------------------------------------------------------
    protected final static String delimeter = ",";

    protected Server mServer;
    protected ArrayList<Item> mItems;

    public Bookmarks(DataProvider server) {
        // The cast requires the provider to be a Server; any other DataProvider fails here with
        // ClassCastException.
        mServer = (Server) server;
        mItems = new ArrayList<Item>();
    }

    /**
     * Joins ids with the delimiter and adds none at the end: items with ids 5 and 9 give "5,9",
     * and no items give an empty string.
     */
    public static String idsToString(Collection<Item> ids) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<Item> all = ids.iterator(); all.hasNext(); ) {
            sb.append(all.next().getId());
            if (all.hasNext()) {
                sb.append(delimeter);
            }
        }
        return sb.toString();
    }

    public int size() {
        return mItems.size();
    }

    /**
     * An item already present by id is ignored without calling updateBookmarks, so in that case
     * the listener is not notified.
     */
    public void add(Item item, AsyncTaskListener<Boolean> listener) {
        if (!contains(item)) {
            mItems.add(item);
            updateBookmarks(listener);
        }
    }

    /**
     * Adds each item not already present; updateBookmarks, and so the listener, runs once and only
     * if at least one item was new.
     */
    public void add(List<Item> items, AsyncTaskListener<Boolean> listener) {
        boolean changed = false;
        for (Item item : items)
            if (!contains(item)) {
                changed = true;
                mItems.add(item);
            }
        if (changed)
            updateBookmarks(listener);
    }

    /**
     * Returns the live list, so changes made by callers change the stored bookmarks.
     */
    public ArrayList<Item> getItems() {
        return mItems;
    }


    public boolean contains(Item item) {
        for (Item curr : mItems)
            if (curr.getId() == item.getId())
                return true;
        return false;
    }

    /**
     * Null or empty ids skip the request; otherwise the call waits for the response, appends the
     * fetched items to mItems on success, and throws the response as a ServerError otherwise.
     */
    protected void loadItemInfoSync(String ids) throws ServerError {
        if (TextUtils.isEmpty(ids)) return;
        ParsedResponse response = mServer.getItemInfoSync(ids);
        if (response.isResponseSuccessful(ItemList.class)) {
            mItems.addAll((ItemList) response.object);
        } else
            throw new ServerError(response);
    }
    //----------------------------------------------------------------------------------------------
    //                              Методы решающие вопрос о том к какой группе относится закладка
    //----------------------------------------------------------------------------------------------

    /**
     * Синхронизированы ли данные о закладках с сервером
     */
    public boolean isSync() {
        return false;
    }

    /**
     * Пуст ли список закладок
     */
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    /**
     * Пуста ли группа товаров под данным индексом
     */
    public boolean isEmpty(int listIndex) {
        // The index is ignored because the base class has only one group.
        return isEmpty();
    }

    /**
     * Получить товары в данной группе
     */
    public void getItems(int listIndex, IServerResponseListener listener) {
        // Answers at once with the whole list, whatever the index.
        listener.OnResponse(true, mItems);
    }

    /**
     * Получить имя группы
     */
    public String groupName(int listIndex) {
        // Every index gets the same fixed group name.
        return "Общий список";
    }


    //----------------------------------------------------------------------------------------------
    //                                  Методы доступные всегда
    //----------------------------------------------------------------------------------------------
    public abstract void removeRoot(ServerResponseHandler listener);

    public abstract void remove(Item item, AsyncTaskListener<Boolean> listener);
    public abstract void remove(Collection<Item> list, AsyncTaskListener<Boolean> listener);

    protected abstract void updateBookmarks(AsyncTaskListener<Boolean> listener);


}
