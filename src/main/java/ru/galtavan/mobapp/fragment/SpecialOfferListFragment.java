/*
 * Shows a paged list of special offers filtered by a category spinner. onCreate builds both
 * adapters over the fragment's own lists, and onCreateView attaches them to the views. onResume
 * reloads the category list when no data is loaded yet or the selected city changed. Picking a
 * category clears the offers, resets paging and calls requestData, which asks the server for page
 * mPage of category mSelectedId; the load-more button asks for the next page. Responses go through
 * mOnActionsLoadListener, which appends them and advances the page.
 */
package ru.galtavan.mobapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.ActionList;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.util.model.Action;
import ru.galtavan.mobapp.view.ActionsAdapter;
import ru.galtavan.mobapp.view.UListViewAdapter;

public class SpecialOfferListFragment extends UDataServiceFragment {
    /**
     * Static, so the selected category id and spinner position are shared by every instance of
     * this fragment and outlive its views; requestData reads mSelectedId, which starts at 0 (the
     * "all" entry) until a category is picked.
     */
    private static int mSelectedId;
    private static int mSelectedIndex;

    private ActionsAdapter mActionAdapter;

    private ActionList mActionList = new ActionList();

    /**
     * Next page to request, starting at 1; each successful load advances it, so once page 1
     * arrives the load-more button asks for page 2.
     */
    private int mPage = 1;
    // Bumped on every category change so pages requested for an earlier category are dropped.
    private int mRequestSerial;
    private Spinner mCategoriesSpinner;
    private CategoryList mCategoryList = new CategoryList();

    private Server mServer;

    private ActionCategoryAdapter mCategoryAdapter;

    public static SpecialOfferListFragment getInstance(String mParentTag) {
        SpecialOfferListFragment fragment = new SpecialOfferListFragment();
        fragment.setArguments(mParentTag, new Bundle());
        return fragment;
    }

    private ServerResponseHandler mOnActionsLoadListener = new ServerResponseHandler(ActionList.class) {
        @Override
        public void onSuccess(Object result) {
            ActionList newList = (ActionList)result;
            mPage++;
            mActionList.addAll(newList);

            setIsDataLoaded(true);
            mActionAdapter.setLoading(false);
            // A page counts as full at 30 items: a page of 30 or more keeps the load-more entry, a
            // page of 29 ends paging, and an empty page shows the nothing-found state.
            mActionAdapter.setHasMore(newList.size() >= 30);
            mActionAdapter.setNothingFound(newList.size() == 0);

            // The list data is updated even when there is no view; only the redraw needs one.
            if (getView() != null)
                mActionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Appends to the list that initCategoryList reset to the single "all" entry. Paging restarts
     * at 1 only while no actions are loaded.
     */
    private ServerResponseHandler mOnCategoryListLoadListener = new ServerResponseHandler(CategoryList.class) {
        @Override
        public void onSuccess(Object result) {
            CategoryList newList = (CategoryList)result;
            mCategoryList.addAll(newList);

            if (mActionList.size() == 0)
                mPage = 1;
            if (getView() != null)
                mCategoryAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // cityHasBeenChanged also stores the current city, so a single city change triggers this
        // reload only once.
        if (!isDataLoaded() || cityHasBeenChanged()) {
            updateLastSelectedCity();
            initCategoryList();
            // Clearing mSelectedIndex lets the next report of position 0 pass the select
            // listener's same-position guard, so the "all" offers are reloaded.
            mCategoriesSpinner.setSelection(0);
            mSelectedIndex = -1;
            mServer.getActionsCategories(mOnCategoryListLoadListener);
        }
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("SpecialOffersCatalog");
        Utils.tagScreen(getActivity(), "SpecialOffersCatalog", "SpecialOffersCatalog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.f_special_offers, container, false);

        // Uses mActionAdapter, which onCreate builds before onCreateView runs.
        initActionList(root);
        mServer = getServer();

        mCategoriesSpinner = (Spinner)root.findViewById(R.id.actions_categories);
        mCategoriesSpinner.setOnItemSelectedListener(mOnCategorySelectListener);
        mCategoriesSpinner.setAdapter(mCategoryAdapter);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner adapter wraps mCategoryList itself, so initCategoryList and the category
        // load handler change what it shows in place.
        mCategoryAdapter = new ActionCategoryAdapter(getActivity(), mCategoryList);
        initCategoryList();

        mActionAdapter = new ActionsAdapter(getActivity(), getImageLoader(), mActionList);
    }

    /**
     * Resets the categories to a single "all" entry with id 0; server categories are appended
     * after it, so position 0 means all offers.
     */
    private void initCategoryList() {
        mCategoryList.clear();
        Category allCategory = new Category();
        allCategory.setName(getString(R.string.all_actions));
        allCategory.setId(0);

        mCategoryList.add(allCategory);
    }

    private void initActionList(ViewGroup port) {
        // Shows the loading row only while no offers are held, so a view recreated over loaded
        // data shows them at once.
        mActionAdapter.setLoading(mActionList.size() == 0);
        mActionAdapter.setOnLoadMoreListener(mOnLoadMoreClickListener);

        ListView subListView = (ListView)port.findViewById(R.id.action_list);
        subListView.setAdapter(mActionAdapter);
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFragmentHelper.addNewFragment(ActionDetailsFragment.getInstance((Action)parent.getAdapter().getItem(position)));
            }
        });
    }

    private AdapterView.OnItemSelectedListener mOnCategorySelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner can report the current position again; returning early avoids clearing
            // and reloading the same category.
            if (mSelectedIndex == position) return;

            Category selectedCategory = mCategoryList.get(position);
            mSelectedId = selectedCategory.getId();
            mSelectedIndex = position;

            // The serial is bumped before requestData so the new request captures the new value
            // and pages still in flight for the old category are ignored.
            mRequestSerial++;
            mPage = 1;
            mActionList.clear();
            mActionAdapter.setLoading(true);
            mActionAdapter.notifyDataSetChanged();
            requestData();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private UListViewAdapter.OnLoadMoreClickListener mOnLoadMoreClickListener = new UListViewAdapter.OnLoadMoreClickListener() {
        @Override
        public void onLoadMoreClick() {
            requestData();
        }
    };

    @Override
    protected void requestData() {
        Server server = getServer();
        Server.FeedbackContainer feedback = new Server.FeedbackContainer.Builder(mSelectedId)
                .setPageNum(mPage)
                .create();
        // Captured per request; the callback compares it with the field when the response comes
        // back.
        final int requestSerial = mRequestSerial;
        server.getActions(feedback, new IServerResponseListener() {
            @Override
            public void OnResponse(boolean result, Object data) {
                if (requestSerial != mRequestSerial) return;
                mOnActionsLoadListener.OnResponse(result, data);
            }
        });
    }

    /**
     * Shares the fragment's CategoryList rather than holding its own; item ids are the category
     * ids, not positions.
     */
    private static class ActionCategoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private CategoryList mCategoryList;

        public ActionCategoryAdapter(Context context, CategoryList categoryList) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mCategoryList = categoryList;
        }

        @Override
        public int getCount() {
            return mCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mCategoryList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the spinner passes one, inflating a new TextView only
            // when there is none.
            TextView cell = (TextView)convertView;
            if (cell == null) {
                cell = (TextView) mInflater.inflate(R.layout.v_category_spinner_row, parent, false);
            }

            Category category = mCategoryList.get(position);
            cell.setText(category.getName());
            return cell;
        }
    }
}
