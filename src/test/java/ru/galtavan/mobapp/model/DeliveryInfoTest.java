/*
 * One Robolectric test on a bare Application that calls the backend through AppHost.partnerServer,
 * with AppHost.reply turning each listener-based Server request into the object it delivered,
 * whether a model or a ServerError. It gets tariff and lifting quotes for a one-row basket, fills
 * a DeliveryInfo from them as the delivery screens would, and posts the order twice: without a
 * code it gets the SMS error, then with the code the backend recorded for PHONE. It checks the
 * total and the echoed delivery data, then that an altered tariff offer is refused without an
 * order id.
 */
package ru.galtavan.mobapp.model;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The delivery order request, built from a DeliveryInfo as the delivery screens fill it: tariff
 * offer, address, lifting; and the lifting cost the backend quotes for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeliveryInfoTest {

    /** A number of this test alone, for its SMS code. */
    private static final String PHONE = "9030000017";

    @Test
    public void theOrderTakesTheChosenIntervalAndTheQuotedLifting() {
        Server server = AppHost.partnerServer();
        Item washer = new Item();
        washer.setId(2011); // 60 kg, 27 990 roubles
        List<BasketRow> rows = Collections.singletonList(new BasketRow(washer, 1));

        // The same zip code is used for tariffs, lifting quotes and the address, so all quotes
        // concern one place.
        Tariff tariff = (Tariff) AppHost.reply(l -> server.requestDeliveryTariffs(null, null, rows, "125009", l));
        assertTrue(tariff.getLiftingAvailable());
        // The last offered tariff is taken; the cost of its first interval enters the expected
        // total below.
        TariffInfo offer = tariff.getTariffInfo()[tariff.getTariffInfo().length - 1];

        // Lifting of one heavy piece: 150 a floor above the first by the stairs, 300 by the elevator.
        assertEquals(Integer.valueOf(0), ((LiftingInfo) AppHost.reply(l -> server.postLiftingInfo(null, rows, "125009", false, 1, l))).cost);
        assertEquals(Integer.valueOf(300), ((LiftingInfo) AppHost.reply(l -> server.postLiftingInfo(null, rows, "125009", true, 5, l))).cost);
        LiftingInfo lifting = (LiftingInfo) AppHost.reply(l -> server.postLiftingInfo(null, rows, "125009", false, 5, l));
        assertEquals(Integer.valueOf(600), lifting.cost);

        Address address = new Address();
        address.setTown("Москва");
        address.setStreet("Тверская улица");
        address.setHome("3");
        address.setZipCode("125009");
        DeliveryInfo info = new DeliveryInfo();
        info.setAddressInfo(address);
        info.setCity("Москва");
        info.setAddress(address.toString());
        info.setZipCode("125009");
        info.setTariff(offer);
        info.setAvailableLifting(true);
        info.setFloorNumber(5);
        info.setElevator(false);
        info.setLiftingServiceId(lifting.serviceId);
        info.setLiftingCost(lifting.cost);

        // The code argument is null, so the backend answers with a ServerError instead of an
        // order.
        Object first = AppHost.reply(l -> server.postConfirmWithDeliveryOrder(0, 0, false, null, null, "Гость Тестов", PHONE, info, rows, l));
        assertEquals("Phone verification is required. Sms code was sent", ((ServerError) first).getMessage());
        String code = AppHost.startBackend().lastSmsCode(PHONE);
        ConfirmedOrder order = (ConfirmedOrder) AppHost.reply(l -> server.postConfirmWithDeliveryOrder(0, 0, false, null, code, "Гость Тестов", PHONE, info, rows, l));

        assertTrue(order.getOrderInfoMsg(), order.getId() != null);
        // Total = item price 27 990 + first interval's delivery cost + 600 for carrying by the
        // stairs to floor 5.
        assertEquals(Integer.valueOf(27990 + offer.getIntervals()[0].getCost() + 600), order.getPriceTotal());
        DeliveryInfo echoed = order.getCartInfo().getDeliveryInfo();
        assertEquals(offer.getSapId(), echoed.getTariff().getSapId());
        assertEquals("Тверская улица, д. 3", echoed.getAddress());
        assertEquals(5, echoed.getFloorNumber());

        // An offer the backend does not make (here: another day's) is refused, no order is placed.
        TariffInfo stale = new TariffInfo();
        stale.setSapId(offer.getTypeId() + "-2000010110");
        stale.setIntervals(offer.getIntervals());
        info.setTariff(stale);
        // The code from the first order is sent again; the refusal still comes back as a
        // ConfirmedOrder, only with a null id and a message.
        ConfirmedOrder refused = (ConfirmedOrder) AppHost.reply(l -> server.postConfirmWithDeliveryOrder(0, 0, false, null, code, "Гость Тестов", PHONE, info, rows, l));
        assertNull(refused.getId());
        assertEquals("Выбранный тариф доставки недоступен", refused.getOrderInfoMsg());
    }
}
