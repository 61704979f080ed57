/*
 * Follows an item's availability status from JSON parsed by Jackson, through a Parcel write and
 * read as for card arguments, to the text ItemAvailabilityStatusView shows. It also checks which
 * statuses BasketUtils lets into the basket.
 */
package ru.galtavan.mobapp.bl;

import android.app.Application;
import android.os.Parcel;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.util.basket.BasketUtils;
import ru.galtavan.mobapp.view.ItemAvailabilityStatusView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An item's availability status: from the backend's JSON, through the card's arguments, to what shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemStatusTest {

    /**
     * Writes the item, rewinds to position 0 and reads a new Item back, then recycles the parcel.
     */
    private static Item throughCardArguments(Item item) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Item copy = Item.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static String shown(ItemStatus status) {
        // Built with null attributes; the text after setStatus is what the test compares.
        ItemAvailabilityStatusView view = new ItemAvailabilityStatusView(RuntimeEnvironment.getApplication(), null);
        view.setStatus(status);
        return view.getText().toString();
    }

    @Test
    public void eachStatusKeepsItsValueAndShowsItsText() throws Exception {
        // The JSON holds only id and status; the status name maps to the enum constant of the same
        // name.
        Item item = new ObjectMapper().readValue("{\"id\":7,\"status\":\"SUBORDER\"}", Item.class);
        assertEquals(ItemStatus.SUBORDER, throughCardArguments(item).getStatus());
        // Each status text begins with a space.
        assertEquals(" в наличии", shown(ItemStatus.AVAILABLE));
        assertEquals(" под заказ", shown(ItemStatus.SUBORDER));
        assertEquals(" зарезервирован", shown(ItemStatus.RESERVED));
        assertEquals(" нет в наличии", shown(ItemStatus.NOT_AVAILABLE));
    }

    @Test
    public void onlyAvailableAndSubOrderItemsGoToTheBasketAndNoStatusStaysNone() {
        assertTrue(BasketUtils.isSuitableForAddition(ItemStatus.AVAILABLE));
        assertTrue(BasketUtils.isSuitableForAddition(ItemStatus.SUBORDER));
        assertFalse(BasketUtils.isSuitableForAddition(ItemStatus.RESERVED));
        assertFalse(BasketUtils.isSuitableForAddition(ItemStatus.NOT_AVAILABLE));
        // A new Item has no status, and the null survives the Parcel round trip.
        assertNull(throughCardArguments(new Item()).getStatus());
    }
}
