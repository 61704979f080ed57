/*
 * The discount top level reuses BaseCatalogAdapter's row building and supplies only the row
 * layout. It also recolours each row's title after the base builds or recycles the view.
 */
package ru.galtavan.mobapp.view.catalog.discount;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.view.catalog.BaseCatalogAdapter;

/**
 * Top level of the discount catalog: one plain row per category, titled in the discount colour.
 */
public class DiscountLevel1Adapter extends BaseCatalogAdapter {

    public DiscountLevel1Adapter(Context context, CategoryList categories) {
        super(context, categories);
    }

    @Override
    protected View getCategoryView(View v, ViewGroup parent, int position) {
        // The base sets a CategoryHolder as the view's tag. Recycled rows get their colour again
        // on every bind.
        View view = super.getCategoryView(v, parent, position);
        ((CategoryHolder) view.getTag()).title.setTextColor(
                mContext.getResources().getColor(R.color.galtavan_purple));
        return view;
    }

    @Override
    protected int provideResource() {
        // category_item must contain the title view that the base adapter binds into
        // CategoryHolder.title.
        return R.layout.category_item;
    }
}
