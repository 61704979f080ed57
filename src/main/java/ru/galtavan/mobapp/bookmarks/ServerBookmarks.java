/*
 * Server-backed bookmarks kept in numbered lists in bookmarksLists, where list 0 acts as the root:
 * add(List) and removeRoot work on it and getLists leaves it out. Server calls are asynchronous,
 * and local state changes only inside their onSuccess callbacks. mItems and bookmarksLists are
 * updated separately: add(Item) touches only mItems, add(List) only list 0, and the two remove
 * methods touch both. The getters answer from bookmarksLists, which loadBookmarksSync fills from
 * the server.
 */
package ru.galtavan.mobapp.bookmarks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.error.ServerError;
import ru.galtavan.mobapp.model.BookmarksList;
import ru.galtavan.mobapp.model.BookmarksLists;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.server.DataProvider;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.settings.AppSettings;

public class ServerBookmarks extends Bookmarks {

    /**
     * Keyed by list id; starts empty until loadBookmarksSync replaces it.
     */
    BookmarksLists bookmarksLists = new BookmarksLists();

    public ServerBookmarks(DataProvider server) {
        super(server);
    }

    /**
     * Обработка запросов
     **/

    @Override
    protected void updateBookmarks(final AsyncTaskListener<Boolean> listener) {
        // On failure the listener gets a generic Exception.
        mServer.putBookmarks(Bookmarks.idsToString(mItems), new ServerResponseHandler(ServerOpResponse.class) {

            // The base handling runs before the listener hears of the failure.
            @Override
            protected void onErrorOrWrongData(boolean failed, Object message) {
                super.onErrorOrWrongData(failed, message);
                listener.onException(new Exception());
            }

            @Override
            protected void onSuccess(Object object) {
                listener.onComplete(true);
            }

        });
    }

    /**
     * Waits for the server; on success the lists replace the current ones and the bookmarks kept
     * in settings are cleared, while on failure the lists stay as they were and a ServerError is
     * thrown.
     */
    public void loadBookmarksSync(AppSettings settings) throws ServerError {
        ParsedResponse response = mServer.getBookmarksListsSync();
        if (response.isResponseSuccessful(BookmarksLists.class)) {
            bookmarksLists = (BookmarksLists) response.object;
            settings.clearBookmarks();
        } else
            throw new ServerError(response);
    }

    /**
     * Sends only this id, with no duplicate check, and adds the item to mItems but not to
     * bookmarksLists. Only success reaches the listener, because onErrorOrWrongData is not
     * overridden here.
     */
    @Override
    public void add(final Item item, final AsyncTaskListener<Boolean> listener) {
        mServer.putBookmarks(String.valueOf(item.getId()), new ServerResponseHandler(ServerOpResponse.class) {
            @Override
            protected void onSuccess(Object object) {
                mItems.add(item);
                listener.onComplete(true);
            }
        });

    }

    @Override
    public void remove(final Item item, final AsyncTaskListener<Boolean> listener) {
        mServer.removeBookmarks(String.valueOf(item.getId()), new ServerResponseHandler(ServerOpResponse.class) {
            @Override
            protected void onSuccess(Object object) {
                // The id is removed from the first list that holds it, and the item is removed
                // from mItems by equals.
                deleteItem(item);
                mItems.remove(item);
                listener.onComplete(true);
            }
        });
    }

    @Override
    public void remove(final Collection<Item> list, final AsyncTaskListener<Boolean> listener) {
        mServer.removeBookmarks(Bookmarks.idsToString(list), new ServerResponseHandler(ServerOpResponse.class) {
            @Override
            protected void onSuccess(Object object) {
                // Each item loses one occurrence from bookmarksLists before mItems drops all
                // matching items.
                deleteItems(list);
                mItems.removeAll(list);
                listener.onComplete(true);
            }
        });
    }

    /**
     * Геттеры
     */

    @Override
    public boolean isEmpty() {
        // Counts ids across all lists with itemSize, not mItems.
        return bookmarksLists == null || bookmarksLists.itemSize() == 0;
    }

    @Override
    public boolean isEmpty(int listIndex) {
        // Each missing step, whether the lists, the list or its ids, counts as empty.
        return bookmarksLists == null
                || bookmarksLists.get(listIndex) == null
                || bookmarksLists.get(listIndex).getGoodsIds() == null
                || bookmarksLists.get(listIndex).getGoodsIds().isEmpty();
    }

    @Override
    public int size() {
        return bookmarksLists == null ? 0 : bookmarksLists.itemSize();
    }

    @Override
    public void getItems(int listIndex, IServerResponseListener listener) {
        // With no lists the listener is never called; listIndex must name an existing list,
        // because item is used without a null check.
        if (bookmarksLists == null) return;

        BookmarksList item = bookmarksLists.get(listIndex);
        StringBuilder stringBuilder = new StringBuilder();
        List<Integer> ids = item.getGoodsIds();
        for (int i = 0; i < ids.size(); i++) {
            // Unlike idsToString this leaves a trailing delimiter: ids [4,8] give "4,8,".
            stringBuilder.append(String.valueOf(ids.get(i)))
                         .append(Bookmarks.delimeter);
        }
        mServer.getItemInfo(stringBuilder.toString(), listener);
    }

