/*
 * Converts main-page items into a list of Item, copying only id, goodName as name, and price for
 * each entry, in input order.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * List of items
 *
 */
public class ItemList extends ArrayList<Item> {

    private static final long serialVersionUID = 1L;

    /**
     * Chosen at compile time for a MainPageItemList argument and does the same copy as the List
     * overload. An empty input gives an empty list.
     */
    public static ItemList from(MainPageItemList list) {
        ItemList result = new ItemList();
        for (MainPageItem item : list) {
            Item newItem = new Item();
            newItem.setId(item.id);
            newItem.setName(item.goodName);
            newItem.setPrice(item.price);
            result.add(newItem);
        }
        return result;
    }

    public static ItemList from(List<MainPageItem> list) {
        ItemList result = new ItemList();
        for (MainPageItem item : list) {
            Item newItem = new Item();
            newItem.setId(item.id);
            newItem.setName(item.goodName);
            newItem.setPrice(item.price);
            result.add(newItem);
        }
        return result;
    }
}
