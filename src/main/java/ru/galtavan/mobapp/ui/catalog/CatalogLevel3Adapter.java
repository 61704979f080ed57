/*
 * A subclass of Level3Adapter that adds no behaviour; its constructor hands the context, global
 * state, items, second-level categories and image loader straight to the superclass.
 */
package ru.galtavan.mobapp.ui.catalog;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.Item;

public class CatalogLevel3Adapter extends Level3Adapter {
    public CatalogLevel3Adapter(Context context, GlobalState globalState, List<Item> items, List<Category> categoriesLevel2, ImageLoader imageLoader) {
        super(context, globalState, items, categoriesLevel2, imageLoader);
    }
}
