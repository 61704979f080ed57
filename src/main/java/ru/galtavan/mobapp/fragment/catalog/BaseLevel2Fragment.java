/*
 * Base for the catalog's second level: a ListView of subcategories under a CategorySpinner that
 * switches the current category. onCreate takes the adapter from the subclass and the category id
 * from the arguments. onResume and network recovery call updateView, which either shows data
 * already loaded or clears the list and calls requestData. Results arrive in
 * mCatalogLevel2Listener, which appends them, shows them and re-enables the spinner. Choosing the
 * restricted category asks for age confirmation first, and the arguments are rewritten only once a
 * selection is accepted.
 */
package ru.galtavan.mobapp.fragment.catalog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UBasketSummaryContainer;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.fragment.catalog.discount.DiscountLevel1Fragment;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.view.catalog.BaseLevel2Adapter;
import ru.galtavan.mobapp.view.catalog.CategorySpinner;
import ru.galtavan.mobapp.view.menu.MenuHelper;

public abstract class BaseLevel2Fragment extends UDataServiceFragment implements UBasketSummaryContainer {

    protected static final String DISCOUNT_CATEGORY_KEY = "discount_category";

    protected ListView mCategoryListView;
    protected CategorySpinner mCategorySpinner;
    protected View mBlankFooter;

    /**
     * Grows only by appending in updateCategories, so every reload path clears it first.
     */
    protected CategoryList mCategoryList= new CategoryList();
    protected BaseLevel2Adapter mCategoryAdapter;

    /**
     * Reset from the arguments in onCreate and updateCategorySpinner, and set from the spinner
     * choice before a reload.
     */
    int mCategoryId;

