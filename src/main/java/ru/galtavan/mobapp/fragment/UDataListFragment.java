/*
 * Base for list screens driven by a UListViewAdapter: showProgress sets the loading flag, and
 * showContent clears it and asks isNothingFound whether to show the empty state.
 */
package ru.galtavan.mobapp.fragment;

import ru.galtavan.mobapp.view.UListViewAdapter;

public abstract class UDataListFragment extends UDataServiceFragment {
    protected UListViewAdapter mAdapter;

    protected void showContent() {
        mAdapter.setLoading(false);
        mAdapter.setNothingFound(isNothingFound());
        mAdapter.notifyDataSetChanged();
    }

    protected void showProgress() {
        mAdapter.setLoading(true);
        mAdapter.notifyDataSetChanged();
    }

    abstract boolean isNothingFound();
}
