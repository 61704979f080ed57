/*
 * Maps an order availability status to the drawable for its map pin: full for AVAILABLE, partial
 * for ON_REQUEST, and none for any other value, including null.
 */
package ru.galtavan.mobapp.view.order;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.OrderAvailabilityStatus;

public class StatusPinUtils {
    
    public static int getPinResourceId(OrderAvailabilityStatus status){
        if (status == OrderAvailabilityStatus.AVAILABLE)
            return R.drawable.ic_available_full;
        else if (status == OrderAvailabilityStatus.ON_REQUEST)
            return R.drawable.ic_available_partial;
        else return R.drawable.ic_available_none;
    }
}
