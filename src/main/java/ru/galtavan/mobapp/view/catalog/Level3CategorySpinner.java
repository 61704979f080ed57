/*
 * Category spinner whose rows add the goods count in parentheses after the name, e.g. "Shoes
 * (12)". init runs the parent's setup, replaces its adapter with ItemCategoryAdapter and sets the
 * selection again. The narrowed getters save callers the casts.
 */
package ru.galtavan.mobapp.view.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.Category;

public class Level3CategorySpinner extends CategorySpinner {
    public Level3CategorySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(CatalogIdentifier ci, List<Category> categories, OnItemSelectedListener onSelectionListener) {
        // Runs the parent's init, then swaps in ItemCategoryAdapter for the rows.
        super.init(ci, categories, onSelectionListener);
        ItemCategoryAdapter adapter = new ItemCategoryAdapter(mContext, categories);
        setAdapter(adapter);
        // Selection is applied again because the parent's call targeted the replaced adapter. The
        // listener the parent posted is attached only when that posted task runs.
        setSelection(getLastCategoryIndex(ci, categories));
    }

    @Override
    public Category getSelectedItem() {
        return (Category)super.getSelectedItem();
    }

    @Override
    public CategoryAdapter getAdapter() {
        return (CategoryAdapter)super.getAdapter();
    }

    public static class ItemCategoryAdapter extends CategoryAdapter {
        ItemCategoryAdapter(Context context, List<Category> categories) {
            super(context, categories);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView holder = (TextView)super.getView(position, convertView, parent);
            // Builds on the parent's text, so the count follows whichever of name or category name
            // the parent used.
            holder.setText(holder.getText() + " (" + mCategories.get(position).getGoodsCount() + ")");
            return holder;
        }
    }

}
