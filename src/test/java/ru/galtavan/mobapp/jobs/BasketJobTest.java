/*
 * Walks one basket through anonymous adding, login merging and shop checkout under Robolectric. At
 * each step it checks three copies of the basket: the in-memory basket in the activity's globals,
 * the device table read through LocalBasketStorage, and the account's basket as another client
 * reads it through AppHost.asDemoUserElsewhere. Every UI action is followed by AppHost.pumpUntil,
 * which runs the app until a condition holds or the timeout in milliseconds passes, because basket
 * changes reach models and views asynchronously. The helpers find rows by the item id of the
 * adapter's model object and find dialog buttons by their text. Stored rows and merge-view entries
 * are rendered as "idxamount" strings, so a whole state is compared in one assertEquals.
 */
package ru.galtavan.mobapp.jobs;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UDatabase;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.basket.LocalBasketStorage;
import ru.galtavan.mobapp.bl.ShopLocation;
import ru.galtavan.mobapp.fragment.basketlist.BasketListFragment;
import ru.galtavan.mobapp.fragment.basketlist.mode.edit.EditModeBasketListAdapter;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.fragment.order.shop.OrderAvailabilityListFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.util.PriceFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The basket from the program's start: kettles (2101 at 2 490, 2103 at 1 490) put in from the
 * catalog list and the card while anonymous, kept on the device; after the login the account's
 * goods (2101 x2, 2104) are merged and the merge view shows the three kinds of rows; the user's
 * changes go to the account; checkout with pickup in Khimki (shop 4, where 2101 is out of stock)
 * turns the basket into edit mode and the missing row is moved to the bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class BasketJobTest {

    @Test
    public void basketOnTheDeviceThenMergedIntoTheAccountThenEditedForAShop() throws Exception {
        // Seeds the account's basket from another client before the app starts: 2101 x2 and 2104
        // x1. These account rows are what the login later merges with the device's rows.
        AppHost.asDemoUserElsewhere("POST", "basket/add", "{\"rows\":[{\"itemId\":2101,\"amount\":2},{\"itemId\":2104,\"amount\":1}]}");

        // Opens category 210 through a deep link; 60000 is the launch timeout in milliseconds.
        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://category?id=210"), MainActivity.class, 60000);
        // A shown purchase button means the catalog rows are laid out. childOf can only return
        // rows that are visible children of the list.
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.purchase_layout) != null && a.findViewById(R.id.purchase_layout).isShown(), 30000));
        ListView list = a.findViewById(R.id.item_list);
        // Adds one 2101 from its catalog row; the next wait checks that the basket's amount
        // reaches 1.
        childOf(list, 2101).findViewById(R.id.purchase_layout).performClick();
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getBasket().getAmountByItemId(2101) == 1, 10000));
        // Clicking the 2103 row opens its card (ItemFragment); the card's order_container then
        // adds the good.
        int card = positionOf(list.getAdapter(), 2103);
        list.performItemClick(null, card, list.getAdapter().getItemId(card));
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentTopFragment() instanceof ItemFragment && a.findViewById(R.id.order_container).isShown(), 20000));
        a.findViewById(R.id.order_container).performClick();
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getBasket().getAmountByItemId(2103) == 1, 10000));

        // Drawer row 4 leads to the basket list, as the following wait checks.
        AppHost.openDrawerRow(a, 4);
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof BasketListFragment, 10000));
        // Two goods: 2490 + 1490 = 3980.
        assertSummary(a, "2 товара", 3980);
        ListView basket = a.findViewById(R.id.basket_list);
        // Sets the amount of 2103 to 2 through the amount dialog. The total becomes 2490 + 2 ×
        // 1490 = 5470, and the amount text counts units, so it reads 3.
        chooseAmount(a, childOf(basket, 2103).findViewById(R.id.input_item_count), 2);
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getBasket().getAmountByItemId(2103) == 2, 10000));
        assertSummary(a, "3 товара", 5470);
        // Before login, the basket is stored on the device as (item id, amount) rows, in the order
        // asserted here.
        assertEquals("[2103x2, 2101x1]", rows(new LocalBasketStorage(new UDatabase(a)).selectAll()));

        AppHost.openDrawerRow(a, 16);
        AppHost.logInByEmail(a, "demo@shop.example", "demo12345");
        // After login the device table is empty, so the device rows are no longer kept locally.
        assertEquals("[]", rows(new LocalBasketStorage(new UDatabase(a)).selectAll()));
        AppHost.openDrawerRow(a, 4);
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof BasketListFragment, 10000));
        // The first basket view after login is in MERGE mode.
        assertEquals(BasketListFragment.Mode.MERGE, ((BasketListFragment) a.getCurrentFragment()).getMode());
        basket = a.findViewById(R.id.basket_list);
        // The merge view shows a header label, then three labelled sections. 2103x2 was only on
        // the device and 2104x1 only in the account. 2101x3 is the sum of 1 from the device and 2
        // from the account.
        assertEquals("[" + a.getString(R.string.your_baskets_have_been_merged) + ", " + a.getString(R.string.saved_basket_items) + ", 2103x2, "
                + a.getString(R.string.combined_basket_items) + ", 2101x3, " + a.getString(R.string.new_basket_items) + ", 2104x1]", entries(a, basket.getAdapter()));
        // In the merge view the row's amount button has the id input_it, not input_item_count.
        chooseAmount(a, childOf(basket, 2101).findViewById(R.id.input_it), 1);
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getBasket().getAmountByItemId(2101) == 1, 10000));
        ListAdapter merged = basket.getAdapter();
        // The 2104 row's view is built from the adapter rather than taken from the laid-out
        // children, so the row needn't be on screen.
        merged.getView(positionOf(merged, 2104), null, basket).findViewById(R.id.input_item_delete).performClick();
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getBasket().getAmountByItemId(2104) == 0, 10000));
        // Edits made after login reach the account: 2101 went from 3 to 1 and 2104 was deleted.
        assertEquals("{\"2101\":1,\"2103\":2}", AppHost.asDemoUserElsewhere("GET", "basket", null));

        a.findViewById(R.id.pay).performClick();
        // A one-element array lets the lambda store the fragment it finds, since a lambda may only
        // capture effectively final locals.
        OrderAvailabilityListFragment[] shops = new OrderAvailabilityListFragment[1];
        // Searches the activity's fragments, including nested child fragments, for the shop list
        // that contains shop 4. A null result keeps pumpUntil waiting.
        assertTrue(AppHost.pumpUntil(() -> (shops[0] = shopListWith(a.getSupportFragmentManager().getFragments(), 4)) != null, 20000));
        ListView shopList = (ListView) shops[0].getView();
        shopList.performItemClick(null, shopPosition(shopList.getAdapter(), 4), 0);
        // "change the order" is enabled once the shop's availability has come
        assertTrue(AppHost.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.order_change) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.order_change).isShown()
                && ShadowDialog.getLatestDialog().findViewById(R.id.order_change).isEnabled(), 20000));
        // Opens order editing from the shop's availability dialog; the basket list should switch
        // to ORDER_EDITING mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.order_change).performClick();
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof BasketListFragment
                && ((BasketListFragment) a.getCurrentFragment()).getMode() == BasketListFragment.Mode.ORDER_EDITING, 10000));
        ListView edit = a.findViewById(R.id.basket_list);
        ListAdapter rows = edit.getAdapter();
        // 2101 is out of stock in shop 4, so its row uses the unavailable view type.
        assertEquals(EditModeBasketListAdapter.VIEW_TYPE_ITEM_UNAVAILABLE, rows.getItemViewType(positionOf(rows, 2101)));
        // Taps the prorogue button on the last row of the edit list; the dialog it opens is then
        // answered with "in bookmarks".
        rows.getView(rows.getCount() - 1, null, edit).findViewById(R.id.prorogue).performClick();
        AlertDialog prorogue = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) prorogue.findViewById(R.id.in_bookmarks)).setChecked(true);
        prorogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moving the row removes 2101 from the basket and makes it the only bookmark.
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getBasket().getAmountByItemId(2101) == 0 && a.getGlobals().getBookmarks().size() == 1, 10000));
        // What remains is 2103 x2: 2 × 1490 = 2980.
        assertSummary(a, "2 товара", 2980);
        assertEquals("{\"2103\":2}", AppHost.asDemoUserElsewhere("GET", "basket", null));
        // The account's bookmark lists now hold 2101.
        assertTrue(AppHost.asDemoUserElsewhere("GET", "bookmarks/lists", null).contains("\"goodsIds\":[2101]"));
    }

    /** The basket summary shows this amount and sum once the basket's change has reached it. */
    private static void assertSummary(MainActivity a, String amount, int price) {
        // The expected text is formatted with the app's own PriceFormatter, so it matches the
        // view's formatting exactly.
        String sum = PriceFormatter.getFormattedPrice(price);
        // The wait's result is ignored on purpose. The two asserts that follow report whichever
        // text still differs, with its actual value.
        AppHost.pumpUntil(() -> amount.equals(text(a, R.id.total_amount)) && sum.equals(text(a, R.id.total_sum)), 10000);
        assertEquals(amount, text(a, R.id.total_amount));
        assertEquals(sum, text(a, R.id.total_sum));
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row's amount button, picks the amount in the dialog and confirms it. */
    private static void chooseAmount(MainActivity a, View amountButton, int amount) {
        amountButton.performClick();
        // Lets the dialog fragment commit, so findFragmentByTag can see it.
        AppHost.pump();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ChangeAmountDialog");
        ((NumberPicker) dialog.getDialog().findViewById(R.id.amount)).setValue(amount);
        // The confirm button is found by its "select" text anywhere in the dialog window's view
        // tree.
        withText(dialog.getDialog().getWindow().getDecorView(), a.getString(R.string.select)).performClick();
    }

    /**
     * Depth-first search that returns the first view whose text equals the given text, or null.
     * contentEquals compares any CharSequence, including spanned text.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The item id of a catalog or basket row, or 0. */
    private static int idOf(Object row) {
        if (row instanceof Item) return ((Item) row).getId();
        if (row instanceof BasketRow) return ((BasketRow) row).getItem().getId();
        return 0;
    }

    /**
     * Returns the adapter position of the first row with this item id. It throws AssertionError
     * when there is none, which fails the test at once.
     */
    private static int positionOf(ListAdapter adapter, int itemId) {
        for (int i = 0; i < adapter.getCount(); i++) if (idOf(adapter.getItem(i)) == itemId) return i;
        throw new AssertionError("no row of " + itemId);
    }

    private static View childOf(ListView list, int itemId) {
        // Converts an adapter position to a child index by subtracting the first visible position.
        // For example, row 5 with first visible 3 is child 2. ListView.getChildAt returns null for
        // a row off screen.
        return list.getChildAt(positionOf(list.getAdapter(), itemId) - list.getFirstVisiblePosition());
    }

    /** The merge view's rows: label texts and items with amounts. */
    private static String entries(MainActivity a, ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            // Integer rows are string resource ids of labels. Every other row must be a BasketRow,
            // since it is cast to read its amount.
            out.add(row instanceof Integer ? a.getString((Integer) row) : idOf(row) + "x" + ((BasketRow) row).getAmount());
        }
        return out.toString();
    }

    private static String rows(List<Pair<Integer, Integer>> stored) {
        List<String> out = new ArrayList<>();
        // Each stored pair is written as "firstxsecond", that is item id x amount, as the basket
        // asserts show.
        for (Pair<Integer, Integer> row : stored) out.add(row.first + "x" + row.second);
        return out.toString();
    }

    /**
     * Depth-first over fragments and their child fragments. A shop list whose adapter lacks the
     * shop throws AssertionError inside shopPosition, and the search moves on. Child fragment
     * managers are only read for added fragments. Returns null when nothing matches.
     */
    private static OrderAvailabilityListFragment shopListWith(List<Fragment> fragments, int shopId) {
        for (Fragment f : fragments) {
            if (f instanceof OrderAvailabilityListFragment && f.getView() != null) {
                try {
                    shopPosition(((ListView) f.getView()).getAdapter(), shopId);
                    return (OrderAvailabilityListFragment) f;
                } catch (AssertionError notHere) {
                    // another city's tab
                }
            }
            OrderAvailabilityListFragment found = f.isAdded() ? shopListWith(f.getChildFragmentManager().getFragments(), shopId) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Only ShopLocation rows are compared; other rows, such as headers, are skipped. Throws
     * AssertionError when the shop is absent.
     */
    private static int shopPosition(ListAdapter adapter, int shopId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ShopLocation && ((ShopLocation) adapter.getItem(i)).getShop().getId() == shopId) return i;
        }
        throw new AssertionError("no shop " + shopId);
    }
}