    protected AdapterView.OnItemClickListener mOnCategoriesClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Category category = (Category) parent.getAdapter().getItem(position);
            onCategoryClick(category);
        }
    };

    protected ServerResponseHandler mCatalogLevel2Listener = new ServerResponseHandler(CategoryList.class) {
        @Override
        public void onSuccess(Object data) {
            // onDataLoad runs before the refresh so the loaded state is recorded. The spinner,
            // disabled during a category switch, is enabled again here.
            onDataLoad();

            CategoryList categoryList = (CategoryList) data;
            updateCategories(categoryList);
            showContent();
            mCategorySpinner.setEnabled(true);
        }
    };

    /**
     * Appends rather than replaces; it is protected so subclasses can change how a response is
     * merged.
     */
    protected void updateCategories(CategoryList categoryList) {
        mCategoryList.addAll(categoryList);
    }

    protected AdapterView.OnItemSelectedListener mSpinnerSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The 18+ category needs age confirmation before it is opened
            if(((Category) parent.getAdapter().getItem(position)).getId() == 98874){
                showTargetAudienceDialogFromSpiner(parent, view, position, id);
            } else {
                onApproveSelectedCategorySpinner(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Writes the same keys that onCreate and updateCategorySpinner read back. The parent list
     * becomes the spinner's entries.
     */
    protected static void updateArguments(Bundle args, int categoryId, Category discountCategory, String categoryName, ArrayList<Category> parentCategoryList) {
        args.putInt("category_id", categoryId);
        args.putParcelable(DISCOUNT_CATEGORY_KEY, discountCategory);
        args.putString("category_name", categoryName);
        args.putParcelableArrayList("parent_category_list", parentCategoryList);
    }

    @Override
    public List<MenuHelper> getMenuHelpers() {
        return new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logD(getClass().getSimpleName(), "onCreateView");
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.f_catalog_level2, container, false);

        mCategoryListView = (ListView) root.findViewById(R.id.subcategories_list);
        // Inflated against the list for layout params but not attached; setAdditionalBottomPadding
        // adds it.
        mBlankFooter = inflater.inflate(R.layout.v_blank_footer, mCategoryListView, false);
        mCategorySpinner = (CategorySpinner) root.findViewById(R.id.category_spinner);

        mCategoryListView.setDivider(null);
        // mCategoryAdapter is already set because onCreate runs before onCreateView.
        mCategoryListView.setAdapter(mCategoryAdapter);
        mCategoryListView.setOnItemClickListener(mOnCategoriesClickListener);

        // Checked on every view creation, so reopening the restricted category keeps asking until
        // confirmation has been stored.
        showTargetAudienceDialog();
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryAdapter = getAdapter();
        mCategoryId = getArguments().getInt("category_id", 0);
    }

    protected abstract BaseLevel2Adapter getAdapter();

    @Override
    public int getMenuResourceId() {
        return R.menu.catalog_lvl2;
    }

    protected abstract void onCategoryClick(Category category);

    protected void showContent() {
        Log.d(getClass().getSimpleName(), "showContent");
        mCategoryAdapter.setLoading(false);
        // An empty result shows the nothing-found state instead of a blank list.
        mCategoryAdapter.setNothingFound(mCategoryList.size() == 0);
        mCategoryAdapter.notifyDataSetChanged();

        // Marking the view configured makes the next updateView skip rebuilding the spinner and
        // redrawing the content.
        setIsViewConfigured(true);
    }

    protected void showProgress() {
        mCategoryAdapter.setLoading(true);
        mCategoryAdapter.notifyDataSetChanged();

        // Clearing the flag makes the next updateView rebuild the spinner and show the content
        // again.
        setIsViewConfigured(false);
    }

    protected void updateCategorySpinner() {

        ArrayList<Category> parentCategoryList = getArguments().getParcelableArrayList("parent_category_list");
        // The spinner gets its own list instance, separate from the one stored in the arguments.
        ArrayList<Category> temp = new ArrayList<>(parentCategoryList);
        Collections.copy(temp, parentCategoryList);
        // Re-reads the id from the arguments, dropping any spinner choice that was not accepted.
        mCategoryId = getArguments().getInt("category_id", 0);

        mCategorySpinner.init(new CatalogIdentifier(mCategoryId), temp, mSpinnerSelectionListener);
    }

    @Override
    public void setAdditionalBottomPadding() {
        Logger.logD(getClass().getSimpleName(), "setAdditionalBottomPadding");
        // The footer is added as not selectable, so taps on the blank space fire no item click.
        mCategoryListView.addFooterView(mBlankFooter, null, false);
    }

    @Override
    public void removeAdditionalBottomPadding() {
        Log.d(getClass().getSimpleName(), "removeAdditionalBottomPadding");
        mCategoryListView.removeFooterView(mBlankFooter);
    }

    WeakReference<AlertDialog> alert;

    private void showTargetAudienceDialog(){

        // Shown only when the screen opens on the restricted category and GlobalState has no
        // stored confirmation.
        if(mCategoryId == 98874 && !getGlobals().is18OldYear(getContext())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
            dialog.setTitle(R.string.censored_content).setMessage(R.string.is_18)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes_18, (dialogInterface, which) -> {
                        // Storing the confirmation lets later visits skip this dialog.
                        getGlobals().set18YearOld(getContext(), true);
                    })
                    .setNegativeButton(R.string.no_18, (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        // Declining leaves the screen by popping one back-stack entry, but only
                        // while the fragment is resumed.
                        if (isResumed()) {
                            getMainActivity().popBackStack(1);
                        }
                    });
            alert = new WeakReference<>(dialog.create());
            alert.get().show();
        }
    }

    private void showTargetAudienceDialogFromSpiner(AdapterView<?> parent, View view, int position, long id) {
        // Users who already confirmed switch at once; otherwise the switch waits for the positive
        // button.
        if(!getGlobals().is18OldYear(getContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
            builder.setTitle(R.string.censored_content).setMessage(R.string.is_18)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes_18, (dialogInterface, which) -> {
                        getGlobals().set18YearOld(getContext(), true);
                        onApproveSelectedCategorySpinner(parent, view, position, id);
                    })
                    .setNegativeButton(R.string.no_18, (dialogInterface, which) -> {
                        // Declining re-initialises the spinner from the arguments, which still
                        // hold the previous category, so the selection snaps back.
                        updateCategorySpinner();
                        dialogInterface.dismiss();
                    });
            alert = new WeakReference<>(builder.create());
            alert.get().show();
        } else {
            onApproveSelectedCategorySpinner(parent, view, position, id);
        }

    }

    private void onApproveSelectedCategorySpinner(AdapterView<?> parent, View view, int position, long id) {
        final Category category = (Category) parent.getAdapter().getItem(position);
        mCategoryId = category.getId();
        // A discount category opens a separate fragment and leaves this screen's arguments and
        // list untouched.
        if (category.isDiscount) {
            mFragmentHelper.addNewFragment(new DiscountLevel1Fragment());
        } else {
            // The arguments are updated so a later updateView or view rebuild restores this
            // category rather than the old one.
            getArguments().putInt("category_id", category.getId());
            getArguments().putString("category_name", category.getName());
            getArguments().putParcelable(DISCOUNT_CATEGORY_KEY, Category.DiscountFactory.newInstance(category, getString(R.string.discountt)));
            // The list is emptied and shown as loading before the request. The spinner stays
            // disabled until mCatalogLevel2Listener enables it, which blocks a second switch while
            // a request is pending.
            mCategoryAdapter.notifyDataSetInvalidated();
            mCategoryList.clear();
            mCategoryAdapter.setLoading(true);
            mCategoryAdapter.notifyDataSetChanged();
            mCategorySpinner.setEnabled(false);
            requestData();
        }

    }

    protected void updateView() {
        // The spinner is rebuilt only while showContent has not marked the view configured.
        if (!isViewConfigured()) {
            updateCategorySpinner();
        }

        Log.d(getClass().getSimpleName(), "onResume isViewConfigured: " + isViewConfigured());


        // Cached data is reused only when the server's last selected city equals the one this
        // fragment recorded. Example: the list was loaded for city 1 and the city changed to 2; on
        // resume the ids differ, so the list is cleared and requested again.
        if (isDataLoaded() && getServer().getLastSelectedCityId() == getLastSelectedCityId()) {
            if (!isViewConfigured()) {
                showContent();
            }
        } else {
            Log.d(getClass().getSimpleName(), "getServer().getLastSelectedCityId(): " + getServer().getLastSelectedCityId() + " getLastSelectedCityId(): " + getLastSelectedCityId());
            mCategoryList.clear();
            showProgress();
            requestData();
        }
    }

    @Override
    public void onNetworkChangeAvailable(boolean isAnyNetworkAvailable) {
        // Only regaining a network triggers a refresh; losing it leaves the current list on
        // screen.
        if (isAnyNetworkAvailable) {
            updateView();
        }
    }
}
