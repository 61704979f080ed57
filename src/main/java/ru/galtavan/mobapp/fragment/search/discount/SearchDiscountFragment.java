/*
 * Discount variant of the search screen that plugs discount-specific pieces into the
 * SearchFragment hooks. The base fragment asks these overrides for its presenter and category
 * adapter. Picking a category or submitting a query pushes a SearchResultsFragment built with the
 * extra true flag, which the plain search screen does not pass.
 */
package ru.galtavan.mobapp.fragment.search.discount;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.galtavan.mobapp.fragment.SearchResultsFragment;
import ru.galtavan.mobapp.fragment.search.SearchCategoryAdapter;
import ru.galtavan.mobapp.fragment.search.SearchFragment;
import ru.galtavan.mobapp.fragment.search.SearchPresenter;
import ru.galtavan.mobapp.model.ItemListSearch;

public class SearchDiscountFragment extends SearchFragment {


    public static SearchDiscountFragment getInstance() {
        return new SearchDiscountFragment();
    }

    /**
     * The query is stored under the "query" argument key, which the base SearchFragment is
     * expected to read back when it restores the search text.
     */
    public static SearchDiscountFragment getInstance(String queryString) {
        SearchDiscountFragment fragment = new SearchDiscountFragment();

        Bundle args = new Bundle();
        args.putString("query", queryString);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected SearchPresenter getPresenterInstance() {
        // A new presenter is built on every call, wired to the shared globals, the server and this
        // fragment as its view.
        return new SearchDiscountPresenter(getContext(), getGlobals(), getServer(), this);
    }

    @Override
    protected SearchCategoryAdapter getCategoryAdapter(Context mActivity, ArrayList<ItemListSearch.CategoryFilter> list,
            String text) {
        // Passes the presenter that already exists, so category clicks in the adapter reach the
        // same presenter that loaded the list.
        return new SearchDiscountCategoryAdapter(mActivity, list, getPresenter(), text);
    }

    @Override
    public void showCategory(String query, int categoryId) {
        // Results open as a new fragment on top of the search screen, limited to the chosen
        // category.
        addNewFragment(SearchResultsFragment.getInstance(query, categoryId, true));
    }

    @Override
    public void showSearchQuery(String query) {
        addNewFragment(SearchResultsFragment.getInstance(query, true));
    }

    @Override
    protected boolean isDiscount() {
        // Tells the base fragment it is in discount mode.
        return true;
    }
}