    public List<BookmarksList> getLists() {

        // Returns every list except key 0, the root list.
        if (bookmarksLists == null) return null;

        List<BookmarksList> listsCopy = new ArrayList<BookmarksList>();
        for (Integer key : bookmarksLists.keySet()) {
            if (key != 0) {
                listsCopy.add(bookmarksLists.get(key));
            }
        }
        return listsCopy;
    }

    public List<BookmarksList> getAllLists()    {
        if (bookmarksLists == null) return null;
        List<BookmarksList> listsCopy = new ArrayList<BookmarksList>();
        for (Integer key : bookmarksLists.keySet()) {
            listsCopy.add(bookmarksLists.get(key));
        }
        return listsCopy;
    }

    /**
     * Операции управления
     */

    public void addList(int id, String name) {
        if (bookmarksLists == null) return;
        BookmarksList list = new BookmarksList();
        list.setId(id);
        list.setName(name);
        list.setGoodsIds(new ArrayList<Integer>());
        bookmarksLists.put(id, list);
    }

    public void moveTo(int itemId, int codeFrom, int codeTo) {
        if (bookmarksLists == null) return;
        // id is an Integer, so remove(id) removes by value rather than by index; the loop breaks
        // right after changing the list it iterates.
        for (Integer id : bookmarksLists.get(codeFrom).getGoodsIds()) {
            if (id == itemId) {
                bookmarksLists.get(codeFrom).getGoodsIds().remove(id);
                bookmarksLists.get(codeTo).getGoodsIds().add(id);
                break;
            }
        }
    }

    public void deleteList(int id) {
        if (bookmarksLists == null) return;
        bookmarksLists.remove(id);
    }
    public void deleteItem(Item item)    {
        if (bookmarksLists == null) return;
        for (Integer listId : bookmarksLists.keySet()) {
            for (Integer id : bookmarksLists.get(listId).getGoodsIds()) {
                // Integer compared with int unboxes, so ids are compared by value.
                if (id == item.getId()) {
                    bookmarksLists.get(listId).getGoodsIds().remove(id);
                    // Removes only the first occurrence across all lists, and returns at once so
                    // iteration does not continue over the changed list.
                    return;
                }
            }
        }

    }
    public void deleteItem(int listId, int id) {
        if (bookmarksLists == null) return;
        // listId must name an existing list; only the first matching id is removed.
        for (Integer itemId : bookmarksLists.get(listId).getGoodsIds()) {
            if (itemId == id) {
                bookmarksLists.get(listId).getGoodsIds().remove(itemId);
                break;
            }
        }
    }

    /**
     * Removes one occurrence per item, using deleteItem(Item).
     */
    public void deleteItems(Collection<Item> items)    {
        for (Item item : items)    {
            deleteItem(item);
        }
    }

    /**
     * Searches every list by id, ignoring mItems.
     */
    public boolean contains(Item item) {
        if (bookmarksLists == null) return false;
        for (Integer listId : bookmarksLists.keySet()) {
            for (Integer id : bookmarksLists.get(listId).getGoodsIds()) {
                if (id == item.getId()) return true;
            }
        }
        return false;
    }

    public void add(int id, int listId) {
        if (bookmarksLists == null) return;
        // Appends without a duplicate check; listId must exist.
        bookmarksLists.get(listId).getGoodsIds().add(id);
    }

    @Override
    public boolean isSync() {
        return true;
    }

    @Override
    public String groupName(int listIndex) {
        // Returns an empty string when no lists are loaded and null for an unknown index.
        if (bookmarksLists == null) return "";
        BookmarksList list = bookmarksLists.get(listIndex);
        return list != null ? list.getName() : null;
    }

    @Override
    public void add(List<Item> items, final AsyncTaskListener<Boolean> listener) {
        // The listener may be null; on success the ids are appended to root list 0 locally, and
        // mItems is left unchanged.
        final int[] ids = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).getId();
        }
        mServer.addItemsToBookmarks(0, ids, new ServerResponseHandler(ServerOpResponse.class) {

            @Override
            protected void onErrorOrWrongData(boolean failed, Object message) {
                super.onErrorOrWrongData(failed, message);
                if (listener != null) listener.onException(new Exception());
            }

            @Override
            protected void onSuccess(Object object) {
                for (int id : ids) {
                    add(id, 0);
                }
                if (listener != null) listener.onComplete(true);
            }
        });
    }

    @Override
    public void removeRoot(final ServerResponseHandler listener) {
        if (bookmarksLists == null) return;

        // Copies root list 0 into an int array for the request; with no lists loaded the listener
        // is never called.
        Collection<Integer> ids = bookmarksLists.get(0).getGoodsIds();
        int[] idsInt = new int[ids.size()];
        int index = 0;
        for (Iterator it = ids.iterator(); it.hasNext(); index++) {
            idsInt[index] = (Integer) it.next();
        }

        mServer.deleteItemsFromBookmarks(idsInt, new ServerResponseHandler(ServerOpResponse.class) {

            @Override
            protected void onSuccess(Object object) {
                // The listener is notified before the local root list is cleared.
                listener.OnResponse(true, object);
                bookmarksLists.get(0).getGoodsIds().clear();
            }
        });
    }
}
