/*
 * Search presenter for the discount search. It reuses all SearchPresenter logic and overrides two
 * hooks: where results come from, which is the server's discount search stream, and where
 * suggestion history is kept, which is a SearchDiscountHelper.
 */
package ru.galtavan.mobapp.fragment.search.discount;

import android.content.Context;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.fragment.search.SearchFragment;
import ru.galtavan.mobapp.fragment.search.SearchPresenter;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.provider.SearchDiscountHelper;
import ru.galtavan.mobapp.provider.SearchHistoryHelper;
import ru.galtavan.mobapp.server.Server;

import rx.Observable;

public class SearchDiscountPresenter extends SearchPresenter {

    public SearchDiscountPresenter(Context mContext, GlobalState globals, Server server, SearchFragment mFragment) {
        super(mContext, globals, server, mFragment);
    }

    @Override
    protected Observable<ItemListSearch> getObservable(String query, FilterPreferences.Sorting sort) {
        // The base presenter subscribes to this stream for each query and sort order.
        return getServer().getSearchDiscountbservable(query, sort);
    }

    @Override
    protected SearchHistoryHelper getSuggestionsManager() {
        // Builds a new helper on each call, so discount suggestions are stored apart from regular
        // search history.
        return new SearchDiscountHelper(mContext);
    }

}
