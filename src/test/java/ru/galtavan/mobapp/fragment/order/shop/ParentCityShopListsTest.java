package ru.galtavan.mobapp.fragment.order.shop;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.bl.OrderAvailabilityStatus;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ShopsAvailability;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;

/** The availability status each shop row gets from checkOrderAvailabilityShops for the basket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParentCityShopListsTest {

    private static BasketRow row(int itemId, int amount) {
        Item item = new Item();
        item.setId(itemId);
        return new BasketRow(item, amount);
    }

    @Test
    public void shopsAreAvailableOnRequestOrUnavailableAsTheBackendReports() {
        Server server = AppHost.partnerServer();
        // A microwave oven (no warehouse stock) and two screwdrivers (warehouse stock): the Moscow shop
        // on Tverskaya has one screwdriver, Khimki has no oven, Yekaterinburg has both.
        List<BasketRow> rows = Arrays.asList(row(2113, 1), row(3013, 2));
        Object reply = AppHost.reply(l -> server.checkOrderAvailabilityShops(new int[]{1, 4, 8, 99}, rows, l));
        ShopsAvailability availability = (ShopsAvailability) reply;

        assertEquals(OrderAvailabilityStatus.ON_REQUEST, ParentCityShopLists.StringToOrderAvailabilityStatus(availability.get(1)));
        assertEquals(OrderAvailabilityStatus.UNAVAILABLE, ParentCityShopLists.StringToOrderAvailabilityStatus(availability.get(4)));
        assertEquals(OrderAvailabilityStatus.AVAILABLE, ParentCityShopLists.StringToOrderAvailabilityStatus(availability.get(8)));
        // a shop the reply leaves out (unknown to the backend) counts as unavailable
        assertEquals(OrderAvailabilityStatus.UNAVAILABLE, ParentCityShopLists.StringToOrderAvailabilityStatus(availability.get(99)));
    }
}
