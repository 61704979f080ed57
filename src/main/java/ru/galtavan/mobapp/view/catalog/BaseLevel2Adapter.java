/*
 * Catalog adapter whose category rows show a title and a goods count, using detail_category_item
 * unless a subclass overrides provideResource. Subclasses supply the background selector for the
 * count label. A row is built only when no view is recycled, and every bind goes through
 * initCategoryView.
 */
package ru.galtavan.mobapp.view.catalog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.ui.catalog.Level3Adapter;

public abstract class BaseLevel2Adapter extends BaseCatalogAdapter {
    public BaseLevel2Adapter(Context context, CategoryList categories) {
        super(context, categories);
    }

    protected abstract int provideLabelBackgroundSelector();

    @Override
    protected View getCategoryView(View view, final ViewGroup parent, int position) {
        if (view == null) {
            // The background drawable is loaded for each newly built row, not on rebind.
            Drawable background = mContext.getResources().getDrawable(provideLabelBackgroundSelector());

            view = makeCategoryView(parent, background);
        }

        initCategoryView(view, mCategories.get(position));

        return view;
    }

    protected void initCategoryView(View view, Category category) {
        // Relies on the Level3Adapter.CategoryHolder tag set in makeCategoryView; a view without
        // that tag fails the cast.
        Level3Adapter.CategoryHolder holder = (Level3Adapter.CategoryHolder) view.getTag();

        holder.title.setText(category.getName());
        holder.count.setText(String.valueOf(category.getGoodsCount()));
    }

    protected View makeCategoryView(final ViewGroup parent, Drawable background) {
        View view;
        LayoutInflater li = LayoutInflater.from(mContext);
        view = li.inflate(provideResource(), parent, false);

        Level3Adapter.CategoryHolder holder = new Level3Adapter.CategoryHolder();
        holder.title = (TextView) view.findViewById(R.id.category_title);
        holder.count = (TextView) view.findViewById(R.id.category_count);

        // setBackground exists only from API 16; older versions take setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            holder.count.setBackgroundDrawable(background);
        } else {
            holder.count.setBackground(background);
        }

        view.setTag(holder);
        return view;
    }

    @Override
    protected int provideResource() {
        return R.layout.detail_category_item;
    }

}
