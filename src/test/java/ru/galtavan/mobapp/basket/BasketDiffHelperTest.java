/*
 * Checks how BasketDiffHelper compares a device basket, taken when the helper is built, with an
 * account basket. Ids only in the account count as new, ids in both are combined with an amount,
 * and ids only on the device are saved. The result then goes through a Parcel and has ids removed.
 * show() copies each collection into a TreeSet or TreeMap, so the string does not depend on their
 * iteration order.
 */
package ru.galtavan.mobapp.basket;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TreeMap;
import java.util.TreeSet;

import ru.galtavan.mobapp.model.Item;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasketDiffHelperTest {

    /**
     * Arguments alternate id and amount; an odd count would read past the array's end and throw.
     */
    private static Basket basket(int... idsAndAmounts) {
        Basket basket = new Basket();
        for (int i = 0; i < idsAndAmounts.length; i += 2) {
            Item item = new Item();
            item.setId(idsAndAmounts[i]);
            basket.set(item, idsAndAmounts[i + 1]);
        }
        return basket;
    }

    private static String show(BasketDiffHelper.BasketDiff diff) {
        return "new " + new TreeSet<>(diff.newItems) + " combined " + new TreeMap<>(diff.combinedItems) + " saved " + new TreeSet<>(diff.savedItems);
    }

    /** Device basket {1 x1, 2 x2, 5 x1} against the account's {2 x3, 3 x1}. */
    @Test
    public void goodsOnlyInTheAccountAreNewSharedOnesCarryTheAccountsAmountTheRestAreSaved() {
        Basket device = basket(1, 1, 2, 2, 5, 1);
        BasketDiffHelper helper = new BasketDiffHelper(device);
        // After construction, item 1 is raised to 9 and item 5 is removed. The expectation still
        // lists both as saved, so the helper works from the basket as it was when built.
        device.set(device.getBasketRow(1).getItem(), 9);
        device.remove(5);   // the device basket as it was at construction counts

        // Worked case: 3 is only in the account, so it is new. 2 is in both, so it is combined at
        // the account's amount 3. 1 and 5 are only on the device, so they are saved.
        BasketDiffHelper.BasketDiff diff = helper.getDifference(basket(2, 3, 3, 1));
        assertEquals("new [3] combined {2=3} saved [1, 5]", show(diff));

        Parcel parcel = Parcel.obtain();
        diff.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Read back from position 0 through CREATOR; it must print the same as the written diff.
        BasketDiffHelper.BasketDiff restored = BasketDiffHelper.BasketDiff.CREATOR.createFromParcel(parcel);
        assertEquals(show(diff), show(restored));

        // 2 leaves the combined map and 5 leaves the saved set; 42 is in neither and is ignored
        // without error.
        restored.removeItems(new int[]{2, 5, 42});
        assertEquals("new [3] combined {} saved [1]", show(restored));
    }
}
