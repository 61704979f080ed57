/*
 * List adapter for catalog categories built on UListViewAdapter, whose loading and nothing-found
 * rows take precedence over categories. When the parent returns -1 from getCount or
 * getItemViewType, this class falls back to the category list and the category view type.
 * notifyDataSetChanged sets the nothing-found state from the list size before the parent
 * refreshes. Subclasses choose the row layout through provideResource.
 */
package ru.galtavan.mobapp.view.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.view.UListViewAdapter;

public abstract class BaseCatalogAdapter extends UListViewAdapter {
    private static final String TAG = "BaseCatalogAdapter";

    protected Context mContext;
    protected CategoryList mCategories;

    /**
     * Category rows use type 2, and getViewTypeCount reports 3, so every type in use must stay
     * within 0 to 2.
     */
    protected static final int VIEW_CATEGORY_VIEW_TYPE = 2;

    protected static final int VIEW_TYPE_COUNT = 3;

    public BaseCatalogAdapter(Context context, CategoryList categories) {
        super(context);
        mContext = context;
        mCategories = categories;
    }

    protected abstract int provideResource();
    public static class CategoryHolder {
        public TextView title;
    }

    /**
     * Builds the discount entry that setCategories appends; isDiscount marks it so that a later
     * call can see the list already ends with one.
     */
    public static Category makeDiscountCategory(int id, String name) {
        Category category = new Category();
        category.setDiscountCategoryId(id);
        category.isDiscount = true;
        category.setName(name);
        return category;
    }

    @Override
    public void notifyDataSetChanged() {
        Logger.logD(TAG, "notifyDataSetChanged mCategories.size(): " + mCategories.size());
        // The flag is set before super.notifyDataSetChanged so the refresh already sees the new
        // state.
        if (mCategories.size() == 0) {
            setNothingFound(true);
        } else {
            setNothingFound(false);
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Logger.logD(TAG, "super.getCount() == UNHANDLED: " + (super.getCount() == -1));
        // -1 from the parent means it has no special row count, so the number of categories is
        // used.
        return (super.getCount() == -1) ? mCategories.size() : super.getCount();
    }

    @Override
    public Object getItem(int position) {
        // While loading or when nothing is found, the position is returned as the item and the id,
        // because no category exists there.
        return (isLoading() || isNothingFound()) ? position : mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (isLoading() || isNothingFound()) ? position : mCategories.get(position).getId();
    }

    /**
     * No state check here, so callers may pass only positions of real categories.
     */
    public String getItemName(int position) {
        return mCategories.get(position).getName();
    }

    @Override
    public int getItemViewType(int position) {
        return (super.getItemViewType(position) == -1) ? VIEW_CATEGORY_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);

        switch (getItemViewType(position)) {
        case VIEW_CATEGORY_VIEW_TYPE:
            view = getCategoryView(view, parent, position);
            break;
        }

        return view;
    }

    /**
     * Inflates the subclass layout only when no view is recycled and keeps the title in a
     * CategoryHolder tag, so later binds just set the text.
     */
    protected View getCategoryView(View v, final ViewGroup parent, int position) {
        if (v == null) {
            LayoutInflater li = LayoutInflater.from(mContext);
            v = li.inflate(provideResource(), parent, false);

            CategoryHolder holder = new CategoryHolder();
            holder.title = (TextView) v.findViewById(R.id.category_item);
            v.setTag(holder);
        }
        final CategoryHolder holder = (CategoryHolder) v.getTag();

        holder.title.setText(mCategories.get(position).getName());

        return v;
    }

    public void setCategories(CategoryList categories) {
        // Appends a discount entry with id -100 unless the list is empty or already ends with one,
        // so repeated calls add it once. The given list itself is modified and kept.
        if (categories.size() > 0 && !categories.get(categories.size() - 1).isDiscount()) {
            categories.add(makeDiscountCategory(-100,
                    mContext.getString(R.string.galtavan_discount)));
        }
        this.mCategories = categories;
    }
}
