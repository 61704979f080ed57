/*
 * Shows the subcategories of one discount category and reports a tapped subcategory to the host
 * activity through Listener. newInstance stores the category id, name and parent list as
 * arguments. onCreate requests breadcrumbs for that id, and requestData, driven by the base class,
 * loads the subcategories into mCatalogLevel2Listener. updateCategories marks every loaded
 * category as a discount and copies its id into its discount id. onAttach requires the activity to
 * implement Listener.
 */
package ru.galtavan.mobapp.fragment.catalog.discount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.catalog.BaseLevel2Fragment;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.model.ItemBreadcrumbsList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.view.catalog.BaseLevel2Adapter;
import ru.galtavan.mobapp.view.catalog.discount.DiscountLevel2Adapter;

public class DiscountLevel2Fragment extends BaseLevel2Fragment {

    public static interface Listener {
        public void onDiscountLevel2Click(Category category, ArrayList<Category> parentCategories);
    }

    private String mPortalName = null;
    private String mCategoryName = null;	// specific category name
    private String mCategoryGroupName = null;	// specific category group name
    private Listener mListener;


    /**
     * The portal name comes from the first breadcrumb, the group name from the second and the
     * category name from the last. With exactly two entries, the group and the category get the
     * same name. With fewer than two, all three fields stay null.
     */
    private final ServerResponseHandler mBreadcrumbsListener = new ServerResponseHandler(ItemBreadcrumbsList.class) {
        @Override
        public void onSuccess(Object data) {
            ItemBreadcrumbsList breadcrumbs = (ItemBreadcrumbsList) data;
            if (breadcrumbs.size() > 1) {
                int lastIndex = breadcrumbs.size() - 1;
                mPortalName = breadcrumbs.get(0).getName();
                mCategoryGroupName = breadcrumbs.get(1).getName();
                mCategoryName = breadcrumbs.get(lastIndex).getName();
            }
        }
    };

    public static DiscountLevel2Fragment newInstance(String parentName,
        int categoryId, String categoryName, ArrayList<Category> parentCategoryList) {
        DiscountLevel2Fragment f = new DiscountLevel2Fragment();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        args.putString("category_name", categoryName);
        args.putParcelableArrayList("parent_category_list", parentCategoryList);
        // The keys set here are read back in onCreate and requestData.
        f.setArguments(parentName, args);
        return f;
    }

    @Override
    protected BaseLevel2Adapter getAdapter() {
        return new DiscountLevel2Adapter(getActivity(), mCategoryList);
    }

    @Override
	protected void updateCategories(CategoryList list) {
    	super.updateCategories(list);
        // Runs after the base update. isDiscount is the flag CatalogLevel2Adapter uses to choose
        // its purple discount row type.
        for (Category cat : list) {
        	cat.isDiscount = true;
        	cat.setDiscountCategoryId(cat.getId());
        }
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent once per creation, independently of the subcategory request; the name fields stay
        // null until it succeeds.
        getServer().getBreadcrumbs(getArguments().getInt("category_id"), mBreadcrumbsListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setFragmentTag("DiscountCatalog");
        try {
            // Fails at attach time with a clear message, since onCategoryClick calls mListener
            // without a null check.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DiscountLevel2Fragment.Listener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    protected void requestData() {
    	// Nothing is requested when a category_alias argument exists; newInstance never sets that
    	// key. A missing id falls back to 0.
    	if (getArguments().getString("category_alias") == null) {
            getServer().getDiscountLevel2Categories(getArguments().getInt("category_id", 0), mCatalogLevel2Listener);
    	}
    }

    @Override
	protected void onCategoryClick(Category category) {
        // Level-3 fragments are invalidated only when the host is MainActivity, and before the
        // listener is notified.
        if (getActivity() instanceof MainActivity) {
        	((MainActivity) getActivity()).invalidateLevel3Fragments();
        }
		mListener.onDiscountLevel2Click(category, mCategoryList);
	}
}
