/*
 * Checks that a basket service can put rows aside and restore them. Ids 1 and 3 are postponed,
 * which leaves only 2, and are then returned with their original amounts. A second return after
 * the user removes row 1 brings nothing back.
 */
package ru.galtavan.mobapp.basket;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.galtavan.mobapp.model.Item;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasketServiceImpTest {

    /**
     * Maps id to amount in a TreeMap, so the string is sorted by id.
     */
    private static Map<Integer, Integer> amounts(Basket basket) {
        Map<Integer, Integer> out = new TreeMap<>();
        for (BasketRow row : basket.getBasketRows()) out.put(row.getItem().getId(), row.getAmount());
        return out;
    }

    /** Rows put off while an order is edited leave the basket and come back with their amounts, once. */
    @Test
    public void postponedRowsLeaveTheBasketAndComeBackOnce() {
        Basket basket = new Basket();
        List<BasketRow> missing = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            Item item = new Item();
            item.setId(id);
            // Each amount is the id plus one: 1→2, 2→3, 3→4; rows 1 and 3 are the ones put aside.
            basket.set(item, id + 1);
            if (id != 2) missing.add(basket.getBasketRow(id));
        }
        // The constructor argument is null; the test uses only the basket set on the next line.
        BasketServiceImp service = new RemoteBasketService(null);
        service.setBasket(basket);

        service.prorogueItems(missing);
        assertEquals("{2=3}", amounts(basket).toString());
        service.returnProrogueItem();
        assertEquals("{1=2, 2=3, 3=4}", amounts(basket).toString());
        basket.remove(1);
        // A second return must not re-add row 1, so the postponed rows are returned only once.
        service.returnProrogueItem();
        assertEquals("{2=3, 3=4}", amounts(basket).toString());
    }
}
