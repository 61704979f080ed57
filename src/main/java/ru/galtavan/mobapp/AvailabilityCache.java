/*
 * Per-shop store of item availability lists: read, put, drop given item ids, or clear all.
 */
package ru.galtavan.mobapp;

import ru.galtavan.mobapp.model.ItemInfoInOrderList;

public interface AvailabilityCache {
    ItemInfoInOrderList getAvailabilityByShopId(int shopId);
    void putAvailability(int shopId, ItemInfoInOrderList availability);
    void removeAvailabilityByShopId(int shopId, int[] itemIds);
    void clear();
}
