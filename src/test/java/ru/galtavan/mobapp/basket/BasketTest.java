/*
 * Checks Basket arithmetic and row handling: totals with and without the loyalty price, the
 * loyalty discount, the bonus sum, how add, set, mergeWith and remove change amounts, and a
 * BasketRow read back from a Parcel. item() builds an Item from id, prices and bonus. amounts()
 * reads the basket back as a sorted id-to-amount map so it can be compared as a string.
 */
package ru.galtavan.mobapp.basket;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import ru.galtavan.mobapp.model.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasketTest {

    /**
     * secondPrice is the price before; a loyaltyPrice of 0 stands for an item without one, as with
     * the drill below.
     */
    private static Item item(int id, double price, double loyaltyPrice, int secondPrice, int bonus) {
        Item item = new Item();
        item.setId(id);
        item.setPrice(price);
        item.setLoyaltyPrice(loyaltyPrice);
        item.setSecondPrice(secondPrice);
        item.setXxlBonus(bonus);
        return item;
    }

    private static Map<Integer, Integer> amounts(Basket basket) {
        Map<Integer, Integer> out = new TreeMap<>();
        for (BasketRow row : basket.getBasketRows()) out.put(row.getItem().getId(), row.getAmount());
        return out;
    }

    /**
     * Kettle 2 x 100 (loyalty 90, before 120, bonus 5), drill 3 x 50 without a loyalty price, and
     * a lamp 1 x 100 whose loyalty price 90 is above its price before (80).
     */
    @Test
    public void totalsTakeTheLoyaltyPriceOnlyWhenLoyalAndSetAndTheDiscountNeverGoesBelowZero() {
        Basket basket = new Basket();
        basket.add(item(1, 100, 90, 120, 5));
        basket.add(item(1, 100, 90, 120, 5));
        basket.set(item(2, 50, 0, 60, 0), 3);
        basket.set(item(3, 100, 90, 80, 0), 1);

        // 2 kettles + 3 drills + 1 lamp = 6.
        assertEquals(6, basket.getTotalAmount());
        // Loyal total: the kettle at 90, the drill at its plain 50 because it has no loyalty
        // price, and the lamp at 90, so 180 + 150 + 90 = 420.
        assertEquals(2 * 90 + 3 * 50 + 90, basket.getTotalPrice(true), 0.001);
        assertEquals(2 * 100 + 3 * 50 + 100, basket.getTotalPrice(false), 0.001);
        // Only the kettle counts: (120 − 90) × 2 = 60. The lamp's 80 − 90 would be negative and
        // adds 0, and the drill, without a loyalty price, adds 0 as well.
        assertEquals((120 - 90) * 2, basket.getLoyaltyDiscount(), 0.001);
        // A bonus of 5 per unit times 2 kettles; the other items carry no bonus.
        assertEquals(10, basket.getBonusValue());
    }

    @Test
    public void addingCountsUpSettingReplacesAndMergingSumsTheSharedRows() {
        Basket basket = new Basket();
        // add returns the row's amount after counting up.
        assertEquals(1, basket.add(item(1, 10, 0, 0, 0)));
        assertEquals(2, basket.add(item(1, 10, 0, 0, 0)));
        basket.set(item(2, 20, 0, 0, 0), 5);
        // set replaces the earlier 5 with 1 instead of adding to it.
        basket.set(item(2, 20, 0, 0, 0), 1);
        assertEquals("{1=2, 2=1}", amounts(basket).toString());

        Basket account = new Basket();
        account.set(item(2, 20, 0, 0, 0), 3);
        account.set(item(4, 40, 0, 0, 0), 4);
        // Shared id 2 sums to 1 + 3 = 4, and id 4, which is only in the account, arrives with its
        // 4.
        basket.mergeWith(account);
        assertEquals("{1=2, 2=4, 4=4}", amounts(basket).toString());
        // contains matches by id alone; this item's prices are all 0.
        assertTrue(basket.contains(item(4, 0, 0, 0, 0)));

        basket.remove(new int[]{1, 2, 4});
        assertTrue(basket.isEmpty());
        // An id not in the basket gives 0, not an error.
        assertEquals(0, basket.getAmountByItemId(1));
        // The static overload on an empty list gives 0.
        assertEquals(0, Basket.getTotalPrice(Collections.<BasketRow>emptyList(), true), 0.001);
    }

    @Test
    public void aRowComesBackFromAParcelWithItsItemAndAmount() {
        Parcel parcel = Parcel.obtain();
        new BasketRow(item(7, 1490, 0, 0, 0), 4).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BasketRow row = BasketRow.CREATOR.createFromParcel(parcel);
        assertEquals(7, row.getItem().getId());
        assertEquals(1490, row.getItem().getPrice(), 0.001);
        // The cast makes assertEquals compare two ints.
        assertEquals(4, (int) row.getAmount());
    }
}
