/*
 * Pairs a creation timestamp with an item's availability info in an order list, giving names to
 * the Pair's first and second.
 */
package ru.galtavan.mobapp.util;

import android.util.Pair;

import ru.galtavan.mobapp.model.ItemInfoInOrderList;

public class AvailabilityCache extends Pair<Long, ItemInfoInOrderList> {
    public AvailabilityCache(Long createdAt, ItemInfoInOrderList itemShopAvailability) {
        super(createdAt, itemShopAvailability);
    }

    public Long getCreatedAt() {
        return first;
    }

    public ItemInfoInOrderList getItemShopAvailability() {
        return second;
    }
}
