package ru.galtavan.mobapp.fragment;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.IntegerResponse;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemInfoInOrderList;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The availability check of a shop that DeliveryDialogFragment (and OrderConfirmFragment) make,
 * and the error both recognise by its exception name: sale goods are not sold to a legal person.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeliveryDialogFragmentTest {

    @Test
    public void saleGoodsForALegalPersonAnswerDiscountGoodsNotAllowed() {
        Server server = AppHost.partnerServer();
        String email = "legal." + UUID.randomUUID() + "@example.com";
        Object registered = AppHost.reply(l -> server.doUserRegister("Олег", "Сидоров", null, email, "secret1", "9035550001", null, l));
        assertTrue(String.valueOf(registered), ((IntegerResponse) registered).getResult() != 0);
        assertTrue(AppHost.reply(l -> server.doUserEmailLogin(email, "secret1", l)) instanceof User);
        Contractor firm = new Contractor();
        firm.name = "ООО Ромашка";
        firm.inn = "7701234567";
        Contractor added = (Contractor) AppHost.reply(l -> server.addContractor(firm, l));

        Item sale = new Item();
        sale.setId(92101); // the marked-down kettle, in the Tverskaya shop
        List<BasketRow> rows = Collections.singletonList(new BasketRow(sale, 1));

        // as the private person the goods can be had
        assertEquals(1, ((ItemInfoInOrderList) AppHost.reply(l -> server.checkOrderAvailability(1, rows, l))).size());
        // as the firm they cannot
        AppHost.reply(l -> server.selectContractor(added.id, l));
        Object refused = AppHost.reply(l -> server.checkOrderAvailability(1, rows, l));
        assertTrue(String.valueOf(refused), refused instanceof ServerError);
        assertEquals("DiscountGoodsNotAllowed", ((ServerError) refused).getException());
    }
}
