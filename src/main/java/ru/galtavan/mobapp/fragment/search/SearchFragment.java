/*
 * Shows the search screen inside a parent search fragment and switches between four panels: stored
 * history from a Cursor, a progress bar, results split into category filters and items, and a
 * nothing-found label. The presenter drives the panels through the SearchFragmentView calls, and
 * the parent passes typed text in through updateQuery and submitQuery. mState records which panel
 * is active so that onResume can show the same panel again with the cached adapters. When onResume
 * runs and the query is shorter than two characters, the presenter's loader is started instead.
 * Submitting a query opens a new search fragment through the main activity and forwards the cached
 * result when results are on screen.
 */
package ru.galtavan.mobapp.fragment.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.base.UPresenterFragment;
import ru.galtavan.mobapp.fragment.UBasketSummaryContainer;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.view.menu.MenuHelper;

public class SearchFragment extends UPresenterFragment<SearchPresenter> implements UBasketSummaryContainer, SearchFragmentView, SearchQueryListener {

    /**
     * Argument key that getInstance(String) writes the initial query under and onCreate reads back
     * into mQuery.
     */
    protected static final String QUERY_KEY = "query";
    // Views are bound by SearchFragment_ViewBinding
    RecyclerView mHistoryRV;
    Button mClearHistoryButton;
    View mHistoryVG;
    View mCategoryVG;
    View mItemsVG;
    RecyclerView mCategoryRV;
    RecyclerView mItemsRV;
    TextView mHistoryLabel;
    ProgressBar mProgressBar;
    NestedScrollView mScrollView;
    TextView mNothingFoundLabel;

    /**
     * Starts as ShowLoading. It is written by every show method and by restoreState, and it
     * decides which panel onResume rebuilds.
     */
    ViewState mState = ViewState.ShowLoading;
    /**
     * The last result is kept so that submitQuery can hand it to the next search fragment.
     */
    ItemListSearch mItemSearchResult;
    /**
     * The current search text, taken from the arguments and then replaced on every updateQuery. A
     * length of two or more selects requesting over history.
     */
    String mQuery;


    /**
     * The adapters live in fields so that restoreState can attach them again to RecyclerViews that
     * were recreated.
     */
    SearchCategoryAdapter mCategoryAdapter;
    SearchHistoryAdapter mHistoryAdapter;
    SearchItemsAdapter mItemsAdapter;
    /**
     * These flags come from the last showSearchResult, and restoreState reads them to decide which
     * result panels to show again.
     */
    boolean showCategory = false;
    boolean showItems = false;

    public SearchFragment() {
    }

    public static SearchFragment getInstance() {
        return new SearchFragment();
    }

