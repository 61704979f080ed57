/*
 * A subclass of Level3Adapter that adds no behaviour; its constructor forwards the context, global
 * state, all items, categories and image loader unchanged to the superclass.
 */
package ru.galtavan.mobapp.ui.catalog;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.Item;

public class DiscountLevel3Adapter extends Level3Adapter {
    public DiscountLevel3Adapter(Context context, GlobalState globalState, List<Item> allItems, List<Category> categories, ImageLoader imageLoader) {
        super(context, globalState, allItems, categories, imageLoader);
    }
}
