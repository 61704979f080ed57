/*
 * Shows one page-by-page list of catalog items and subcategories inside a Level3Fragment, and
 * talks to that parent mostly through EventBus. Clicks, spinner picks, "load more", filter and
 * sort requests go out as events, and loaded pages come back through the onDataReceive overrides,
 * which append to the lists the adapter was built with. The adapter is made in onCreate, before
 * onCreateView needs it for the list view. The parent-category spinner is set up lazily on the
 * first data received, and again on later view rebuilds once that flag is set.
 */
package ru.galtavan.mobapp.ui.catalog.level3;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.fragment.UBasketSummaryContainer;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.DiscountInfoMap;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.ui.catalog.Level3Adapter;
import ru.galtavan.mobapp.ui.catalog.filter.InnerLevel3Fragment;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.ListView;
import ru.galtavan.mobapp.view.UListViewAdapter;
import ru.galtavan.mobapp.view.catalog.Level3CategorySpinner;
import ru.galtavan.mobapp.view.menu.CatalogLevel3MenuHelper;
import ru.galtavan.mobapp.view.menu.MenuHelper;

public class ItemListFragment extends InnerLevel3Fragment implements UBasketSummaryContainer{
    /**
     * Item and subcategory lists handed to the adapter builder; they are only cleared and refilled
     * in place, never reassigned.
     */
    private List<Item> mItems = new ArrayList<>();
    private List<Category> mSubCategories = new ArrayList<>();
    /**
     * Filled through putAll rather than replaced, so the instance given to the adapter builder
     * stays the one that receives new entries.
     */
    private DiscountInfoMap mDiscountInfoMap=new DiscountInfoMap();
    private Level3Adapter mAdapter;
    private View mBlankFooter;
    private ListView mListView;
    private Level3CategorySpinner mCategorySpinner;
    private boolean mSpinnerInitialized=false;
    private FilterPreferences mFilterPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.f_catalog_level3, container, false);
        initListView(result);
        // Inflated against the list for its layout params but not attached;
        // setAdditionalBottomPadding attaches it later.
        mBlankFooter = inflater.inflate(R.layout.v_blank_footer, mListView, false);
        // A view made again (back from the filters or the sorting) gets the spinner of the data
        // already shown.
        if (mSpinnerInitialized) {
            initParentCategorySpinner(result);
            // A spinner with a single entry offers no choice, so it is hidden.
            if (mCategorySpinner.getCount() == 1) mCategorySpinner.setVisibility(View.GONE);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be set before the menu helpers are asked for, since getMenuHelpers reads it.
        mFilterPreferences = ((MainActivity)getActivity()).makeFilterPreferences(getTag());
        setFragmentTag("MainCatalog");
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so initListView finds mAdapter already built.
        initAdapter();
    }

    private void requestNextPage() {
        EventBus.getDefault().post(new Level3Fragment.Events.NextPageRequestedEvent());
    }

    private void initListView(View view){

        if(!getLevel3Fragment().isDataLoaded()){
            mAdapter.setLoading(true);
        }

        mListView = (ListView) view.findViewById(R.id.item_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            Object res = parent.getAdapter().getItem(position);
            if (res instanceof Item) {
                Item item = (Item) res;
                // шаг назад от позиции к правильному порядковому номеру
                item.setPosition(position - mSubCategories.size() + 1);
                // если подкатегорий нет или одна, то нет прока по блочкам список покупок
                boolean generateBlockEvent = (mSubCategories.size() != 0 && mSubCategories.size() != 1);
                EventBus.getDefault().post(new MiscEvents.ItemClickEvent(item, generateBlockEvent));

                // The analytics list name follows the parent's catalog: discount or main.
                String listName = (getParentFragment() instanceof Level3Fragment && ((Level3Fragment)getParentFragment()).getCatalogIdentifier().isDiscount()) ? "DiscountCatalog": "MainCatalog";
                Utils.tagEvent(getActivity(), Events.ProductEventMap.open(item, listName));
            }else if (res instanceof Category) {
                List<Category> pathClick ;
                // Without earlier category info, the click event carries an empty path instead of
                // null.
                if(getLevel3Fragment().getLastCategoryInfo()==null){
                    pathClick = new ArrayList<>();
                }else{
                    pathClick = getLevel3Fragment().getLastCategoryInfo().getSubcategories();
                }
                EventBus.getDefault().post(new MiscEvents.CatalogClickEvent((Category) res, pathClick));
            }
        });
    }

    private void initParentCategorySpinner(View view){
        mCategorySpinner = (Level3CategorySpinner) view.findViewById(R.id.category_spinner);
        mCategorySpinner.init(getCurrentCatalogIdentifier(), getParentCategories(), new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner entries are Category objects, so the cast holds for every position.
                onParentCategorySelected((Category) parent.getAdapter().getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mCategorySpinner.setEnabled(getLevel3Fragment().isSpinnerEnabled());
    }

    private void onParentCategorySelected(Category category){
        mItems.clear();
        // The old items are dropped and the loading state shown before the event goes out, so the
        // list does not show the previous category while the new one loads.
        mAdapter.setLoading(true);
        mAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new Level3Fragment.Events.ParentCategorySelectedEvent(category.getId(), category.isDiscount()));
    }

    private void initAdapter(){
        mAdapter = makeAdapter();
        mAdapter.setOnLoadMoreListener(new UListViewAdapter.OnLoadMoreClickListener() {
            @Override
            public void onLoadMoreClick() {
                requestNextPage();
            }
        });
    }

    @Override
    public int getMenuResourceId(){
        Log.d("getMenuResourceId","catalog_lvl3_menu");
        return R.menu.catalog_lvl3_menu;
    }

    @Override
    public List<MenuHelper> getMenuHelpers() {
        List<MenuHelper> helpers = new ArrayList<>();
        // The menu helper gets true when any filter preference is set.
        helpers.add(new CatalogLevel3MenuHelper(!mFilterPreferences.isEmpty()));
        return helpers;
    }


    @Override
    public String getTitle() {
        return getString(getLevel3Fragment().getCatalogIdentifier().isDiscount() ? R.string.galtavan_discount :R.string.catalog);
    }

    private CatalogIdentifier getCurrentCatalogIdentifier() {
        return getLevel3Fragment().getCatalogIdentifier();
    }

    private List<Category> getParentCategories() {
        return getLevel3Fragment().getParentCategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.view_button_filter:
                EventBus.getDefault().post(new Level3Fragment.Events.FilterRequestEvent());
                return true;
            case R.id.view_catalog_sort:
                EventBus.getDefault().post(new Level3Fragment.Events.SortingRequestEvent());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Level3Adapter makeAdapter() {
        // The builder gets the live mItems and mSubCategories lists; the discount map is attached
        // only for a discount catalog, and with no identifier the builder keeps its own defaults.
        final Level3Adapter.Builder adapterBuilder = new Level3Adapter.Builder(getActivity(), getGlobals(), mItems, mSubCategories, getImageLoader());
        if(getCurrentCatalogIdentifier()!=null){
            adapterBuilder.setIsDiscount(getCurrentCatalogIdentifier().isDiscount());
            if(getCurrentCatalogIdentifier().isDiscount()){
                adapterBuilder.setDiscountInfoMap(mDiscountInfoMap);
            }
        }
        return adapterBuilder.build();
    }

    @Override
    protected void onDataReceive(CategoryInfo received) {
        super.onDataReceive(received);
        // Each page clears the loading state and takes the "has more" flag from the parent before
        // new rows are added.
        mAdapter.setLoading(false);
        mAdapter.setHasMore(getLevel3Fragment().hasMore());
        updateSubCategories(received);

        // New items are numbered after those already held; example: with 20 items shown, a page of
        // 20 gets positions 20 to 39.
        int posOffset = mItems.size();

        for (int i = 0; i < received.getItems().size(); i++) {
            Item item = received.getItems().get(i);
            // если в список уже добавлены товары, то позиция в списке больше 1.
            // Это и есть сохраненная позиция для начала с следующего
            item.setPosition(posOffset+i);
            mItems.add(item);
        }

        // The spinner needs the parent's categories, so it is first built here on data arrival,
        // not in onCreateView.
        if(!mSpinnerInitialized){
            initParentCategorySpinner(getView());
            mSpinnerInitialized = true;
        }

        if(mCategorySpinner.getSelectedItem()!=null){
            // The selected spinner entry shows the goods count of the latest response.
            mCategorySpinner.getSelectedItem().setGoodsCount(received.getGoodsCount());
        }

        // Adapters are notified only while a view exists.
        if(getView()!=null){
            mCategorySpinner.getAdapter().notifyDataSetChanged();
            initView();
        }

        if(mCategorySpinner.getCount()==1){
            mCategorySpinner.setVisibility(View.GONE);
        }

        // Only pages after the first are logged as "load more".
        if (getParentFragment() instanceof Level3Fragment && ((Level3Fragment) getParentFragment()).getPage() != 1) {
            Utils.tagEvent(getGlobals().getMainActivity(), Events.ProductEventMap.loadMore(received.getItems()));
        }
    }

    private void updateSubCategories(CategoryInfo received){
        // A null subcategory list keeps the previous subcategories; a non-null one replaces them.
        if(received.getSubcategories()!=null){
            mSubCategories.clear();
            for(Category category : received.getSubcategories()){
                // Subcategories with no goods are skipped.
                if(category.getGoodsCount()>0){
                    mSubCategories.add(category);
                }
            }

            // When the category has discount goods, a synthetic discount category is appended
            // after the real subcategories.
            if (received.getCategory().getDiscountGoodsCount() > 0) {
                mSubCategories.add(Category.DiscountFactory.newInstance(received.getCategory().getDiscountCategoryId(), received.getCategory().getDiscountGoodsCount(), getString(R.string.galtavan_discount)));
            }
        }
    }

    @Override
    protected void onDataReceive(CategoryInfo received, DiscountInfoMap discountMap) {
        super.onDataReceive(received, discountMap);
        mDiscountInfoMap.putAll(discountMap);
        onDataReceive(received);
    }

    /**
     * Named for EventBus's main-thread delivery; items are cleared only while the parent is a
     * Level3Fragment that reports itself active.
     */
    public void onEventMainThread(Level3Fragment.Events.FirstPageRequestedEvent event){
        if(getParentFragment() instanceof Level3Fragment && ((Level3Fragment)getParentFragment()).isActive()){
            mItems.clear();
        }
    }

    private void initView(){
        // Refreshes the rows from the shared lists.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAdditionalBottomPadding(){
        // The footer is added only while the list holds at most one footer; it carries no data and
        // is not selectable.
        if(mListView.getFooterViewsCount()<=1){
            mListView.addFooterView(mBlankFooter, null, false);
        }
    }

    @Override
    public void removeAdditionalBottomPadding(){
        // Takes away the blank footer added by setAdditionalBottomPadding.
        mListView.removeFooterView(mBlankFooter);
    }

    public void reloadMoreDataWhenNotLoaded(){
        // Passes the retry on to the adapter.
        mAdapter.reloadMoreDataWhenNotLoaded();
    }

    @Override
    public void onNetworkChangeAvailable(boolean isAvailable) {
        // Clears the parent's in-progress flag first, so the retry that follows is not blocked by
        // a load stuck from before the change; this runs whatever isAvailable says.
        if(getParentFragment() instanceof Level3Fragment){
            ((Level3Fragment) getParentFragment()).setIsLoadInProgress(false);
        }
        reloadMoreDataWhenNotLoaded();
    }
}