    /**
     * The query goes into the arguments Bundle, so the fragment gets it back when it is recreated
     * from its arguments.
     */
    public static SearchFragment getInstance(String query) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(QUERY_KEY, query);
        searchFragment.setArguments(args);
        return searchFragment;
    }

    @Override
    protected SearchPresenter getPresenterInstance() {
        return new SearchPresenter(getContext(), getGlobals(), getServer(), this);
    }

    @Override
    public List<MenuHelper> getMenuHelpers() {
        return new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuery = getArguments().getString(QUERY_KEY);
        }

        // The history adapter is built in onCreate with no cursor, before any view exists, so it
        // outlives view recreation. showHistory swaps the real cursor in later.
        mHistoryAdapter = new SearchHistoryAdapter(null, getContext(), getPresenter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.f_search, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nested scrolling is off for all three lists, so the outer NestedScrollView scrolls them
        // as one page. Their heights change with their content, so they are not marked fixed-size.
        mHistoryRV.setNestedScrollingEnabled(false);
        mHistoryRV.setHasFixedSize(false);
        mHistoryRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mHistoryRV.setItemAnimator(null);
        // Only the history list gets an adapter here. The category and item adapters are attached
        // in showSearchResult once a result exists.
        mHistoryRV.setAdapter(mHistoryAdapter);

        mCategoryRV.setNestedScrollingEnabled(false);
        mCategoryRV.setHasFixedSize(false);
        mCategoryRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mCategoryRV.setItemAnimator(null);

        mItemsRV.setNestedScrollingEnabled(false);
        mItemsRV.setHasFixedSize(false);
        mItemsRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mItemsRV.setItemAnimator(null);

        // After the presenter clears history, setting a null cursor empties the visible list at
        // once. mState stays ShowHistory.
        mClearHistoryButton.setOnClickListener(v -> {
            getPresenter().clearHistory();
            if (mHistoryAdapter != null) {
                mHistoryAdapter.swapCursor(null);
            }
            mClearHistoryButton.setVisibility(View.GONE);
            mHistoryLabel.setVisibility(View.GONE);
        });

        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any scroll hides the soft keyboard through the parent, so the parent fragment
                // must be a SearchParentFragment.
                hideSoftKeyboard();
            }
        });

        mScrollView.setFillViewport(true);

    }

    private void hideSoftKeyboard() {

        ((SearchParentFragment) getParentFragment()).hideSoftKeyboard();

    }

    @Override
    public void setAdditionalBottomPadding() {
        // Adds bottom padding equal to the basket summary height so the last rows can scroll out
        // from under the summary. The other three sides keep their padding.
        mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(),
                mScrollView.getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.basket_summary_height));
    }

    @Override
    public void removeAdditionalBottomPadding() {
        mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(),
                mScrollView.getPaddingRight(), 0);
    }

    @Override
    public void showHistory(Cursor cursor) {
        // Calls made while history is already shown are ignored, including their cursor, until
        // some other state has been entered.
        if (mState == ViewState.ShowHistory) return;

        Log.d("SearchFragment", "show history");
        mState = ViewState.ShowHistory;
        getPresenter().unsubscribe();
        if (mHistoryAdapter != null) {
            mHistoryAdapter.swapCursor(cursor);
        }

        // A null or empty cursor hides only the label and the clear button. mHistoryVG keeps its
        // current visibility.
        if (cursor == null || cursor.getCount() == 0) {
            mClearHistoryButton.setVisibility(View.GONE);
            mHistoryLabel.setVisibility(View.GONE);
        } else {
            mHistoryVG.setVisibility(View.VISIBLE);
            mClearHistoryButton.setVisibility(View.VISIBLE);
            mHistoryLabel.setVisibility(View.VISIBLE);
        }
        mCategoryVG.setVisibility(View.GONE);
        mItemsVG.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mNothingFoundLabel.setVisibility(View.GONE);

    }

    @Override
    public void showSearchResult(ItemListSearch itemSearchResult) {
        Log.d("SearchFragment", "show result");
        mItemSearchResult = itemSearchResult;
        mState = ViewState.ShowSearchResults;

        mProgressBar.setVisibility(View.GONE);
        mHistoryVG.setVisibility(View.GONE);
        mNothingFoundLabel.setVisibility(View.GONE);

        // The category panel is shown only for a non-null, non-empty categoryFilters. Its adapter
        // comes from the overridable getCategoryAdapter, which is given mQuery.
        showCategory = itemSearchResult.categoryFilters != null && !itemSearchResult.categoryFilters.isEmpty();
        if (showCategory) {
            mCategoryAdapter = getCategoryAdapter(getContext(), itemSearchResult.categoryFilters, mQuery);
            mCategoryRV.setAdapter(mCategoryAdapter);
            mCategoryVG.setVisibility(View.VISIBLE);
        }

        showItems = itemSearchResult.goodList != null && !itemSearchResult.goodList.isEmpty();
        if (showItems) {
            mItemsAdapter = new SearchItemsAdapter(getContext(), itemSearchResult.goodList, getPresenter());
            mItemsRV.setAdapter(mItemsAdapter);
            mItemsVG.setVisibility(View.VISIBLE);
        }

        // With neither categories nor items, the state becomes ShowNothingFound. Otherwise the
        // empty panel is hidden, because an earlier result may have left it visible. For example,
        // a result with categories followed by one with only items hides mCategoryVG here.
        if (!showItems && !showCategory) {
            showNothingFound();
        } else {
            if (!showItems) mItemsVG.setVisibility(View.GONE);
            if (!showCategory) mCategoryVG.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses can override this to supply a different category adapter.
     */
    protected SearchCategoryAdapter getCategoryAdapter(Context context, ArrayList<ItemListSearch.CategoryFilter> categoryFilters, String query) {
        return new SearchCategoryAdapter(context, categoryFilters, getPresenter(), query);
    }

    /**
     * Overwrites the ShowSearchResults state that showSearchResult set just before.
     */
    private void showNothingFound() {
        mState = ViewState.ShowNothingFound;
        mItemsVG.setVisibility(View.GONE);
        mCategoryVG.setVisibility(View.GONE);
        mNothingFoundLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        Log.d("SearchFragment", "show history");
        mState = ViewState.ShowLoading;
        mProgressBar.setVisibility(View.VISIBLE);
        mHistoryVG.setVisibility(View.GONE);
        mCategoryVG.setVisibility(View.GONE);
        mItemsVG.setVisibility(View.GONE);
        mNothingFoundLabel.setVisibility(View.GONE);
    }

    @Override
    public void showCategory(String query, int categoryId) {
        getMainActivity().addSearchFragment(query, categoryId,false);
    }

    @Override
    public void showSearchQuery(String query) {
        getMainActivity().addSearchFragment(query,false);
    }

    @Override
    public boolean shouldRequest() {
        // For example, null gives false, "a" gives false and "ab" gives true. restoreState uses
        // the same two-character threshold.
        return mQuery != null && mQuery.length() >= 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views may have been recreated while the fields survived, so visibility and adapters
        // are applied again on each resume.
        restoreState();
    }

    private void restoreState() {
        // When the query is long enough, ShowLoading sends the query to the presenter again.
        // ShowSearchResults attaches the cached adapters again. ShowNothingFound shows its label,
        // and ShowHistory changes nothing.
        if (mQuery != null && mQuery.length() >= 2) {
            if (mState == ViewState.ShowLoading) {
                mProgressBar.setVisibility(View.VISIBLE);
                mHistoryVG.setVisibility(View.GONE);
                mItemsVG.setVisibility(View.GONE);
                mCategoryVG.setVisibility(View.GONE);
                mNothingFoundLabel.setVisibility(View.GONE);

                getPresenter().onTextChanged(mQuery);
                return;
            }
            if (mState == ViewState.ShowSearchResults) {
                mNothingFoundLabel.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mHistoryVG.setVisibility(View.GONE);

                if (showItems) {
                    mItemsRV.setAdapter(mItemsAdapter);
                    mItemsVG.setVisibility(View.VISIBLE);
                } else {
                    mItemsVG.setVisibility(View.GONE);
                }

                if (showCategory) {
                    mCategoryRV.setAdapter(mCategoryAdapter);
                    mCategoryVG.setVisibility(View.VISIBLE);
                } else {
                    mCategoryVG.setVisibility(View.GONE);
                }
            }
            if (mState == ViewState.ShowNothingFound) {
                mNothingFoundLabel.setVisibility(View.VISIBLE);
                mHistoryVG.setVisibility(View.GONE);
                mItemsVG.setVisibility(View.GONE);
                mCategoryVG.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
            }

        } else {
            // A short query starts the presenter's loader and sets ShowLoading, so a following
            // showHistory call gets past its guard.
            getPresenter().startLoader();
            mState = ViewState.ShowLoading;
            mNothingFoundLabel.setVisibility(View.GONE);
            mHistoryVG.setVisibility(View.GONE);
            mItemsVG.setVisibility(View.GONE);
            mCategoryVG.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateQuery(CharSequence newText) {
        // The text is stored before it is forwarded, so shouldRequest and restoreState see the
        // latest value. The presenter may still be null here.
        mQuery = newText.toString();
        if (getPresenter() != null)
            getPresenter().onTextChanged(newText);
    }

    @Override
    public void submitQuery(String query) {
        // Uses mQuery, the text last received through updateQuery, both as the suggestion and for
        // the new fragment.
        if (getPresenter() != null)
            getPresenter().addSuggestion(mQuery);
        if (mState == ViewState.ShowSearchResults) {
            getMainActivity().addSearchFragment(mQuery, mItemSearchResult, isDiscount());
        } else {
            getMainActivity().addSearchFragment(mQuery,isDiscount());
        }
    }

    /**
     * Returns false here. Subclasses override it to change the flag passed to new search
     * fragments.
     */
    protected boolean isDiscount() {
        return false;
    }
}
