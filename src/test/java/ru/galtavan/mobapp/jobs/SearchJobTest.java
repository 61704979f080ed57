package ru.galtavan.mobapp.jobs;

import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.CatalogSortFragment;
import ru.galtavan.mobapp.fragment.MainFragment;
import ru.galtavan.mobapp.fragment.SearchResultsFragment;
import ru.galtavan.mobapp.fragment.search.SearchFragment;
import ru.galtavan.mobapp.fragment.search.SearchParentFragment;
import ru.galtavan.mobapp.fragment.search.discount.SearchDiscountFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.provider.SearchDiscountHelper;
import ru.galtavan.mobapp.provider.SearchHistoryHelper;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.ui.catalog.filter.BrandOptionsFragment;
import ru.galtavan.mobapp.ui.catalog.filter.FilterPreferencesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search with live suggestions, results, the discount search and the history, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    private static final long WAIT = 20000;

    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The search tab of this class inside the search screen on top, or null. */
    private static View tab(MainActivity a, Class<? extends SearchFragment> type) {
        if (!(top(a) instanceof SearchParentFragment)) return null;
        for (Fragment f : top(a).getChildFragmentManager().getFragments()) {
            if (f != null && f.getClass() == type) return f.getView();
        }
        return null;
    }

    /** The texts of each row a recycler view's adapter makes, bound as the list would bind them. */
    private static List<List<String>> rows(View root, int id) {
        List<List<String>> rows = new ArrayList<>();
        RecyclerView list = root == null ? null : root.findViewById(id);
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && ((View) list.getParent()).getVisibility() == View.VISIBLE && i < adapter.getItemCount(); i++) {
            rows.add(AppHost.visibleTexts(holder(list, i).itemView));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder holder(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder;
    }

    private static void clickRow(View root, int id, String text) {
        clickRow((RecyclerView) root.findViewById(id), text);
    }

    private static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = holder(list, i);
            if (AppHost.visibleTexts(h.itemView).contains(text)) {
                h.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<Item> results(MainActivity a) {
        List<Item> items = new ArrayList<>();
        AbsListView list = top(a) instanceof SearchResultsFragment ? a.findViewById(R.id.item_list) : null;
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Item) items.add((Item) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static View firstResultRow(MainActivity a) {
        AbsListView list = a.findViewById(R.id.item_list);
        int i = 0;
        while (!(list.getAdapter().getItem(i) instanceof Item)) i++;
        return list.getAdapter().getView(i, null, list);
    }

    private static EditText field(MainActivity a) {
        return a.findViewById(R.id.query_edit_text);
    }

    /**
     * Whether the tab has shown the history it reads on an io thread when its field is short. A
     * history that comes after the typing drops the suggestions' request, which a user, slower than
     * the io thread, never sees; the test waits for it before typing.
     */
    private static boolean historyShown(MainActivity a, Class<? extends SearchFragment> type) {
        if (!(top(a) instanceof SearchParentFragment)) return false;
        for (Fragment f : top(a).getChildFragmentManager().getFragments()) {
            if (f != null && f.getClass() == type) {
                try {
                    java.lang.reflect.Field state = SearchFragment.class.getDeclaredField("mState");
                    state.setAccessible(true);
                    return "ShowHistory".equals(String.valueOf(state.get(f)));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return false;
    }

    /** The user stops typing: the main looper's clock moves past the suggestions' debounce. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /**
     * Back to the results, which ask for their first page again; the backend answers after the
     * screen has settled (its menu rebuilt), as a remote server answers later than the next frame.
     */
    private static void backToResults(MainActivity a) {
        AppHost.startBackend().whileHeld(() -> {
            a.onBackPressed();
            pause();
        });
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void suggestionsResultsDiscountSearchAndHistory() {
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof MainFragment, WAIT));
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_search));
        assertTrue(AppHost.pumpUntil(() -> field(a) != null
                && historyShown(a, SearchFragment.class) && historyShown(a, SearchDiscountFragment.class), WAIT));

        // live suggestions: the sub-categories and goods that match, after the pause in typing
        field(a).setText("электро");
        pause();
        assertTrue(AppHost.pumpUntil(() -> rows(tab(a, SearchFragment.class), R.id.item_recycler_view).size() > 0
                && rows(tab(a, SearchFragment.class), R.id.category_recycler_view).stream().anyMatch(r -> r.contains("Перфораторы")), WAIT));

        // a category suggestion: its goods only
        clickRow(tab(a, SearchFragment.class), R.id.category_recycler_view, "Перфораторы");
        assertTrue(AppHost.pumpUntil(() -> results(a).size() == 16, WAIT));
        for (Item item : results(a)) assertTrue(item.getName(), item.getName().startsWith("Перфоратор"));

        // back in the search, the query submitted: 30 results a page, "load more" the other 8
        a.onBackPressed();
        assertTrue(AppHost.pumpUntil(() -> field(a) != null && "электро".equals(field(a).getText().toString()), WAIT));
        field(a).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppHost.pumpUntil(() -> results(a).size() == 30, WAIT));
        AbsListView list = a.findViewById(R.id.item_list);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.more_btn).performClick();
        assertTrue(AppHost.pumpUntil(() -> results(a).size() == 38, WAIT));

        // sorted by price, dearest first: the first page again, in that order
        assertTrue(shadowOf(a).clickMenuItem(R.id.view_catalog_sort));
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof CatalogSortFragment, WAIT));
        ((RadioButton) a.findViewById(R.id.layout_sort_by_price_desc)).performClick();
        backToResults(a);
        assertTrue(AppHost.pumpUntil(() -> results(a).size() == 30 && results(a).get(0).getPrice() > results(a).get(29).getPrice(), WAIT));
        for (int i = 1; i < 30; i++) assertTrue(results(a).get(i - 1).getPrice() >= results(a).get(i).getPrice());

        // filtered to one brand: only its goods
        assertTrue(shadowOf(a).clickMenuItem(R.id.view_button_filter));
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof FilterPreferencesFragment
                && a.findViewById(R.id.filter_list).getVisibility() == View.VISIBLE, WAIT));
        AbsListView filters = a.findViewById(R.id.filter_list);
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            View row = filters.getAdapter().getView(i, null, filters);
            if (row != null && AppHost.visibleTexts(row).contains(a.getString(R.string.a_catalog_filter_brands))) row.performClick();
        }
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof BrandOptionsFragment, WAIT));
        clickRow((RecyclerView) top(a).getView(), "Гранит");
        a.onBackPressed();
        assertTrue(AppHost.pumpUntil(() -> top(a) instanceof FilterPreferencesFragment
                && a.findViewById(R.id.filter_list).getVisibility() == View.VISIBLE, WAIT));
        backToResults(a);
        assertTrue(AppHost.pumpUntil(() -> results(a).size() == 8, WAIT));
        for (Item item : results(a)) assertEquals("Гранит", item.getBrandName());
        a.onBackPressed();

        // an empty field shows the history, newest first with its category, and it can be cleared
        assertTrue(AppHost.pumpUntil(() -> field(a) != null, WAIT));
        a.findViewById(R.id.clear).performClick();
        assertTrue(AppHost.pumpUntil(() -> rows(tab(a, SearchFragment.class), R.id.history_recycler_view).size() == 2, WAIT));
        List<List<String>> history = rows(tab(a, SearchFragment.class), R.id.history_recycler_view);
        assertEquals("[электро]", history.get(0).toString());
        assertEquals("[электро, Перфораторы]", history.get(1).toString());
        tab(a, SearchFragment.class).findViewById(R.id.clear_history).performClick();
        assertEquals(View.GONE, tab(a, SearchFragment.class).findViewById(R.id.clear_history).getVisibility());
        assertEquals(0, count(new SearchHistoryHelper(a).getAll()));

        // the discount tab: sale goods only, with the reason of each discount
        assertTrue(AppHost.pumpUntil(() -> historyShown(a, SearchDiscountFragment.class), WAIT));
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        field(a).setText("электро");
        pause();
        assertTrue(AppHost.pumpUntil(() -> rows(tab(a, SearchDiscountFragment.class), R.id.item_recycler_view).size() == 3, WAIT));
        field(a).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppHost.pumpUntil(() -> results(a).size() == 3
                && firstResultRow(a).findViewById(R.id.reason_txt).getVisibility() == View.VISIBLE, WAIT));
        assertFalse("the page came twice", AppHost.pumpUntil(() -> results(a).size() > 3, 1000));
        assertEquals(1, count(new SearchDiscountHelper(a).getAll()));
    }
}
