/*
 * Shows the user's XXL bonus total and a paged history of bonus operations. requestData sends a
 * request for the current page to the server with mListener as the callback; onResume calls it for
 * the first load, or after resetting to page 1 when the auth state or city has changed. mListener
 * builds the adapter from the first response or appends later pages to it, and the adapter's
 * load-more click increments page and requests again with the same listener. The adapter and page
 * counter are shared by all these paths.
 */
package ru.galtavan.mobapp.fragment.BonusBalance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.ActionbarTitleProvider;
import ru.galtavan.mobapp.fragment.UpdateableFragment;
import ru.galtavan.mobapp.model.BonusHistoryResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.view.ListView;
import ru.galtavan.mobapp.view.UListViewAdapter;

public class XXLBonus extends UpdateableFragment implements ActionbarTitleProvider {
    private int mBonus;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private BonusListAdapter mBonusAdapter;

    /**
     * Also used to decide whether another page may exist: a response of exactly this size leaves
     * the loader row on.
     */
    private final int pageSize = 20;
    private int page = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The total is read once here, so the label set in onCreateView is not refreshed by a
        // later reload.
        mBonus = getGlobals().getUser().getXxlBonus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_xxl_bonus, container, false);
        mListView = (ListView) v.findViewById(R.id.listView);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        ((TextView) v.findViewById(R.id.bonus_sum)).setText(mBonus + " руб.");
        // When only the view is recreated, the existing adapter is reattached so the pages already
        // loaded are shown without a new request.
        if (mBonusAdapter != null) {
            mListView.setAdapter(mBonusAdapter);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load hides the list behind the progress bar; a reload after an auth or city
        // change drops the adapter so the next response builds a new one instead of appending to
        // the old history.
        if (!isDataLoaded()) {
            hideContentView();
            requestData();
        } else if (authStateUpdated() || cityUpdated()) {
            mBonusAdapter = null;
            page = 1;
            requestData();
        }
    }



    @Override
    protected void onInvalidateData() {
    }


    private void hideContentView() {
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        mListView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public String getTitle() {
        return getString(R.string.xxl_bonus);
    }

    ServerResponseHandler mListener = new ServerResponseHandler(BonusHistoryResponse.class) {
        @Override
        protected void onSuccess(Object element) {
            // Responses that arrive while the fragment is not resumed are dropped.
            if (isResumed()) {
                BonusHistoryResponse response = (BonusHistoryResponse) element;
                // A null adapter means a first page or a reset; the response is itself used as the
                // adapter's backing list, so later pages are appended into it.
                if (mBonusAdapter == null) {
                    mBonusAdapter = new BonusListAdapter(getActivity(), response);
                    mBonusAdapter.setOnLoadMoreListener(new UListViewAdapter.OnLoadMoreClickListener() {
                        @Override
                        public void onLoadMoreClick() {
                            // The page counter moves forward before the request, so the next
                            // response is handled by the append branch below.
                            page++;
                            getServer().getXxlBonusHistory(page, pageSize, mListener);
                        }
                    });
                    // A full page means more may exist, e.g. 20 rows turns the loader row on while
                    // 7 rows turns it off; a history of exactly 20 makes one more request, and its
                    // empty result hides the loader.
                    mBonusAdapter.setHasMore(response.size() == pageSize);
                    mListView.setAdapter(mBonusAdapter);

                } else {
                    // Clears the adapter's loading state before the appended rows and the new
                    // hasMore value are shown.
                    mBonusAdapter.setLoading(false);
                    mBonusAdapter.setHasMore(response.size() == pageSize);
                    mBonusAdapter.addBonus(response);
                    mBonusAdapter.notifyDataSetChanged();
                }
                showContentView();
            }
        }
    };

    @Override
    protected void requestData() {
        getServer().getXxlBonusHistory(page, pageSize, mListener);
        super.requestData();
    }
}
