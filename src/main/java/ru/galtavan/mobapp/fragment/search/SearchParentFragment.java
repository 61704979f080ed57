/*
 * Runs a two-page tabbed search screen: a ViewPager with a TabLayout showing a general search page
 * and a discount search page, both driven by one EditText placed in the action bar's search menu
 * item. Every edit goes to all created pages through SearchQueryListener.updateQuery, while the
 * keyboard's search action sends the query through submitQuery only to the page that is currently
 * selected. The adapter's listeners array is the shared registry both paths read. Between onStart
 * and onStop the action bar and app bar trade elevation and the drawer panels are disabled. The
 * arguments can carry an initial query and a flag that opens the second page.
 */
package ru.galtavan.mobapp.fragment.search;

import android.app.Service;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UFragment;
import ru.galtavan.mobapp.fragment.search.discount.SearchDiscountFragment;

public class SearchParentFragment extends UFragment {
    /**
     * Argument key for the initial query; onCreate copies it into mQuery, which then seeds both
     * the search field and any page the adapter creates.
     */
    private static final String QUERY_KEY = "query";
    /**
     * Argument key for the flag that makes onViewCreated open page 1 instead of page 0; it
     * defaults to false when absent.
     */
    private static final String IS_DISCOUNT_KEY = "discount";
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.appbar)
    AppBarLayout mAppBarLayout;
    ActionBar mActionBar;
    /**
     * Zero means the value has not been captured yet: onStart reads the action bar's own elevation
     * into it, and the collapse listener and onStop restore that value.
     */
    float mDefaultActionBarElevation = 0f;
    SearchAdapter mAdapter;
    /**
     * Index of the selected page, kept by the pager listener; notifyTextSubmit uses it to choose
     * the single listener that receives a submitted query.
     */
    int mCurrentFragmentPosition;
    EditText mSearchView;
    /**
     * Current query, trimmed and lowercased once the user types or submits; while null, the
     * adapter builds pages with the no-argument factories.
     */
    String mQuery;
    private boolean mFirstRun = true;

    /**
     * An empty arguments bundle keeps getArguments() non-null in onCreate and onViewCreated,
     * giving no initial query and page 0.
     */
    public static SearchParentFragment getInstance() {
        SearchParentFragment result = new SearchParentFragment();
        result.setArguments(new Bundle());
        return result;
    }

    public static SearchParentFragment getInstance(String query, boolean discount) {
        SearchParentFragment result = new SearchParentFragment();
        Bundle args = new Bundle();
        args.putString(QUERY_KEY, query);
        args.putBoolean(IS_DISCOUNT_KEY, discount);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Crashlytics.setString("last_fragment", SearchParentFragment.class.getSimpleName());
        // The cast requires the host to be an AppCompatActivity; the action bar kept here is used
        // later by onStart, onStop and the app bar listener.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mFirstRun = false;
        if (getArguments().containsKey(QUERY_KEY)) {
            mQuery = getArguments().getString(QUERY_KEY);
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.v_search_parent, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An adapter kept from an earlier view of this fragment is reused, so its listeners array
        // survives view recreation; the child fragment manager ties the pages to this fragment.
        mViewPager.setAdapter(mAdapter != null ? mAdapter : (mAdapter = new SearchAdapter(getChildFragmentManager())));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentFragmentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        // View.setElevation needs API 21, so on older devices the app bar elevation is never
        // changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAppBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    // When collapsed, the action bar takes the default elevation and the app bar
                    // gets zero; in any other state the two are swapped.
                    if (state == State.COLLAPSED) {
                        mActionBar.setElevation(mDefaultActionBarElevation);
                        appBarLayout.setElevation(0);
                    } else {
                        mActionBar.setElevation(0);
                        appBarLayout.setElevation(mDefaultActionBarElevation);
                    }
                }
            });
        }

        // Opens the discount page when the flag was passed to getInstance(query, true).
        if (getArguments().getBoolean(IS_DISCOUNT_KEY, false)) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The custom layout replaces the menu item's own view; it is inflated without a parent
        // because setActionView attaches it at the end of this method.
        View searchViewLl = LayoutInflater.from(getActivity()).inflate(R.layout.v_item_search, null);
        mSearchView = (EditText) searchViewLl.findViewById(R.id.query_edit_text);
        // The watcher is added only after this, so placing the initial query here does not notify
        // the pages.
        mSearchView.setText(mQuery);
        final View clearIc = searchViewLl.findViewById(R.id.ic_clear);
        if (mQuery != null && !mQuery.isEmpty()) {
            clearIc.setVisibility(View.VISIBLE);
        }
        mSearchView.requestFocus();
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mQuery keeps the normalized text, but the pages receive the raw sequence s; for
                // example, typing " Shoes" stores "shoes" and sends " Shoes".
                mQuery = s.toString().trim().toLowerCase();
                // The raw length is tested, so text made only of spaces still shows the clear
                // icon.
                if (s.length() > 0) {
                    clearIc.setVisibility(View.VISIBLE);
                } else {
                    clearIc.setVisibility(View.INVISIBLE);
                }
                notifyTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        showSoftKeyboard();

        mSearchView.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The field is read again at submit time and normalized the same way as in
                        // the watcher.
                        mQuery = mSearchView.getText().toString();
                        mQuery = mQuery.trim().toLowerCase();
                        // queries shorter than two characters are not submitted
                        if (mQuery.length() < 2) {
                            return true;
                        }
                        // The keyboard is hidden only when a query of two or more characters is
                        // actually submitted.
                        hideSoftKeyboard();
                        notifyTextSubmit(mQuery);
                        return true;
                    } else {
                        // Returning false leaves every other editor action to default handling.
                        return false;
                    }
                }
        );

        // Clearing the field goes through the TextWatcher, which hides the icon and sends empty
        // text to every page.
        searchViewLl.findViewById(R.id.clear).setOnClickListener(v -> mSearchView.setText(""));
        menuItem.setActionView(searchViewLl);
    }

    /**
     * Only the selected page gets the query; if its slot is still empty, the submission is
     * dropped.
     */
    private void notifyTextSubmit(String query) {
        final SearchQueryListener currentFragment = mAdapter.listeners[mCurrentFragmentPosition];
        if (currentFragment != null) {
            currentFragment.submitQuery(query);
        }
    }

    /**
     * Every registered page, including one not on screen, receives each edit; slots that are still
     * empty are skipped.
     */
    private void notifyTextChanged(CharSequence newText) {
        for (final SearchQueryListener fragment : mAdapter.listeners) {
            if (fragment != null) {
                fragment.updateQuery(newText);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Captured only while still zero, so an action bar whose real elevation is zero is read
        // again on every start.
        if (mDefaultActionBarElevation == 0f) {
            mDefaultActionBarElevation = mActionBar.getElevation();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAppBarLayout.setElevation(mDefaultActionBarElevation);
        }
        // The action bar is made flat while the app bar below it carries the shadow, matching the
        // non-collapsed branch of the offset listener.
        mActionBar.setElevation(0);

        getMainActivity().disableDrawerPannels();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the captured elevation so screens shown after this one keep the action bar
        // shadow.
        mActionBar.setElevation(mDefaultActionBarElevation);
        hideSoftKeyboard();
        getMainActivity().enableDrawerPannels();
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.search_menu;
    }

    private void showSoftKeyboard() {
        // Runs only while a view has focus; toggleSoftInput flips the keyboard, so a keyboard that
        // is already visible would be hidden instead.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Needs a focused view to get a window token, so it does nothing when nothing has focus.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Fixed two-page adapter: page 0 is the general search and page 1 is the discount search, and
     * each page is recorded as the query listener for its position.
     */
    private class SearchAdapter extends FragmentPagerAdapter {

        /**
         * One slot per page, indexed by position; it is filled both when a page is built in
         * getItem and when instantiateItem returns a fragment the manager already held.
         */
        final SearchQueryListener[] listeners = new SearchQueryListener[2];

        public SearchAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            switch (position) {
                case 0:
                    // A newly built page starts with the current query, so a page created after
                    // typing still shows matching results.
                    result = mQuery != null ? SearchFragment.getInstance(mQuery) : SearchFragment.getInstance();
                    listeners[0] = (SearchQueryListener) result;
                    break;
                case 1:
                    result = mQuery != null ? SearchDiscountFragment.getInstance(mQuery) : SearchDiscountFragment.getInstance();
                    listeners[1] = (SearchQueryListener) result;
                    break;
            }
            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns a fragment the child manager already has, or one from
            // getItem, so re-recording it here keeps restored pages in the array.
            Object item = super.instantiateItem(container, position);
            listeners[position] = (SearchQueryListener) item;
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.search_in_galtavan);
                case 1:
                    return getString(R.string.search_in_galtavan_second);
            }
            // Any position other than 0 or 1 has no title, and getCount never exposes one.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
