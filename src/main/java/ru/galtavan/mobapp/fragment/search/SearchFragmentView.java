/*
 * The contract the presenter uses to drive the search screen: showing history, results or loading,
 * opening a query or category, and checking whether the text is long enough to request.
 */
package ru.galtavan.mobapp.fragment.search;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;

import ru.galtavan.mobapp.model.ItemListSearch;

public interface SearchFragmentView {

    LoaderManager getLoaderManager();

    void showHistory(Cursor cursor);

    void showSearchResult(ItemListSearch itemSearchResult);

    void showLoading();

    void showCategory(String query, int categoryId);

    void showSearchQuery(String query);

    boolean shouldRequest();

    enum ViewState {
        ShowHistory, ShowSearchResults, ShowLoading, ShowNothingFound
    }
}
