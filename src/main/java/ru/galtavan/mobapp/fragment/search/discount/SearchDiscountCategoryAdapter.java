/*
 * Search category adapter that keeps the base SearchCategoryAdapter behaviour and only swaps in
 * the discount-specific row layout.
 */
package ru.galtavan.mobapp.fragment.search.discount;

import android.content.Context;

import java.util.ArrayList;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.search.SearchCategoryAdapter;
import ru.galtavan.mobapp.fragment.search.SearchPresenter;
import ru.galtavan.mobapp.model.ItemListSearch;

public class SearchDiscountCategoryAdapter extends SearchCategoryAdapter {

    public SearchDiscountCategoryAdapter(Context context, ArrayList<ItemListSearch.CategoryFilter> dataSource,
            SearchPresenter mPresenter, String textString) {
        super(context, dataSource, mPresenter, textString);
    }

    @Override
    protected int getLayoutRes() {
        // The base class calls this hook to pick the layout for each category row.
        return R.layout.v_search_disount_category;
    }

}
