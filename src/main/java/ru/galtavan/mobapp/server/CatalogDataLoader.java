/*
 * Loads a catalog category's info from a Server and turns the reply into a Filters state for later
 * requests. requestData builds a CategoryParamsContainer from the fixed CatalogIdentifier and
 * optional Filters, then passes it to Server.getCategoryInfo with one shared handler. When that
 * handler gets a CategoryInfo, onDataLoaded stores it and rebuilds mServerFilters. mCategoryInfo
 * is read without a lock, while mServerFilters is guarded by mServerFiltersLock.
 */
package ru.galtavan.mobapp.server;

import java.util.ArrayList;

import ru.galtavan.mobapp.filter.Filters;
import ru.galtavan.mobapp.filter.NumericFilterSelection;
import ru.galtavan.mobapp.fragment.SelectedBrands;
import ru.galtavan.mobapp.fragment.SelectedFilters;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.NumericFilter;

/**
 * Утилита для загрузки параметров, выбранных для категории
 */
public class CatalogDataLoader {
    private final CatalogIdentifier mCI;

    private CategoryInfo mCategoryInfo;
    private Filters mServerFilters;
    private Object mServerFiltersLock = new Object();
    /**
     * onSuccess runs only when the reply succeeded and is a CategoryInfo, so the cast cannot fail;
     * any other reply takes the default StdErrorHandler path.
     */
    private ServerResponseHandler mCategoryInfoLoadListener = new ServerResponseHandler(CategoryInfo.class) {
        @Override
        public void onSuccess(Object data) {
            onDataLoaded((CategoryInfo) data);
        }
    };

    public CatalogDataLoader(CatalogIdentifier ci) {
        mCI = ci;
    }

    public boolean isDataLoaded() {
        return mCategoryInfo != null;
    }

    public CategoryInfo getData() {
        return mCategoryInfo;
    }

    /**
     * ci must be non-null, which the handler guarantees; a null brand or filter list leaves that
     * part of the server state null.
     */
    protected void onDataLoaded(CategoryInfo ci) {
        mCategoryInfo = ci;
        ArrayList<CategoryInfo.Brand> brands = mCategoryInfo.getBrands();
        ArrayList<CategoryInfo.Filter> filters = mCategoryInfo.getFilters();

        // Writes under the same lock that getServerFilters reads under, so a reader gets either
        // the old or the new Filters object.
        synchronized (mServerFiltersLock) {
            // Сбрасываем, если в ответе какая-то ерунда
            if (ci.getCategory() != null) {
                // Формируем состояние для сервера
                ArrayList<NumericFilter> nf = mCategoryInfo.getNumericFilers();
                // The casts narrow the min and max prices to int before they go into Filters.
                mServerFilters = new Filters(mCategoryInfo.getCategory().getId(),
                        (int) mCategoryInfo.getMinPrice(),
                        (int) mCategoryInfo.getMaxPrice(),
                        brands == null ? null : new SelectedBrands(brands),
                        filters == null ? null : new SelectedFilters(filters),
                        nf != null ? NumericFilterSelection.convertList(nf) : null);
            } else {
                // A reply without a category clears the server state, so getServerFilters returns
                // null until a later reply carries one.
                mServerFilters = null;
            }
        }
    }

    /**
     * Asynchronous: the result arrives later through onDataLoaded, and isDataLoaded turns true
     * only after the first successful reply.
     */
    public void requestData(Server s, int sorting, int page, Filters filters) {
        s.getCategoryInfo(makeRequestContainer(sorting, page, filters), mCategoryInfoLoadListener);
    }

    /**
     * Загружает данные для категории, формируя запрос сразу 
     * 
     * @param s
     *            Сервер
     * @param filters
     *            Параметры, которые подставить в фильтр
     */
    public void requestData(Server s, Filters filters) {
        // Same as the four-argument overload with sorting 0 and page 1.
        s.getCategoryInfo(makeRequestContainer(0, 1, filters), mCategoryInfoLoadListener);
    }

    public Filters getServerFilters() {
        synchronized (mServerFiltersLock) {
            return mServerFilters;
        }
    }

    /**
     * Page, sorting and the discount flag are always set; of filters only the non-null parts are
     * copied, so a null filters or a null price keeps the builder's own defaults.
     */
    public Server.CategoryParamsContainer makeRequestContainer(int sorting, int page, Filters filters) {
        Server.CategoryParamsContainer.Builder b = new Server.CategoryParamsContainer.Builder(mCI);
        b.setPage(page);
        b.setSorting(sorting);
        b.setIsDiscount(mCI.isDiscount());

        if (filters != null) {
            if (filters.getMinPrice() != null) {
                b.setMinPrice(filters.getMinPrice());
            }
            if (filters.getMaxPrice() != null) {
                b.setMaxPrice(filters.getMaxPrice());
            }

            SelectedBrands brands = filters.getSelectedBrands();
            if (brands != null) {
                b.setBrands(brands.getSelectedBrands());
            }

            SelectedFilters f = filters.getSelectedFilters();
            if (f != null) {
                b.setFilters(f.getSelectedFiltersWithOptions());
            }

            ArrayList<NumericFilterSelection> nf = filters.getNumericFilters();
            if (nf != null) {
                b.setNumericFilters(nf);
            }
        }

        return b.build();
    }

}
