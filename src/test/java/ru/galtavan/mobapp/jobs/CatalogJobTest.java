/*
 * Runs two catalog scenarios under Robolectric from the app's start. One pages a level 3 list and
 * adds a good to the basket, comparison and bookmarks, then walks the discount catalog. The other
 * sorts, filters and checks that the sort is saved when the activity goes away. The helpers read
 * the fragment in content_frame, find rows by a predicate over the adapter's model objects, and
 * collect the Item rows of the level 3 list. itemList yields null unless level 3 is on top, so
 * items stays empty and waits keep going during navigation. The openLevel3 helpers chain the
 * drawer's root list, level 2 and level 3.
 */
package ru.galtavan.mobapp.jobs;

import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.RootCatalogFragment;
import ru.galtavan.mobapp.UApplication;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.CatalogLevel2Fragment;
import ru.galtavan.mobapp.fragment.CatalogSortFragment;
import ru.galtavan.mobapp.fragment.MainFragment;
import ru.galtavan.mobapp.fragment.bookmarks.ListMoveFragment;
import ru.galtavan.mobapp.fragment.catalog.discount.DiscountLevel1Fragment;
import ru.galtavan.mobapp.fragment.catalog.discount.DiscountLevel2Fragment;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.ui.catalog.filter.BrandOptionsFragment;
import ru.galtavan.mobapp.ui.catalog.filter.FilterPreferencesFragment;
import ru.galtavan.mobapp.ui.catalog.level3.Level3Fragment;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;
import ru.galtavan.mobapp.view.RangeBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalog (levels 1-3, discount catalog) and its filters and sorting, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobTest {

    /**
     * Default timeout in milliseconds for AppHost.pumpUntil waits.
     */
    private static final long WAIT = 20000;

    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static GlobalState globals(MainActivity a) {
        return ((UApplication) a.getApplication()).getGlobalState();
    }

    /** The position of the first list row whose model object matches, or -1. */
    private static int row(AbsListView list, Predicate<Object> which) {
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (which.test(adapter.getItem(i))) return i;
        }
        return -1;
    }

    private static Predicate<Object> named(String name) {
        // Only Category rows match by name; Item rows never do.
        return o -> o instanceof Category && name.equals(((Category) o).getName());
    }

    private static void clickRow(AbsListView list, Predicate<Object> which) {
        int i = row(list, which);
        assertTrue("no such row", i >= 0);
        // Passes a freshly built row view, the position and the adapter's item id, as a real tap
        // on the row would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    private static List<Item> items(AbsListView list) {
        List<Item> items = new ArrayList<>();
        // Keeps only Item rows, leaving out the sub-category and "load more" rows. Returns empty
        // for a null list or adapter.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Item) items.add((Item) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static AbsListView itemList(MainActivity a) {
        // Returns null unless Level3Fragment is on top, so item_list is never read from another
        // screen.
        return top(a) instanceof Level3Fragment ? (AbsListView) a.findViewById(R.id.item_list) : null;
    }

    /** Opens the catalog drawer from the action bar and goes to level 2 of a main category, then to level 3 of a group. */
    private static MainActivity openLevel3(String main, String group) {
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        // Waits for the main screen before the drawer menu item is clicked.
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof MainFragment, WAIT));
        return openLevel3(a, main, group);
    }

    private static MainActivity openLevel3(MainActivity a, String main, String group) {
        assertTrue(shadowOf(a).clickMenuItem(R.id.catalog_drawer));
        // The root list loads asynchronously, so the wait also requires the main category's row to
        // be there.
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof RootCatalogFragment
                && row((AbsListView) top(a).getView(), named(main)) >= 0, WAIT));
        clickRow((AbsListView) top(a).getView(), named(main));
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof CatalogLevel2Fragment
                && row(a.findViewById(R.id.subcategories_list), named(group)) >= 0, WAIT));
        // Leaves level 3 opening. Callers wait for its rows themselves.
        clickRow(a.findViewById(R.id.subcategories_list), named(group));
        return a;
    }

    /** The row of the filter screen that shows this title. */
    private static View filterRow(MainActivity a, String title) {
        // Builds each filter row afresh and matches it by visible text. Throws AssertionError when
        // no row shows the title.
        AbsListView filters = a.findViewById(R.id.filter_list);
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            View row = filters.getAdapter().getView(i, null, filters);
            if (row != null && AppHost.visibleTexts(row).contains(title)) return row;
        }
        throw new AssertionError("no filter " + title);
    }

    /** Moves the pins of a range on the filter screen and lets go of the bar. */
    private static void drag(MainActivity a, String filter, int from, int to) {
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof FilterPreferencesFragment
                && a.findViewById(R.id.filter_list).getVisibility() == View.VISIBLE, WAIT));
        RangeBar bar = filterRow(a, filter).findViewById(R.id.rangebar);
        // Sets the pins by value, for example 3 and 8 J. The ACTION_UP at (0, 0) then lets go of
        // the bar, as a finished drag would.
        bar.setRangePinsByValue(from, to);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void catalogLevelsPageByTwentyAndRowsAddToBasketBookmarksAndComparison() {
        // a returning user: the app logs in at start with the stored credentials
        SharedPreferencesUtils.setUserCredentials(RuntimeEnvironment.getApplication(), new UserCredentials("demo@shop.example", "demo12345"));
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        GlobalState g = globals(a);
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof MainFragment && g.isUserLoggedIn(), WAIT));
        openLevel3(a, "Инструменты", "Электроинструмент");
        // the group's sub-categories and its first 20 goods, then "load more" brings the other 3
        assertTrue(AppHost.pumpUntil(() -> items(itemList(a)).size() == 20, WAIT));
        AbsListView list = itemList(a);
        assertTrue(row(list, named("Перфораторы")) >= 0);
        // The last adapter row holds the "load more" button.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.more_btn).performClick();
        assertTrue(AppHost.pumpUntil(() -> items(itemList(a)).size() == 23, WAIT));

        // a good of the second page: into the basket and the comparison, then into a bookmark list
        int last = -1;
        // Picks the last row whose name starts with "Перфоратор", which after paging is on the
        // second page.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Item && ((Item) list.getAdapter().getItem(i)).getName().startsWith("Перфоратор")) last = i;
        }
        Item item = (Item) list.getAdapter().getItem(last);
        View row = list.getAdapter().getView(last, null, list);
        // Both buttons are clicked on one freshly built row view; the wait checks the basket and
        // the comparison in the globals.
        row.findViewById(R.id.purchase_layout).performClick();
        row.findViewById(R.id.compare_layout).performClick();
        assertTrue(AppHost.pumpUntil(() -> g.getBasket().contains(item) && g.getComparedItems().contains(item.getId()), WAIT));
        row.findViewById(R.id.bookmark_layout).performClick();
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof ListMoveFragment && ((AbsListView) top(a).getView()).getAdapter().getCount() > 0, WAIT));
        // The predicate matches every row, so the good goes into the first bookmark list.
        clickRow((AbsListView) top(a).getView(), o -> true);
        assertTrue(AppHost.pumpUntil(() -> g.getBookmarks().contains(item) && top(a) instanceof Level3Fragment, WAIT));

        // the drawer's discount entry: discount level 1, level 2, then the sale goods with their reason
        a.onBackPressed();
        assertTrue(shadowOf(a).clickMenuItem(R.id.catalog_drawer));
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof RootCatalogFragment
                && row((AbsListView) top(a).getView(), o -> o instanceof Category && ((Category) o).isDiscount()) >= 0, WAIT));
        clickRow((AbsListView) top(a).getView(), o -> o instanceof Category && ((Category) o).isDiscount());
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof DiscountLevel1Fragment
                && row(a.findViewById(R.id.discount_list), named("Инструменты")) >= 0, WAIT));
        clickRow(a.findViewById(R.id.discount_list), named("Инструменты"));
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof DiscountLevel2Fragment
                && row(a.findViewById(R.id.subcategories_list), named("Шуруповёрты")) >= 0, WAIT));
        AbsListView subs = a.findViewById(R.id.subcategories_list);
        View sub = subs.getAdapter().getView(row(subs, named("Шуруповёрты")), null, subs);
        // The counter of "Шуруповёрты" is the number of sale goods it opens, and the wait below
        // expects exactly that one.
        assertEquals("1", ((TextView) sub.findViewById(R.id.category_count)).getText().toString());   // the sale goods it opens
        clickRow(subs, named("Шуруповёрты"));
        assertTrue(AppHost.pumpUntil(() -> items(itemList(a)).size() == 1, WAIT));
        AbsListView sale = itemList(a);
        View saleRow = sale.getAdapter().getView(row(sale, o -> o instanceof Item), null, sale);
        // Sale goods show their reason text.
        assertEquals(View.VISIBLE, saleRow.findViewById(R.id.reason_txt).getVisibility());
        assertEquals("Витринный образец", ((TextView) saleRow.findViewById(R.id.reason_txt)).getText().toString());
    }

    @Test
    public void filtersAndSortingChangeTheListFromTheBackend() {
        MainActivity a = openLevel3("Инструменты", "Электроинструмент");
        assertTrue(AppHost.pumpUntil(() -> row(itemList(a), named("Перфораторы")) >= 0, WAIT));
        clickRow(itemList(a), named("Перфораторы"));
        // The "Перфораторы" sub-category has 16 goods.
        assertTrue(AppHost.pumpUntil(() -> items(itemList(a)).size() == 16, WAIT));

        // sorting: price ascending
        assertTrue(shadowOf(a).clickMenuItem(R.id.view_catalog_sort));
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof CatalogSortFragment, WAIT));
        ((RadioButton) a.findViewById(R.id.layout_sort_by_price_asc)).performClick();
        a.onBackPressed();
        assertTrue(AppHost.pumpUntil(() -> items(itemList(a)).size() == 16
                && items(itemList(a)).get(0).getPrice() == 4990, WAIT));

        // filters: one brand, then an impact energy range
        assertTrue(shadowOf(a).clickMenuItem(R.id.view_button_filter));
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof FilterPreferencesFragment
                && row(a.findViewById(R.id.filter_list), o -> true) >= 0, WAIT));
        filterRow(a, a.getString(R.string.a_catalog_filter_brands)).performClick();
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof BrandOptionsFragment
                && ((RecyclerView) top(a).getView()).getChildCount() == 2, WAIT));
        RecyclerView brands = (RecyclerView) top(a).getView();
        for (int i = 0; i < brands.getChildCount(); i++) {
            if (AppHost.visibleTexts(brands.getChildAt(i)).contains("Гранит")) brands.getChildAt(i).performClick();
        }
        a.onBackPressed();
        drag(a, "Энергия удара", 3, 8);
        // The price range keeps 4990 to 20000.
        drag(a, a.getString(R.string.price), 4990, 20000);
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.filter_list).getVisibility() == View.VISIBLE, WAIT));
        a.onBackPressed();
        // the brand's goods of 3 to 8 J up to 20000, still by price, and the count beside the category
        assertTrue(AppHost.pumpUntil(() -> items(itemList(a)).size() == 3, WAIT));
        List<Item> found = items(itemList(a));
        for (int i = 0; i < found.size(); i++) {
            assertEquals("Гранит", found.get(i).getBrandName());
            // Each good has the chosen brand, and each price is no lower than the one before, so
            // the sort survived the filters.
            if (i > 0) assertTrue(found.get(i - 1).getPrice() <= found.get(i).getPrice());
        }
        // The category spinner's selected category reports the filtered count.
        assertEquals(3, ((Category) ((Spinner) a.findViewById(R.id.category_spinner)).getSelectedItem()).getGoodsCount());

        // leaving the app keeps the order for its next start, under sort_key
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // Pause, stop and destroy are run in order, as leaving the app would. Afterwards the
        // chosen sort must be stored as BY_PRICE_ASC.
        host.callActivityOnPause(a);
        host.callActivityOnStop(a);
        host.callActivityOnDestroy(a);
        assertEquals("BY_PRICE_ASC", SharedPreferencesUtils.getSort(a));
    }
}
