/*
 * Named ArrayList type for ItemAvailabilityInShop records, with no behaviour of its own.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

/**
 * ArrayList для {@link ItemAvailabilityInShop}
 */
public class ItemAvailabilityInShopList extends ArrayList<ItemAvailabilityInShop> {
    private static final long serialVersionUID = 1L;
}
