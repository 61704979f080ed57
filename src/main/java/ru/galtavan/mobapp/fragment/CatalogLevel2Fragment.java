/*
 * Shows second-level catalog categories, loaded by alias when one is given and by numeric id
 * otherwise, and passes clicks to the host's Listener. When the arguments hold a discount category
 * that has goods, it is appended to the list.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;

import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.catalog.BaseLevel2Fragment;
import ru.galtavan.mobapp.fragment.catalog.discount.CatalogLevel2Adapter;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.catalog.BaseLevel2Adapter;

public class CatalogLevel2Fragment extends BaseLevel2Fragment {
    private Listener mListener;
    
    /**
     * Without an alias in the arguments, requestData loads the categories by this id.
     */
    public static CatalogLevel2Fragment newInstance(int categoryId) {
        CatalogLevel2Fragment fragment = new CatalogLevel2Fragment();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public static CatalogLevel2Fragment newInstance(String tag, int categoryId,
            Category discountCategory, String categoryName,
            ArrayList<Category> parentCategoryList) {
        CatalogLevel2Fragment fragment = new CatalogLevel2Fragment();
        Bundle args = new Bundle();
        updateArguments(args, categoryId, discountCategory, categoryName, parentCategoryList);
        fragment.setArguments(tag, args);
        return fragment;
    }

    /**
     * The alias stored here takes priority over any id in requestData.
     */
    public static CatalogLevel2Fragment getInstance(
            String categoryAlias,
            String categoryName,
            ArrayList<Category> categoryList
    ) {
        CatalogLevel2Fragment fragment = new CatalogLevel2Fragment();
        Bundle args = new Bundle();
        args.putString("category_alias", categoryAlias);
        args.putString("category_name", categoryName);
        args.putParcelableArrayList("parent_category_list", categoryList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The tag is set before the cast, so it is set even when the host lacks Listener.
        setFragmentTag("Portal");
        try {
            mListener = (Listener) activity;
            String name = getArguments().getString("category_name");
            Screens.ScreenMap screenMap = new Screens.ScreenMap("Portal", "Portal");
            // A missing name is tagged as an empty string.
            screenMap.put("portalName", name != null ? name : "");
            screenMap.setComplete(true);
            Utils.tagScreen((MainActivity)activity, screenMap);

        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString() + " must implement CatalogLevel2Fragment.Listener");
        } catch (RuntimeRemoteException r) {
        }
    }

    @Override
    protected void onCategoryClick(Category category) {
        // Level-3 fragments are invalidated only when the host is a MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).invalidateLevel3Fragments();
        }
        mListener.onCategoryLevel2Click(category, mCategoryList);
    }

    @Override
    protected void requestData() {
        // The alias is checked first; without it, the id defaults to 0 when it is absent.
        if (getArguments().getString("category_alias") == null) {
            getServer().getSubCategories(
                    getArguments().getInt("category_id", 0),
                    mCatalogLevel2Listener);
        } else {
            getServer().getSubCategories(
                    getArguments().getString("category_alias"),
                    mCatalogLevel2Listener);
        }

    }

    @Override
    protected void updateCategories(CategoryList categoryList) {
        super.updateCategories(categoryList);
        Category discountCategory = getArguments().getParcelable("discount_category");
        // Runs after the parent has filled mCategoryList; a discount category with zero goods is
        // not added.
        if (discountCategory != null && discountCategory.getGoodsCount() > 0) {
            mCategoryList.add(getArguments().getParcelable("discount_category"));
        }
    }

    @Override
    protected BaseLevel2Adapter getAdapter() {
        return new CatalogLevel2Adapter(getActivity(), mCategoryList);
    }


    public interface Listener {
        void onCategoryLevel2Click(Category category, ArrayList<Category> categoryList);
    }

}
