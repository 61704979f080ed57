/*
 * Reduces all shop entries of an item to one status: AVAILABLE when each entry's available amount
 * covers the cart amount, ON_REQUEST when every short entry's total amount still covers it,
 * otherwise UNAVAILABLE; an empty list gives AVAILABLE.
 */
package ru.galtavan.mobapp.bl;

import ru.galtavan.mobapp.model.ItemInfoInOrderList;
import ru.galtavan.mobapp.model.OrderInfo;

public class ItemShopAvailabilityStatusHelper {

	public static OrderAvailabilityStatus getAvailabilityStatus(ItemInfoInOrderList avail) {
		boolean isAvailable = true;
		boolean isOnRequest = true;
		for (OrderInfo orderInfo : avail) {
			if (orderInfo.getAvailableAmount() < orderInfo.getAmountInCart()) {
				isAvailable = false;
				// One entry short even in total amount rules out ON_REQUEST for the whole item.
				if (orderInfo.getAmount() < orderInfo.getAmountInCart()) {
					isOnRequest = false;
				}
			}
		}
		if (isAvailable) {
			return OrderAvailabilityStatus.AVAILABLE;
		} else if (isOnRequest) {
			return OrderAvailabilityStatus.ON_REQUEST;
		} else {
			return OrderAvailabilityStatus.UNAVAILABLE;
		}
	}
}
