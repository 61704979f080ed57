/*
 * Allows an item into the basket only when its status is AVAILABLE or SUBORDER.
 */
package ru.galtavan.mobapp.util.basket;

import ru.galtavan.mobapp.bl.ItemStatus;

public class BasketUtils {
    public static boolean isSuitableForAddition(ItemStatus status) {
        return status == ItemStatus.AVAILABLE || status == ItemStatus.SUBORDER;
    }
}
