/*
 * Checks that CatalogDataLoader sends the chosen brand, option, numeric range, maximum price and
 * sort order to the backend replacement and gets back the matching listing. The backend starts
 * once per class; before each test a fresh Server logs the partner in off the main thread and the
 * loader loads the category unfiltered, which fills the server filters that choose then copies and
 * marks. load sends one filtered request and waits until getData returns a new object.
 */
package ru.galtavan.mobapp.server;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import ru.galtavan.mobapp.filter.Filters;
import ru.galtavan.mobapp.filter.NumericFilterSelection;
import ru.galtavan.mobapp.fragment.SelectedBrands;
import ru.galtavan.mobapp.fragment.SelectedFilters;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CatalogDataLoader's requests to the backend replacement, built from the user's filters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogDataLoaderTest {

    /**
     * The category every request here is built for; the expected item names and the brand count
     * below come from its data on the backend.
     */
    private static final int ROTARY_HAMMERS = 302;
    private Server mServer;
    private CatalogDataLoader mLoader;

    @BeforeClass
    public static void startBackend() {
        AppHost.startBackend();
    }

    /**
     * Like AppHost.pumpUntil, but with a fixed 20 s, 5 ms sleeps and a failing assertion instead
     * of a returned flag, so a missing reply stops the test here.
     */
    private static void pumpUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no reply", condition.getAsBoolean());
    }

    /** Logs the partner in and loads the category once with no filters, as the filter screen does first. */
    @Before
    public void setUp() throws Exception {
        mServer = new Server(RuntimeEnvironment.getApplication());
        // The partner login blocks, so it runs on a single-thread executor while pumpUntil runs
        // the main looper; login.get() then only reads the finished result.
        Future<ParsedResponse> login = Executors.newSingleThreadExecutor().submit(() -> mServer.doPartnerLoginSync("127.0.0.1"));
        pumpUntil(login::isDone);
        assertTrue(login.get().isResultTrue());
        mLoader = new CatalogDataLoader(new CatalogIdentifier.Builder().setCategoryId(ROTARY_HAMMERS).build());
        // choose reads getServerFilters, which this unfiltered load fills, so it must finish
        // before any test chooses.
        mLoader.requestData(mServer, null);
        pumpUntil(mLoader::isDataLoaded);
    }

    private CategoryInfo load(int sorting, Filters filters) {
        CategoryInfo before = mLoader.getData();
        mLoader.requestData(mServer, sorting, 1, filters);
        // The wait compares references: it ends only when getData returns a different object from
        // the one held before the request.
        pumpUntil(() -> mLoader.getData() != before);
        return mLoader.getData();
    }

    /** The category's filters as the loader built them, with the named brand, option and range chosen. */
    private Filters choose(Integer maxPrice, String brand, String option, int from, int to) {
        // Works on copies of the loader's brand and filter selections: the brand whose title
        // matches is marked, then the matching option, then the range from..to is set on the first
        // numeric filter; a title that matches nothing is left unmarked.
        Filters server = mLoader.getServerFilters();
        SelectedBrands brands = new SelectedBrands(server.getSelectedBrands());
        ArrayList<CategoryInfo.Brand> all = brands.getBrands();
        for (int i = 0; i < all.size(); i++) if (all.get(i).getTitle().equals(brand)) brands.getSelectedIndexes().add(i);
        SelectedFilters options = new SelectedFilters(server.getSelectedFilters());
        // Only the first of the category's filters is searched for the option title.
        List<CategoryInfo.Filter.FilterOption> chuck = options.getFilters().get(0).getOptions();
        for (int i = 0; i < chuck.size(); i++) if (chuck.get(i).getTitle().equals(option)) options.getSelectedPositions().get(0).add(i);
        ArrayList<NumericFilterSelection> ranges = new ArrayList<>();
        ranges.add(new NumericFilterSelection(server.getNumericFilters().get(0).getFilter(), from, to));
        // The Filters passed on carry the category id, null in the second place, the maximum
        // price, and the three selections.
        return new Filters(ROTARY_HAMMERS, null, maxPrice, brands, options, ranges);
    }

    @Test
    public void theRequestCarriesTheChosenFiltersAndTheSortOrderComesBackApplied() {
        int byPriceDesc = 2; // the container's order n is FilterPreferences.Sorting.values()[n - 1]

        // Brand Гранит, option SDS-max, range 5..12 and a price of at most 25000 leave three
        // hammers, expected dearest first for sort 2.
        CategoryInfo info = load(byPriceDesc, choose(25000, "Гранит", "SDS-max", 5, 12));

        List<String> names = new ArrayList<>();
        for (Item item : info.getItems()) names.add(item.getName());
        assertEquals("[Перфоратор Гранит ГР-100 SDS-max, Перфоратор Гранит ГР-75 SDS-max, Перфоратор Гранит ГР-50 SDS-max]", names.toString());
        assertEquals(3, info.getGoodsCount());
    }

    /** A choice that nothing matches: an empty category whose filters stay, so the choice can be undone. */
    @Test
    public void aChoiceThatNothingMatchesGivesAnEmptyCategoryWithItsFilters() {
        // A price cap of 1000 with brand Ферро, option SDS-plus and range 1..15 matches nothing;
        // sort 0 is passed as it is.
        CategoryInfo info = load(0, choose(1000, "Ферро", "SDS-plus", 1, 15));

        assertTrue(info.getItems().isEmpty());
        assertEquals(0, info.getGoodsCount());
        // After the empty reply the loader's server filters still name the category and both of
        // its brands, which is what lets the choice be undone.
        assertEquals(ROTARY_HAMMERS, mLoader.getServerFilters().getCategoryId());
        assertEquals(2, mLoader.getServerFilters().getSelectedBrands().getBrands().size());
    }
}
