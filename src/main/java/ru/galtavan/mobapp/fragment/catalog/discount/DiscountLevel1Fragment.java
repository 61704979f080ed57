/*
 * Shows the top-level discount categories in a list and opens a second-level fragment when one is
 * tapped. onCreate builds the adapter around mCategoryList. onCreateView wires the list and the
 * progress view. onViewCreated swaps the list for the progress view and calls requestData when the
 * base class reports that loading is required. The response handler appends into that same list
 * object, so notifying the adapter is enough to show the rows. The list is also handed to each
 * second-level fragment it opens.
 */
package ru.galtavan.mobapp.fragment.catalog.discount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.catalog.discount.DiscountLevel1Adapter;

public class DiscountLevel1Fragment extends UDataServiceFragment {
	private DiscountLevel1Adapter mAdapter;
	private ListView mListView;
	private View mProgressBar;
	/**
	 * Created once, shared with the adapter and with child fragments, and filled in place rather
	 * than replaced.
	 */
	private CategoryList mCategoryList = new CategoryList();

	@Override
	protected void onFirstCreate() {
		super.onFirstCreate();
        setFragmentTag("Discount");
		Utils.tagScreen(getActivity(), "Discount", "Discount");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    	if (requiresLoading()) {
    		mListView.setVisibility(View.GONE);
    		mProgressBar.setVisibility(View.VISIBLE);
        	requestData();
        }
	}

	@Override
    public String getTitle() {
        return getString(R.string.galtavan_discount);
    }
	
	@Override
    protected void requestData() {
		getServer().getDiscountLevel1Categories(new ServerResponseHandler(CategoryList.class) {
			@Override
			protected void onAnyResult(boolean isSuccess, Object response) {
				super.onAnyResult(isSuccess, response);
				// isSuccess is not checked here, so the in-progress flag is cleared for either
				// outcome this callback receives.
				setIsLoadInProgress(false);
			}
			
			@Override
			protected void onSuccess(Object data) {
				setIsDataLoaded(true);
				// Adding into the shared list lets the adapter built in onCreate see the data
				// without being recreated.
				mCategoryList.addAll((CategoryList)data);
				// The response may arrive after the view is gone; then the data is still kept but
				// no views are touched.
				if (getView() != null) {
					mListView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_discount_level_1, container, false);
		initCategoryListView(v);
		mProgressBar = v.findViewById(R.id.progress);
    	return v;
    }
	
	private void initCategoryListView(View v) {
	    mListView = (ListView) v.findViewById(R.id.discount_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// The tapped category's id and name, plus the whole level-1 list, become the new
    			// fragment's arguments.
    			Category category = (Category) parent.getAdapter().getItem(position);
    			mFragmentHelper.addNewFragment(DiscountLevel2Fragment.newInstance(
                    getString(R.string.galtavan_discount),
                    category.getId(),
                    category.getName(),
                    mCategoryList
                ));
    		}
    	});
        
        // mAdapter is already set because onCreate runs before onCreateView in the fragment
        // lifecycle.
        mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new DiscountLevel1Adapter(getActivity(), mCategoryList);
	}
}
