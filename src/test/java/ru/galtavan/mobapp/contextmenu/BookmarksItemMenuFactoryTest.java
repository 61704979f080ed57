/*
 * Tests the row entries that BookmarksItemMenuFactory builds for a bookmarked good, against a real
 * Basket and a list of compared ids that a proxied GlobalState hands out. The test object is
 * subscribed to the EventBus and records each basket and comparison event as a short string in
 * posted, while the screen listener passed to the factory records move and delete there too. Each
 * test then compares posted as a whole, so both which events were sent and their order count.
 * setUp replaces the default bus before registering, and tearDown unregisters so later tests do
 * not get these events.
 */
package ru.galtavan.mobapp.contextmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.contextmenu.model.ContextMenuItem;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.event.ComparisonEvents;
import ru.galtavan.mobapp.model.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The row menu of a bookmarked good: its entries follow the basket and the comparison. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarksItemMenuFactoryTest {

    /**
     * One entry per event or callback, in arrival order, such as "basket+ 5 Favorites" for an add
     * of good 5.
     */
    private final List<String> posted = new ArrayList<>();
    private final Basket basket = new Basket();
    /**
     * Holds item ids, not items; the compare entry is chosen by whether the good's id is in here.
     */
    private final List<Integer> compared = new ArrayList<>();
    private Activity activity;
    private BookmarksItemMenuFactory factory;

    /**
     * EventBus finds these handlers by their name onEvent and their event type; the location
     * string is recorded so the test can see where the add came from.
     */
    public void onEvent(BasketEvents.AddEvent e) { posted.add("basket+ " + e.getItem().getId() + " " + e.getLocation()); }
    public void onEvent(BasketEvents.RemoveEvent e) { posted.add("basket- " + e.getItem().getId() + " " + e.getLocation()); }
    public void onEvent(BasketEvents.DisplayEvent e) { posted.add("show basket"); }
    public void onEvent(ComparisonEvents.AddEvent e) { posted.add("compare+ " + e.getItem().getId()); }
    public void onEvent(ComparisonEvents.RemoveEvent e) { posted.add("compare- " + e.getItem().getId()); }

    @Before
    public void setUp() throws ReflectiveOperationException {
        // a bus of its own: activities of earlier tests in this JVM may still be subscribed to the default one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // Setting the static field to null makes the next EventBus.getDefault() create a fresh bus
        // with no earlier subscribers.
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.getDefault().register(this);
        // A fully set up activity gives string resources for the label checks and a context in
        // which the factory's dialogs can be shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Any GlobalState method other than getBasket and getComparedItems returns null, so these
        // tests only cover what the factory reads through those two.
        GlobalState globals = (GlobalState) Proxy.newProxyInstance(GlobalState.class.getClassLoader(), new Class[]{GlobalState.class},
                (proxy, method, args) -> method.getName().equals("getBasket") ? basket
                        : method.getName().equals("getComparedItems") ? compared : null);
        // Move and delete are not bus events; they go to this listener, which stands for the
        // screen.
        factory = new BookmarksItemMenuFactory(globals, activity, new BookmarksItemMenuFactory.BookmarksContextMenuListener() {
            @Override public void onMoveItem(Item item) { posted.add("move " + item.getId()); }
            @Override public void onDeleteItem(Item item) { posted.add("delete " + item.getId()); }
        });
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static Item item(int id) {
        Item item = new Item();
        item.setId(id);
        return item;
    }

    @Test
    public void theCartEntryBuysAGoodOrOffersToShowOrRemoveOneAlreadyInTheBasket() {
        // Good 5 is not in the basket yet, so the entry is the plain buy label and not an action;
        // clicking it posts one basket add.
        ContextMenuItem buy = factory.createCartItem(item(5));
        assertEquals(activity.getString(R.string.menu_buy), buy.getLabel());
        assertFalse(buy.isAction());
        buy.getListener().onItemClick(item(5));

        // After the good is in the basket, a freshly built entry for it shows the in-basket label
        // and red cart icon and becomes an action.
        basket.add(item(5));
        ContextMenuItem inBasket = factory.createCartItem(item(5));
        assertEquals(activity.getString(R.string.in_basket), inBasket.getLabel());
        assertEquals(R.drawable.ic_cart_24_red, inBasket.getIcon());
        assertTrue(inBasket.isAction());
        inBasket.getListener().onItemClick(item(5));
        // The click on an in-basket entry opens a choice dialog: position 1 removes the good from
        // the basket, position 0 shows the basket.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().performItemClick(null, 1, 1);
        // A second click opens a new dialog, so the latest dialog is looked up again before
        // choosing position 0.
        inBasket.getListener().onItemClick(item(5));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);

        // One add, one remove and one show, in the order the clicks were made.
        assertEquals("[basket+ 5 Favorites, basket- 5 Favorites, show basket]", posted.toString());
    }

    @Test
    public void theCompareEntryFollowsTheComparedIdsAndMoveAndDeleteGoToTheScreen() {
        // Id 8 is compared and id 9 is not, so the two entries get opposite labels and actions.
        compared.add(8);
        ContextMenuItem inComparison = factory.createCompareItem(item(8));
        assertEquals(activity.getString(R.string.in_compared_items), inComparison.getLabel());
        assertTrue(inComparison.isAction());
        // Clicking the entry of a compared good posts a comparison remove; clicking the other
        // posts a comparison add.
        inComparison.getListener().onItemClick(item(8));
        ContextMenuItem compare = factory.createCompareItem(item(9));
        assertEquals(activity.getString(R.string.compare), compare.getLabel());
        compare.getListener().onItemClick(item(9));

        // These two clicks reach only the screen listener, and they add their records after the
        // comparison events.
        factory.createMoveItem(item(9)).getListener().onItemClick(item(9));
        factory.createDeleteItem(item(8)).getListener().onItemClick(item(8));
        assertEquals("[compare- 8, compare+ 9, move 9, delete 8]", posted.toString());
    }
}
