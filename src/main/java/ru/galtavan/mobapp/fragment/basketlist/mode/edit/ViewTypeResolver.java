/*
 * Maps an item's OrderInfo to an edit-mode view type. Missing info or a zero amount means the item
 * is unavailable. An amount that covers the cart amount gives a normal row, unless there is an
 * availability date after today, which makes it on request. Any other case is partially available.
 */
package ru.galtavan.mobapp.fragment.basketlist.mode.edit;

import ru.galtavan.mobapp.bl.OrderAvailabilityUtils;
import ru.galtavan.mobapp.model.OrderInfo;

public class ViewTypeResolver {

    public static int resolveType(OrderInfo orderInfo) {
        if(orderInfo == null || orderInfo.getAmount() == 0){
            return EditModeBasketListAdapter.VIEW_TYPE_ITEM_UNAVAILABLE;
        } else if (orderInfo.getAmount() >= orderInfo.getAmountInCart()){
            // For example, an amount of 5 with 5 in the cart and no date is normal; an amount of 3
            // with 5 in the cart falls to the partially available branch.
            if(orderInfo.getAvailabilityDate() == null || !OrderAvailabilityUtils.isOrderDateGreaterThanToday(orderInfo)){
                return EditModeBasketListAdapter.VIEW_TYPE_ITEM_NORMAL;
            }
            return EditModeBasketListAdapter.VIEW_TYPE_ITEM_AVAILABLE_ON_REQUEST;
        }else {
            return EditModeBasketListAdapter.VIEW_TYPE_ITEM_PARTIALLY_AVAILABLE;
        }
    }
}
