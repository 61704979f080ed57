/*
 * Classifies an item's per-shop order entries as unavailable, on request or available, and turns
 * that result into a display date string. getOrderStatusDetails counts entries that are short and
 * entries with an availability date after today. The date test uses isOrderDateGreaterThanToday,
 * which parses with the shared formatter and compares day by day through two static calendars.
 * Every call overwrites that shared calendar state.
 */
package ru.galtavan.mobapp.bl;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.OrderInfo;

public class OrderAvailabilityUtils {

    /**
     * Returns null for an empty list or an UNAVAILABLE status. For ON_REQUEST it shows the first
     * entry's date string, even when a later entry produced that status.
     */
    public static String getOrderAvailabilityDate(Context context, List<OrderInfo> orderInfoList) {
        String availabilityString = null;
        if (orderInfoList.size() > 0) {
            OrderStatusDetails orderStatus = OrderAvailabilityUtils.getOrderStatusDetails(orderInfoList);
            if (orderStatus.getStatus() == OrderAvailabilityStatus.ON_REQUEST) {
                availabilityString =  orderInfoList.get(0).getAvailabilityDateString();
            } else if (orderStatus.getStatus() == OrderAvailabilityStatus.AVAILABLE) {
                availabilityString = context.getString(R.string.right_now);
            }
        }
        return availabilityString;
    }

    public static OrderStatusDetails getOrderStatusDetails(List<OrderInfo> orderInfoList) {
		return getOrderStatusDetails(orderInfoList, false);
	}

	/**
	 * An entry counts as unavailable when its total amount is below the cart amount. Otherwise it
	 * counts as on request when it has a date after today. Unavailability wins unless
	 * ignoreUnavailable is set, and count holds the size of the winning group. Example: entries
	 * with amounts 1 and 5 for a cart of 2 give UNAVAILABLE with count 1.
	 */
	public static OrderStatusDetails getOrderStatusDetails(List<OrderInfo> orderInfoList, boolean ignoreUnavailable) {
		if (orderInfoList != null) {
			int onRequest = 0;
			int unavail = 0;
			for (OrderInfo shopInfo : orderInfoList) {
				if (shopInfo.getAmount() < shopInfo.getAmountInCart()) {
					unavail++;
				} else if (shopInfo.getAvailabilityDate() != null ) {
					if (isOrderDateGreaterThanToday(shopInfo)) {
						onRequest++;
					}
				}
			}
			if ((unavail != 0) && !ignoreUnavailable) {
				return new OrderStatusDetails(OrderAvailabilityStatus.UNAVAILABLE, unavail);
			} else if (onRequest != 0) {
				return new OrderStatusDetails(OrderAvailabilityStatus.ON_REQUEST, onRequest);
			} else {
				// AVAILABLE counts every entry, including unavailable ones passed over because of
				// ignoreUnavailable.
				return new OrderStatusDetails(OrderAvailabilityStatus.AVAILABLE, orderInfoList.size());
			}
		}
		//if there is no shop info, we assuming that item is not available
		return new OrderStatusDetails(OrderAvailabilityStatus.UNAVAILABLE, 0);
	}

    /**
     * Only year, month and day are compared, so a date later today returns false. A string that
     * cannot be parsed also returns false.
     */
    public static boolean isOrderDateGreaterThanToday(OrderInfo orderInfo) {
        // The shared calendar still holds the previous call's value, so today is reset first.
        sTodayCalendar.setTimeInMillis(System.currentTimeMillis());
        try {
            final Date dateItem = DATE_FORMATTER.parse(orderInfo.getAvailabilityDate());
            sItemCalendar.setTime(dateItem);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // Fields are compared from most to least significant, and the method returns at the first
        // one that differs.
        if (sItemCalendar.get(Calendar.YEAR) != sTodayCalendar.get(Calendar.YEAR)) {
            return sItemCalendar.get(Calendar.YEAR) > sTodayCalendar.get(Calendar.YEAR);
        }
        if (sItemCalendar.get(Calendar.MONTH) != sTodayCalendar.get(Calendar.MONTH)) {
            return sItemCalendar.get(Calendar.MONTH) > sTodayCalendar.get(Calendar.MONTH);
        }
        return sItemCalendar.get(Calendar.DAY_OF_MONTH) > sTodayCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Dates are day first with a two-digit year and a time of day; the comparison ignores the
     * time.
     */
    public final static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
    /**
     * Both calendars are shared by all calls, and each call sets them before reading.
     */
    private static final Calendar sTodayCalendar = Calendar.getInstance();
    private static final Calendar sItemCalendar = Calendar.getInstance();
}
