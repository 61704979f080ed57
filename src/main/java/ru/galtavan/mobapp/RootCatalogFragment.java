/*
 * Shows the top-level catalogue categories in a list and forwards taps to the main activity. On
 * each resume it reuses the category list cached in global state. When that list is null or empty,
 * it fetches the list from the server and caches it. Both paths end in updateView, which fills the
 * adapter once the view exists. A tap logs an analytics event when the item has a name, then opens
 * the tapped category.
 */
package ru.galtavan.mobapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.galtavan.mobapp.fragment.UFragment;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.drawer.CatalogMenuAdapter;

public class RootCatalogFragment extends UFragment
{
	CategoryList mCategories;
	ListView mListView;
	private CatalogMenuAdapter mCatalogMenuAdapter;
	@Override
	public String getTitle()
	{
		return getString(R.string.catalog);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// An empty cached list counts as missing, so a load that returned no categories is retried
		// on the next resume.
		if (getGlobals().getCategoryList() != null && getGlobals().getCategoryList().size() != 0) {
			mCategories = getGlobals().getCategoryList();
			updateView();
		} else {

			getServer().getCatalogueMainCategories(new ServerResponseHandler(CategoryList.class)
			{
				@Override
				protected void onSuccess(Object data)
				{
					mCategories = (CategoryList) data;
					getGlobals().setCategoryList(mCategories);
					updateView();
				}
			});
		}
	}

	private void updateView()
	{
		// The server reply can arrive after the view is gone. Then nothing is drawn, but the
		// categories stay in mCategories and in global state.
		if(getView() != null)
		{
			// The adapter outlives view recreation and is built only on first use.
			if(mCatalogMenuAdapter == null)
				mCatalogMenuAdapter = new CatalogMenuAdapter(getContext(), mCategories);

			mCatalogMenuAdapter.setLoading(false);
			mCatalogMenuAdapter.setCategories(mCategories);

			mListView.setAdapter(mCatalogMenuAdapter);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		mListView = (ListView) inflater.inflate(R.layout.f_root_catalog, container, false);
		mListView.setOnItemClickListener(mOnCatalogItemClickListener);
		// On a recreated view this restores the existing adapter; on first creation the adapter is
		// still null until updateView runs.
		mListView.setAdapter(mCatalogMenuAdapter);
		return mListView;
	}

	private final AdapterView.OnItemClickListener mOnCatalogItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
		{
			String name = RootCatalogFragment.this.mCatalogMenuAdapter.getItemName(position);
			if(name != null && !name.isEmpty()) {
				Utils.tagEvent(getGlobals().getMainActivity(), Events.EventMap.newBuilder()
						.category("Interactions")
						.action("click")
						.label("mainCatalog")
						.content(RootCatalogFragment.this.mCatalogMenuAdapter.getItemName(position))
						.complete(true)
						.build());
			}
			// Navigation happens whether or not the analytics event was sent.
			getMainActivity().onCatalogCategoryClick((Category) parent.getItemAtPosition(position));
		}
	};


    @Override
    public int getMenuResourceId() {
        return R.menu.catalog_lvl2;
    }
}
