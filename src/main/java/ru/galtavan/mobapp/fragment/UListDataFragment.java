/*
 * Shows a list that swaps with a progress bar: dataLoaded(true) shows the list, dataLoaded(false)
 * shows the spinner. Subclasses supply the adapter, which is created anew with each view.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import ru.galtavan.mobapp.R;

public abstract class UListDataFragment extends UFragment {
    public static final String DATA_LOADED = "loaded";

    public BaseAdapter mAdapter;
    ListView mListView;
    ProgressBar mProgressBar;
    boolean mDataLoaded = false;

    @SuppressWarnings("UnusedParameters")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_data_list, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        // mAdapter and mListView are first set here, so dataLoaded, getListView and
        // notifyDataSetChange must be called only after onCreateView.
        mAdapter = getAdapterInstance();
        mListView.setAdapter(mAdapter);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract BaseAdapter getAdapterInstance();

    public void dataLoaded(boolean val) {
        mDataLoaded = val;
        // True shows the list and hides the progress bar; false does the reverse.
        if (mDataLoaded) {
            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    public ListView getListView() {
        return mListView;
    }

    public void notifyDataSetChange() {
        mAdapter.notifyDataSetChanged();
    }
}
