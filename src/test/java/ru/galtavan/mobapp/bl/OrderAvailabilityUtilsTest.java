package ru.galtavan.mobapp.bl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ru.galtavan.mobapp.model.OrderInfo;

import static org.junit.Assert.assertEquals;

/** OrderStatusDetails of an order's lines: the status and the number of lines in it. */
public class OrderAvailabilityUtilsTest {

    /** A line of which the shop has {@code amount} for {@code inCart} wanted, ready at the given day from today (null: no date). */
    private static OrderInfo line(int amount, int inCart, Integer daysFromToday) {
        OrderInfo info = new OrderInfo();
        info.setAmount(amount);
        info.setAmountInCart(inCart);
        if (daysFromToday != null) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, daysFromToday);
            day.set(Calendar.HOUR_OF_DAY, 23);
            info.setAvailabilityDate(OrderAvailabilityUtils.DATE_FORMATTER.format(day.getTime()));
        }
        return info;
    }

    /** A covered line ready on the 1st of the month {@code months} from this one (crosses a year in December and January). */
    private static OrderInfo lineOnFirstOfMonth(int months) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, months);
        OrderInfo info = line(1, 1, null);
        info.setAvailabilityDate(OrderAvailabilityUtils.DATE_FORMATTER.format(day.getTime()));
        return info;
    }

    private static void assertDetails(OrderAvailabilityStatus status, int count, OrderStatusDetails details) {
        assertEquals(status, details.getStatus());
        assertEquals(count, details.getCount());
    }

    @Test
    public void shortLinesOutrankLinesOnRequestWhichOutrankAvailableOnes() {
        List<OrderInfo> lines = Arrays.asList(line(1, 2, 0), line(3, 3, 1), lineOnFirstOfMonth(1), lineOnFirstOfMonth(-1),
                line(2, 2, 0), line(1, 1, null));
        assertDetails(OrderAvailabilityStatus.UNAVAILABLE, 1, OrderAvailabilityUtils.getOrderStatusDetails(lines));
        assertDetails(OrderAvailabilityStatus.ON_REQUEST, 2, OrderAvailabilityUtils.getOrderStatusDetails(lines, true));
        // ready later today or with no date: available at once, the count is all lines
        assertDetails(OrderAvailabilityStatus.AVAILABLE, 2, OrderAvailabilityUtils.getOrderStatusDetails(Arrays.asList(line(2, 2, 0), line(1, 1, null))));
    }

    @Test
    public void noLinesFromTheShopMeanUnavailable() {
        assertDetails(OrderAvailabilityStatus.UNAVAILABLE, 0, OrderAvailabilityUtils.getOrderStatusDetails(null));
        assertDetails(OrderAvailabilityStatus.AVAILABLE, 0, OrderAvailabilityUtils.getOrderStatusDetails(new ArrayList<>()));
    }
}
