/*
 * Adapts a category list for a drawer menu. At construction it appends a discount category, and
 * discount rows get their own view type. A discount row is drawn as a normal category row with its
 * title recolored purple, and all other rows fall through to BaseCatalogAdapter.
 */
package ru.galtavan.mobapp.view.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.view.catalog.BaseCatalogAdapter;

public class CatalogMenuAdapter extends BaseCatalogAdapter {

    /**
     * View type reported for any category whose isDiscount() is true; it must stay below
     * VIEW_TYPE_COUNT.
     */
    protected static final int VIEW_DISCOUNT_CATEGORY_VIEW_TYPE = 3;

    protected static final int VIEW_TYPE_COUNT = 4;

    public CatalogMenuAdapter(Context context, CategoryList categories) {
        super(context, categories);
        if(categories == null) {
            return;
        }
        // Appends to the caller's list itself, and only when the list is non-empty and its last
        // entry is not already a discount, so a second adapter over the same list adds no
        // duplicate and an empty list gets no discount row.
        if(categories.size() > 0 && !categories.get(categories.size() - 1).isDiscount()) {
            categories.add(makeDiscountCategory(-100, mContext.getString(R.string.galtavan_discount)));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case VIEW_DISCOUNT_CATEGORY_VIEW_TYPE:
                return getDiscountView(convertView, parent, position);
            default:
                return super.getView(position, convertView, parent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        // The size check keeps get() away from positions past the list end, which then go to the
        // base class.
        if (mCategories.size() - 1 >= position && mCategories.get(position).isDiscount()) {
            itemViewType = VIEW_DISCOUNT_CATEGORY_VIEW_TYPE;
        } else {
            itemViewType = super.getItemViewType(position);
        }

        return itemViewType;
    }

    private View getDiscountView(View view, ViewGroup parent, int position) {
        // Reuses the base category row and its holder, then overrides only the title color.
        View categoryView = getCategoryView(view, parent, position);
        final CategoryHolder holder = (CategoryHolder)categoryView.getTag();
        int color = mContext.getResources().getColor(R.color.galtavan_purple);
        holder.title.setTextColor(color);
        return categoryView;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }


    @Override
    protected int provideResource() {
        return R.layout.category_item;
    }
}
