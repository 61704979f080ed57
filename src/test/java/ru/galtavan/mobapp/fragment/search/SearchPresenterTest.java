/*
 * Checks SearchPresenter's typing debounce and its failure path. A SearchFragment subclass logs
 * what it is told to show, and a Server subclass records each query passed to getSearchObservable.
 * The tests move the main looper's clock with idleFor to act as pauses in typing, so these timings
 * decide which queries reach the server. The first test logs the server in on another thread
 * before searching. The second skips that login, so its search fails.
 */
package ru.galtavan.mobapp.fragment.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.galtavan.mobapp.UApplication;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.start.AppHost;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchPresenterTest {

    /** The server, counting the suggestion searches asked of the backend. */
    static class CountingServer extends Server {
        /**
         * Each query in call order, duplicates included.
         */
        final List<String> asked = new ArrayList<>();

        CountingServer(Context context) {
            super(context);
        }

        @Override
        public Observable<ItemListSearch> getSearchObservable(String query, FilterPreferences.Sorting sorting) {
            asked.add(query);
            return super.getSearchObservable(query, sorting);
        }
    }

    /** The search tab as its presenter drives it: what it was told to show. */
    public static class Tab extends SearchFragment {
        /**
         * Labels in the order they were shown. Each result label carries the result's goodsAmount.
         */
        final List<String> shown = new ArrayList<>();
        /**
         * Set by the test after construction. getPresenter hands the fragment this presenter.
         */
        SearchPresenter presenter;

        @Override
        protected SearchPresenter getPresenter() {
            return presenter;
        }

        @Override
        public void showHistory(Cursor cursor) {
            shown.add("history");
        }

        @Override
        public void showLoading() {
            shown.add("loading");
        }

        @Override
        public void showSearchResult(ItemListSearch result) {
            shown.add("result " + result.goodsAmount);
        }
    }

    /**
     * Advances the main looper's clock by ms and runs whatever becomes due in that time, such as a
     * debounced query.
     */
    private static void typingPause(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void onlyTextOfTwoOrMoreCharactersLeftForTheDebounceIsSearched() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        CountingServer server = new CountingServer(activity);
        // The synchronous login runs on its own thread while pumpUntil keeps the main looper
        // running.
        Future<ParsedResponse> login = Executors.newSingleThreadExecutor().submit(() -> server.doPartnerLoginSync("127.0.0.1"));
        assertTrue(AppHost.pumpUntil(login::isDone, 20000));
        Tab tab = new Tab();
        tab.presenter = new SearchPresenter(activity, ((UApplication) activity.getApplication()).getGlobalState(), server, tab);
        tab.presenter.onCreate();

        // A single character, followed by a pause of 800 ms, brings the history and no server
        // query.
        tab.updateQuery("э");
        typingPause(800);
        assertTrue(AppHost.pumpUntil(() -> tab.shown.contains("history"), 20000));
        assertTrue(server.asked.isEmpty());

        // "эл" waits 500 ms, then "электро" restarts the timer. After 749 ms nothing has been
        // asked. One more ms makes 750, and only "электро" is searched, once.
        tab.updateQuery("эл");
        typingPause(500);
        tab.updateQuery("электро");
        typingPause(749);
        assertTrue(server.asked.isEmpty());
        typingPause(1);
        assertTrue(AppHost.pumpUntil(() -> tab.shown.contains("result 38"), 20000));
        assertEquals("[электро]", server.asked.toString());
    }

    /** A search the server refuses (this client has no partner session) ends the loading state with no results. */
    @Test
    public void aFailedSearchEndsTheLoading() {
        MainActivity activity = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        CountingServer server = new CountingServer(activity);
        Tab tab = new Tab();
        tab.presenter = new SearchPresenter(activity, ((UApplication) activity.getApplication()).getGlobalState(), server, tab);
        tab.presenter.onCreate();

        // With no login, the search due after 750 ms is refused. The tab shows exactly loading and
        // then a result with 0 goods.
        tab.updateQuery("электро");
        typingPause(750);
        assertTrue(AppHost.pumpUntil(() -> tab.shown.contains("result 0"), 20000));
        assertEquals("[loading, result 0]", tab.shown.toString());
    }
}
