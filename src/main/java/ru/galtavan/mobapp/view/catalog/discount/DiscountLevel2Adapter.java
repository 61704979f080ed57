package ru.galtavan.mobapp.view.catalog.discount;

import android.content.Context;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.catalog.discount.CatalogLevel2Adapter;
import ru.galtavan.mobapp.model.CategoryList;

/**
 * Second level of the discount catalog. DiscountLevel2Fragment marks every category it loads as a
 * discount one, so the rows take CatalogLevel2Adapter's discount branch; the goods-count label
 * uses the purple discount background on every row.
 */
public class DiscountLevel2Adapter extends CatalogLevel2Adapter {

    public DiscountLevel2Adapter(Context context, CategoryList categories) {
        super(context, categories);
    }

    @Override
    protected int provideLabelBackgroundSelector() {
        return R.drawable.purple_label_background;
    }
}
