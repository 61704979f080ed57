/*
 * Shows the settings screen for comparing products: a drag-sortable list whose header spinner
 * picks a comparison group, followed by that group's products, its shown parameters and its hidden
 * parameters. makeList flattens the group's ComparisonGroupSettings into rows. SectionAdapter.drop
 * mirrors each row move back into the settings, keeping the divider index and the product,
 * visible-key and hidden-key lists in step. SectionController lets drags start only at a row's
 * right edge and keeps each row inside its own group block. Long-pressing a product opens a
 * selection mode for deleting products through the host activity, and a header button deletes the
 * whole group on the server; the shared mDeleting flag keeps a second deletion from starting while
 * one runs.
 */
package ru.galtavan.mobapp.fragment.comparison;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.comparison.ItemComparisonProvider;
import ru.galtavan.mobapp.fragment.FragmentHelper;
import ru.galtavan.mobapp.fragment.comparison.model.ComparisonGroupSettings;
import ru.galtavan.mobapp.model.ComparisonGroup;
import ru.galtavan.mobapp.model.ComparisonItem;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.util.model.ConjugationUtils;
import ru.galtavan.mobapp.view.catalog.CategorySpinner;

/**
 * mComparisonGroupSettings, getGlobals, getServer, getGroupSettings, isDataLoaded,
 * loadComparisonDataByGroup and onComparisonDataIsEmpty are inherited, not declared here.
 */
public class ComparisonSettingsFragment extends ComparisonFragment {

    /**
     * Builds a new instance whose argument bundle starts empty and is handed, with the title, to
     * the inherited setArguments overload.
     */
    public static ComparisonSettingsFragment getInstance(String title) {
        ComparisonSettingsFragment settingsFragment = new ComparisonSettingsFragment();
        Bundle args = new Bundle();
        settingsFragment.setArguments(title, args);
        return settingsFragment;
    }

    /**
     * The host activity must implement this; onComparisonGroupDelete receives how many products of
     * the deleted group (those with a non-null item) were dropped from the compared set.
     */
    public interface Listener {
        void onComparisonGroupDelete(int cnt);
    }

    private DragSortListView mListView;
    private Listener mListener;
    private CategorySpinner mSpinner;
    private ImageLoader mImageLoader;
    /**
     * Replaced by every makeList call; deleteSelectedItemsFromComparison edits its row list and
     * divider index directly, before the host's removal finishes.
     */
    private SectionAdapter mAdapter;
    private ItemComparisonProvider mComparisonProvider;

    /**
     * Non-null only while the product selection mode is open; startDragPosition, the click
     * handlers and the group spinner check it, and cancelActionMode sets it back to null.
     */
    private ActionMode mActionMode;
    private View mProgressView;

    /**
     * Renders the 'all parameters' title that separates shown parameters from hidden ones; the tag
     * is the TitleListItem asking for the view, so the text comes from that item.
     */
    ViewCreator mDividerHolder = new ViewCreator() {
        @Override
        public View getView(View convertView, ViewGroup parent, Object tag) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.v_drag_list_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.text))
                    .setText(((TitleListItem) tag).mText);
            return convertView;
        }
    };
    ViewCreator mActiveParamsHolder = new ViewCreator() {

        @Override
        public View getView(View convertView, ViewGroup parent, Object tag) {
            ParamListItem item = (ParamListItem) tag;
            // Active and passive parameter rows share view type 3, so a recycled view may carry
            // the other layout; the row is inflated again when the item's creator changed. Because
            // setViewCreator, called from the ParamListItem constructor, sets mViewCreatorUpdated
            // and nothing here clears it, this branch inflates on every call.
            if (item.mViewCreatorUpdated || convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.v_drag_list_active_item, parent,
                        false);
            }

            ((TextView) convertView.findViewById(R.id.text))
                    .setText(item.mField);
            return convertView;
        }
    };
    /**
     * Same as the active holder but with the passive layout; used for hidden keys and for every
     * parameter dropped below the divider.
     */
    ViewCreator mPassiveParamsHolder = new ViewCreator() {

        @Override
        public View getView(View convertView, ViewGroup parent, Object tag) {
            ParamListItem item = (ParamListItem) tag;
            if (item.mViewCreatorUpdated || convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.v_drag_list_passive_item, parent,
                        false);
            }
            ((TextView) convertView.findViewById(R.id.text))
                    .setText(item.mField);

            return convertView;
        }
    };

    /**
     * Shared guard for both deletion paths, the whole group from the header button and checked
     * products from the selection mode; it is set before a request starts and cleared in that
     * request's callbacks.
     */
    boolean mDeleting = false;

    /**
     * Renders the title above the shown parameters, with the 'distinct values only' toggle and the
     * delete-group button; the listeners are set on every bind and read the fragment's fields when
     * clicked, so they act on the group shown at that moment.
     */
    ViewCreator mTitle2Holder = new ViewCreator() {
        @Override
        public View getView(View convertView, ViewGroup parent, Object tag) {

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.v_drag_list_header_with_buttons,
                        parent, false);
            }
            ((TextView) convertView.findViewById(R.id.text))
                    .setText(((TitleListItem) tag).mText);

            CheckedTextView checkBox = (CheckedTextView) convertView.findViewById(R.id.compare_distinct_only);
            checkBox.setChecked(mComparisonGroupSettings.showDistinctiveValues());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView checkBox = (CheckedTextView) v;
                    // CheckedTextView does not toggle itself on click, so the state is flipped
                    // here and then written into the group settings.
                    checkBox.setChecked(!checkBox.isChecked());
                    mComparisonGroupSettings.setShowDistinctiveValues(checkBox.isChecked());
                }
            });

            convertView.findViewById(R.id.delete_comparison_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while any deletion is running; onAnyResult clears the flag for
                    // this request.
                    if (mDeleting) return;
                    mDeleting = true;
                    // Finishing the selection mode runs onDestroyActionMode, which clears the
                    // checked rows before the list is hidden.
                    if (mActionMode != null)
                        mActionMode.finish();
                    // The list is hidden behind the progress view until the server answers;
                    // onAnyResult restores both.
                    mProgressView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    // The id comes from the globals' last viewed group, so the request targets
                    // whichever group setLastViewedGroup last recorded, not the spinner position.
                    getServer().deleteComparisonGroup(getGlobals().getLastViewedGroup().id,
                            new ServerResponseHandler(ServerOpResponse.class) {
                                @Override
                                protected void onAnyResult(boolean success, Object response) {
                                    super.onAnyResult(success, response);
                                    mDeleting = false;
                                    mProgressView.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                protected void onErrorOrWrongData(boolean success, Object response) {
                                    super.onErrorOrWrongData(success, response);
                                    mProgressView.setVisibility(View.GONE);
                                }

                                @Override
                                protected void onSuccess(Object data) {
                                    // Collects the ids of the group's products before its settings
                                    // are cleared, skipping entries whose item is null; the size
                                    // of this list is the count later passed to the host.
                                    List<Integer> items = new ArrayList<>(
                                            mComparisonGroupSettings.getItemComparisonData().size());
                                    for (ComparisonItem item: mComparisonGroupSettings.getItemComparisonData()) {
                                        if (item.item != null)
                                            items.add(item.item.getId());
                                    }

                                    // The cached settings are cleared and the group removed from
                                    // the group list only when settings for its id exist.
                                    if (getGlobals().getComparisonGroupSettings(getGlobals().getLastViewedGroup().id)
                                            != null) {
                                        getGlobals().getComparisonGroupSettings(getGlobals().getLastViewedGroup().id)
                                                .clear();
                                        getGlobals().getComparisonGroups().remove(getGlobals().getLastViewedGroup());
                                    }

                                    // The response may arrive after the fragment is detached; the
                                    // view, globals and host updates below run only while it is
                                    // still added.
                                    if (isAdded()) {
                                        // If groups remain, the first becomes current and the
                                        // spinner is refilled; otherwise the list stays hidden and
                                        // the inherited empty-state handler runs.
                                        if (getGlobals().getComparisonGroups().size() > 0) {
                                            setFirstGroupActive();
                                        } else {
                                            mListView.setVisibility(View.GONE);
                                            onComparisonDataIsEmpty(2);
                                        }
                                        // Drops the deleted group's product ids from the global
                                        // compared collection, then reports their count to the
                                        // host.
                                        getGlobals().getComparedItems().removeAll(items);
                                        mListener.onComparisonGroupDelete(items.size());
                                    }
                                }
                            });
                }
            });
            return convertView;
        }
    };

    /**
     * Resolves the three roles the fragment needs from its host activity, rethrowing a failed cast
     * with a message naming the missing interface, so attaching to any other activity fails here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFragmentHelper = (FragmentHelper) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement FragmentHelper");
        }
        try {
            mComparisonProvider = (ItemComparisonProvider) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement ItemComparisonProvider");
        }
        try {
            mListener = (Listener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement Listener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the last viewed group's data when it is not marked loaded, and the result arrives
        // in onGroupComparisonDataLoad; otherwise the list is rebuilt from the settings already
        // held. ProductListItem clears the loaded flag when a row has no item, which forces a
        // reload here.
        if (!isDataLoaded()) {
            mProgressView.setVisibility(View.VISIBLE);
            loadComparisonDataByGroup(getGlobals().getLastViewedGroup());
        } else {
            makeList(mComparisonGroupSettings);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mComparisonGroupSettings = getGroupSettings();
        View v = inflater.inflate(R.layout.f_comparison_settings, null, false);
        mImageLoader = getImageLoader();
        mListView = (DragSortListView) v.findViewById(android.R.id.list);
        // On older platform versions addHeaderView must come before setAdapter; the adapter is set
        // later, in makeList. The header is no list item, so taps on it outside its spinner reach
        // no item listener.
        mListView.addHeaderView(loadCategories(), null, false);
        mProgressView = v.findViewById(R.id.loading);

        return v;
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        // Sends the screen tag to analytics from the inherited onFirstCreate hook.
        Utils.tagScreen(getActivity(), "ComparisonSettings", "ComparingPage");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Empties the menu built so far, leaving this screen without option items.
        menu.clear();
    }

    @Override
    public String getTitle() {
        return getString(R.string.comparison_settings);
    }

    /**
     * Builds the list header holding the group spinner; spinner positions match
     * getComparisonGroups indices, because createSpinnerAdapter fills the names in that order.
     */
    private View loadCategories() {
        View header = getActivity().getLayoutInflater().inflate(R.layout.v_comparison_settings_header, null, false);
        mSpinner = (CategorySpinner) header.findViewById(R.id.spinner);

        mSpinner.setAdapter(createSpinnerAdapter());
        // Starts on the last viewed group; indexOf yields -1 if that group is not in the list.
        mSpinner.setSelection(getGlobals().getComparisonGroups().indexOf(getGlobals().getLastViewedGroup()));
        mSpinner.setSelectionListenerDelayed(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mActionMode != null)
                    mActionMode.finish();
                // A group with empty cached settings is fetched first, and
                // onGroupComparisonDataLoad rebuilds the list when the data arrives; otherwise the
                // group becomes the last viewed one and its cached settings are shown at once.
                if (getGlobals().getComparisonGroupSettings(getGlobals().getComparisonGroups().get(position).id).isEmpty()) {
                    mProgressView.setVisibility(View.VISIBLE);
                    loadComparisonDataByGroup(getGlobals().getComparisonGroups().get(position));
                } else {
                    getGlobals().setLastViewedGroup(getGlobals().getComparisonGroups().get(position));
                    mComparisonGroupSettings = getGroupSettings();
                    makeList(getGlobals().getComparisonGroupSettings(getGlobals().getComparisonGroups()
                            .get(position).id));
                }
                // Runs on both paths, so choice mode and checked rows are reset even when no
                // selection mode was open.
                cancelActionMode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return header;
    }

    /**
     * Called when a group's data arrives; refreshes the field from the inherited getter and
     * rebuilds the list from that group's cached settings before hiding the progress view.
     */
    @Override
    protected void onGroupComparisonDataLoad(int groupId, List<ComparisonItem> items, List<ComparisonItem> optItems) {
        mComparisonGroupSettings = getGroupSettings();
        makeList(getGlobals().getComparisonGroupSettings(groupId));
        mProgressView.setVisibility(View.INVISIBLE);
    }

    private ArrayAdapter<CharSequence> createSpinnerAdapter() {
        String[] strings = new String[getGlobals().getComparisonGroups().size()];
        int i = 0;
        for (ComparisonGroup g : getGlobals().getComparisonGroups()) {
            strings[i++] = g.name;
        }
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.v_category_spinner_row, strings);
        spinnerAdapter.setDropDownViewResource(R.layout.v_category_spinner_row);
        return spinnerAdapter;
    }

    /**
     * Flattens the settings into rows: products, the shown-parameters title, visible keys, the
     * all-parameters title, hidden keys. For example, 2 products, 2 visible keys and 1 hidden key
     * give products at 0-1, the title at 2, visible keys at 3-4, the divider title at 5 and the
     * hidden key at 6, so dividerPos is 5. Products are group 4, the first title group 3, and all
     * parameters and the divider title group 2, so parameters can be dragged across the divider
     * but products cannot leave their block.
     */
    private ArrayList<IDragListItem> makeList(ComparisonGroupSettings groupSettings) {
        ArrayList<IDragListItem> list = new ArrayList<>();

        for (ComparisonItem item : groupSettings.getItemComparisonData()) {
            list.add(new ProductListItem(item));
        }

        list.add(new TitleListItem("Сравниваемые параметры", 3, 5, mTitle2Holder));

        for (String mActiveKey : groupSettings.getVisibleKeyOrder()) {
            // A visible key is draggable only while more than one is visible; checkParam and the
            // default drag path skip keys that are not.
            ParamListItem paramListItem = new ParamListItem(mActiveKey, 2, 3,
                    groupSettings.getVisibleKeyOrder().size() > 1, true, true, mActiveParamsHolder);
            list.add(paramListItem);
        }

        // Index of the all-parameters title, equal to the product count plus the visible count
        // plus one; the adapter treats rows above it as active and rows below it as hidden.
        int dividerPos = list.size();

        list.add(new TitleListItem("Все параметры", 2, 6, mDividerHolder));

        for (String mHintKey : groupSettings.getHiddenKeyOrder())
            list.add(new ParamListItem(mHintKey, 2, 3, true, true, false, mPassiveParamsHolder));

        mAdapter = new SectionAdapter(list);
        mAdapter.setActivePassiveDivider(dividerPos);
        // With a single visible key the adapter remembers its row, so updateParamDragableState can
        // make it draggable again once a second key becomes visible.
        if (groupSettings.getVisibleKeyOrder().size() == 1)
            mAdapter.mUndraggableParam = (ParamListItem) list.get(dividerPos - 1);

        // The adapter serves as drop, remove, click and long-click listener, and the controller as
        // float-view manager and touch listener; all of them are replaced on each rebuild.
        mListView.setDropListener(mAdapter);

        SectionController controller = new SectionController(mListView, mAdapter);

        mListView.setFloatViewManager(controller);
        mListView.setOnTouchListener(controller);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mListView.setOnItemLongClickListener(mAdapter);
        mListView.setRemoveListener(mAdapter);

        return list;
    }

    /**
     * Makes the first group current and refills the spinner with the current group names; does
     * nothing once the fragment is detached from its activity.
     */
    private void setFirstGroupActive() {
        if (getActivity() == null)
            return;
        getGlobals().setLastViewedGroup(getGlobals().getComparisonGroups().get(0));
        mComparisonGroupSettings = getGroupSettings();
        mSpinner.setAdapter(createSpinnerAdapter());
    }

    /**
     * Section title row that is never enabled, draggable or deletable, and is rendered by the
     * ViewCreator it is given.
     */
    class TitleListItem implements IDragListItem, Comparable<TitleListItem> {
        private final String mText;
        private final int mType;
        private final boolean mDragable;
        private final boolean mIsEnabled;
        private final int mGroup;
        private ViewCreator mViewCreator;

        public TitleListItem(String text, int group, int type, ViewCreator viewCreator) {
            mText = text;
            mType = type;
            mDragable = false;
            mIsEnabled = false;
            mGroup = group;
            setViewCreator(viewCreator);
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            return mViewCreator != null ? mViewCreator.getView(convertView, parent, this) : null;
        }

        @Override
        public int type() {
            return mType;
        }

        @Override
        public boolean isEnabled() {
            return mIsEnabled;
        }

        @Override
        public boolean isDragable() {
            return mDragable;
        }

        public void setViewCreator(ViewCreator viewCreator) {
            mViewCreator = viewCreator;
        }

        @Override
        public int group() {
            return mGroup;
        }

        @Override
        public int compareTo(TitleListItem another) {
            return mText.compareTo(another.mText);
        }

        @Override
        public boolean isDeletable() {
            return false;
        }
    }

    /**
     * A parameter key row; mIsActive tells whether the key is in the visible order or the hidden
     * order, and drop keeps it and the view creator in step when the row crosses the divider.
     */
    class ParamListItem implements IDragListItem, Comparable<String> {
        String mField;
        int mType;
        boolean mDragable;
        boolean mIsEnabled;
        ViewCreator mViewCreator;
        /**
         * Set by setViewCreator so the holders inflate a fresh layout instead of reusing a
         * recycled one.
         */
        boolean mViewCreatorUpdated = false;
        boolean isUniq = true;
        boolean mIsActive;
        private final int mGroup;


        public ParamListItem(String title, int group, int type, boolean dragable,
                             boolean enabled, boolean active, ViewCreator viewCreator) {
            mField = title;
            mType = type;
            mDragable = dragable;
            mIsEnabled = enabled;
            mIsActive = active;
            mGroup = group;
            setViewCreator(viewCreator);
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            return mViewCreator != null ? mViewCreator.getView(convertView, parent, this) : null;
        }

        @Override
        public int type() {
            return mType;
        }

        @Override
        public boolean isEnabled() {
            return mIsEnabled;
        }

        @Override
        public boolean isDragable() {
            return mDragable;
        }

        public void setViewCreator(ViewCreator viewCreator) {
            mViewCreator = viewCreator;
            mViewCreatorUpdated = true;
        }

        @Override
        public int group() {
            return mGroup;
        }

        public void setActive(boolean active) {
            mIsActive = active;
        }

        @Override
        public int compareTo(String another) {
            // Compares the key with a plain string, not with another row.
            return mField.compareTo(another);
        }

        @Override
        public boolean isDeletable() {
            return false;
        }
    }

    /**
     * Row for one compared product, rendered by the default product layout because no ViewCreator
     * is ever set; it is the only row kind that reports itself deletable.
     */
    class ProductListItem implements IDragListItem {
        private boolean mIsDragable = true;
        private final ComparisonItem mItem;
        private final ViewCreator mViewCreator;

        public ProductListItem(ComparisonItem item) {
            mItem = item;
            mViewCreator = null;
        }

        private View getDefaultView(View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.v_drag_list_product_item, parent, false);
            // A product without loaded data clears the inherited loaded flag, so the next onResume
            // fetches the group again; the row keeps whatever the inflated or recycled view shows.
            if (mItem == null || mItem.item == null) {
                setIsDataLoaded(false);
                return convertView;
            }
            ((TextView) convertView.findViewById(R.id.text))
                    .setText(mItem.item.getName());
            ((UNetworkImageView) convertView.findViewById(R.id.image))
                    .setImageUrl(mItem.item.getAverageImageUri(), mImageLoader);

            return convertView;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            return mViewCreator != null ? mViewCreator.getView(convertView, parent, this)
                    : getDefaultView(convertView, parent);
        }

        @Override
        public boolean isDragable() {
            return mIsDragable;
        }

        @Override
        public int group() {
            // Group 4 is used only by product rows, so onDragFloatView keeps a dragged product
            // inside the product block.
            return 4;
        }

        @Override
        public boolean isDeletable() {
            return true;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public int type() {
            return 2;
        }
    }

    /**
     * Decides where drags may start and clamps the floating row to the block of rows in its own
     * group.
     */
    private class SectionController extends DragSortController {
        private final SectionAdapter mAdapter;
        DragSortListView mDslv;
        private int mPos;

        public SectionController(DragSortListView dslv, SectionAdapter adapter) {
            // The drag handle is the row's text view; removal is switched off, so the fling remove
            // mode set next has no effect.
            super(dslv, R.id.text, 0, 0);
            setRemoveEnabled(false);
            setRemoveMode(DragSortController.FLING_REMOVE);
            mDslv = dslv;
            mAdapter = adapter;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // The hit position counts the header row, hence the subtraction when adapter items are
            // looked up.
            int pos = super.dragHandleHitPosition(ev);
            if (mActionMode == null
                    || mAdapter.getItem(pos - mDslv.getHeaderViewsCount()) instanceof ProductListItem) {
                // While any choice mode is still set (during selection, or until
                // cancelActionMode's posted reset runs), no drag starts on this path.
                if (mDslv.getChoiceMode() != AbsListView.CHOICE_MODE_NONE)
                    return DragSortController.MISS;
                // Rows that are not draggable, such as titles and a lone visible key, never start
                // a drag on this path.
                if (!(mAdapter.getItem(pos - mDslv.getHeaderViewsCount())).isDragable()) {
                    return DragSortController.MISS;
                }
                int width = mDslv.getWidth();

                int x = (int) ev.getX();
                final float density = mDslv.getContext().getResources().getDisplayMetrics().density;
                // Only touches in the rightmost 48dp start a drag. For example, with a width of
                // 1080 and density 3 the band is (int) 144.5 = 144 px, so x must exceed 936.
                int rightMargin = x - (width - (int) (48.0f * density + 0.5f));
                if (rightMargin > 0) {
                    return pos;
                }
            } else {
                // in action mode non-product rows are dragged only by their right edge
                int width = mDslv.getWidth();
                final float density = mDslv.getContext().getResources().getDisplayMetrics().density;
                if ((int) ev.getX() > width - (int) (48.0f * density + 0.5f)) {
                    return pos;
                }
            }

            return DragSortController.MISS;
        }

        /**
         * Passes on only touches that hit a drag handle, leaving other taps to the list's click
         * handling; every action is also logged.
         */
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if (ev == null)
                return false;
            Log.i("Touch", ev.getAction() + "");
            if (super.dragHandleHitPosition(ev) < 0)
                return false;
            return super.onTouch(v, ev);
        }

        /**
         * Stores the dragged position for onDragFloatView and renders a fresh float view through
         * the adapter.
         */
        @Override
        public View onCreateFloatView(int position) {
            mPos = position;
            return mAdapter.getView(position, null, mDslv);
        }

        /**
         * Limits the float view to the block of rows sharing the dragged row's group. For a
         * product at index 1, with products at 0-1, the upward scan finds nothing and minPos stays
         * at minus the header count, which maps to the header's child index when the list is
         * scrolled to the top. The downward scan stops at the title at index 2, so the row cannot
         * pass it.
         */
        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {

            final int first = mDslv.getFirstVisiblePosition();
            final int lvDivHeight = mDslv.getDividerHeight();

            View sampleView = null;
            IDragListItem item = mAdapter.getItem(mPos);
            int minPos = -mDslv.getHeaderViewsCount();

            for (int i = mPos - 1; i > 0; i--) {
                if (item.group() != mAdapter.getItem(i).group()) {
                    minPos = i;
                    break;
                }
            }
            int maxPos = mAdapter.getCount();

            for (int i = mPos + 1; i < mAdapter.getCount(); i++) {
                if (item.group() != mAdapter.getItem(i).group()) {
                    maxPos = i;
                    break;
                }
            }

            // getChildAt returns null when the bounding row is off screen, and in that case this
            // side is not clamped.
            if (mPos > minPos) {
                sampleView = mDslv.getChildAt(minPos - first + mDslv.getHeaderViewsCount());
                if (sampleView != null) {
                    int limit = sampleView.getBottom() + lvDivHeight;
                    if (floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                }
            }
            if (mPos < maxPos) {
                sampleView = mDslv.getChildAt(maxPos - first + mDslv.getHeaderViewsCount());
                if (sampleView != null) {
                    // Keeps the float's bottom edge above the top of the first row past the block,
                    // less the divider height.
                    int limit = sampleView.getTop() - lvDivHeight - floatView.getHeight();
                    if (floatPoint.y > limit) {
                        floatPoint.y = limit;
                    }
                }
            }
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }
    }

    /**
     * Owns the row list and the divider index, and on each drop mirrors the move into the
     * settings' product, visible-key and hidden-key lists.
     */
    private class SectionAdapter extends BaseAdapter implements
            DragSortListView.DropListener, DragSortListView.RemoveListener,
            AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        private final TreeSet<Integer> mTypes;
        private List<IDragListItem> mItems;
        private ParamListItem mUndraggableParam;
        private int mDividerPosition;

        /**
         * Collects the distinct view types present, so getViewTypeCount can size the view
         * recycler.
         */
        public SectionAdapter(List<IDragListItem> items) {
            mItems = items;
            mTypes = new TreeSet<>();

            for (IDragListItem i : mItems) {
                if (!mTypes.contains(i.type()))
                    mTypes.add(i.type());
            }
        }

        /**
         * Tapping a draggable parameter moves it across the divider. With products at 0-1, the
         * title at 2, visible keys at 3-4, the divider at 5 and a hidden key at 6, tapping 6 calls
         * drop(6, 5), which makes it the last visible key and moves the divider to 6; tapping 3
         * calls drop(3, 6), which appends it to the hidden keys.
         */
        private void checkParam(int position) {
            IDragListItem mItem = mItems.get(position);
            if (mItem instanceof ParamListItem && ((ParamListItem) mItem).mDragable) {
                if (position < mDividerPosition) {
                    drop(position, mItems.size() - 1);
                } else {
                    drop(position, mDividerPosition);
                }
                notifyDataSetChanged();
                updateParamDragableState();
            }
        }

        public void setActivePassiveDivider(int position) {
            mDividerPosition = position;
        }

        /**
         * Moves a row and keeps mDividerPosition at the index of the all-parameters title:
         * removing a row above it shifts it up, and inserting at or above it shifts it down.
         */
        @Override
        public void drop(int from, int to) {
            Log.d("drop", "from:" + from + " to:" + to);
            if (from == to)
                return;

            IDragListItem mFrom = mItems.remove(from);

            if (from < mDividerPosition) { // from is active
                --mDividerPosition;
            }

            mItems.add(to, mFrom);

            if (to <= mDividerPosition) { // to is active
                ++mDividerPosition;
            }

            // Products come before every other row, so their adapter indices equal their positions
            // in the product list and are used unchanged.
            if (mFrom instanceof ProductListItem) {
                mComparisonGroupSettings.getItemComparisonData().add(to,
                        mComparisonGroupSettings.getItemComparisonData().remove(from));
            } else if (mFrom instanceof ParamListItem) {
                // Computed from the row's state before the move and before any key list changes;
                // the key lists are then edited in place.
                int listIndexFrom = getParamListIndex(((ParamListItem) mFrom).mIsActive, from);
                // After the divider update, any index below the divider belongs to the hidden
                // area.
                if (to > mDividerPosition) {
                    // dropped into passive area
                    int listIndexTo = getParamListIndex(false, to);
                    // Passive indices from getParamListIndex come out one too high because the
                    // divider title also precedes hidden keys, so the hidden-to-hidden move
                    // subtracts one from both. The active-to-hidden branch keeps listIndexTo as it
                    // is, because the visible count used to compute it still includes the moving
                    // key.
                    if (((ParamListItem) mFrom).mIsActive) {
                        // from active to hidden area
                        String item = mComparisonGroupSettings.getVisibleKeyOrder().get(listIndexFrom);
                        mComparisonGroupSettings.getVisibleKeyOrder().remove(listIndexFrom);
                        mComparisonGroupSettings.getHiddenKeyOrder().add(listIndexTo, item);
                    } else {
                        // from passive to passive
                        mComparisonGroupSettings.getHiddenKeyOrder().add(listIndexTo - 1,
                                mComparisonGroupSettings.getHiddenKeyOrder().remove(listIndexFrom - 1));
                    }
                    ((ParamListItem) mFrom).setViewCreator(mPassiveParamsHolder);
                    ((ParamListItem) mFrom).mIsActive = false;
                } else {
                    // dropped into active area
                    int listIndexTo = getParamListIndex(true, to);

                    // A hidden key's from-index also needs the minus one; its target index in the
                    // visible list needs none.
                    if (!((ParamListItem) mFrom).mIsActive) {
                        // from hidden to active
                        String item = mComparisonGroupSettings.getHiddenKeyOrder().get(listIndexFrom - 1);
                        mComparisonGroupSettings.getHiddenKeyOrder().remove(listIndexFrom - 1);
                        mComparisonGroupSettings.getVisibleKeyOrder().add(listIndexTo, item);
                    } else {
                        // from active to active
                        mComparisonGroupSettings.getVisibleKeyOrder().add(listIndexTo,
                                mComparisonGroupSettings.getVisibleKeyOrder().remove(listIndexFrom));
                    }

                    ((ParamListItem) mFrom).setViewCreator(mActiveParamsHolder);

                    ((ParamListItem) mFrom).mIsActive = true;
                }
            }

            notifyDataSetChanged();
            updateParamDragableState();
        }

        /**
         * Locks the only visible key against dragging and tapping, or unlocks the remembered key
         * once more than one is visible. That lone key sits right after the products and the
         * title, at the product count plus one.
         */
        private void updateParamDragableState() {
            if (mComparisonGroupSettings.getVisibleKeyOrder().size() == 1) {
                int pos = mComparisonGroupSettings.getItemComparisonData().size() + 1;
                mUndraggableParam = (ParamListItem) mAdapter.getItem(pos);
                mUndraggableParam.mDragable = false;
            } else {

                if (mUndraggableParam != null) {
                    mUndraggableParam.mDragable = true;
                }
            }
        }

        /**
         * Turns an adapter index into a key-list index. Active: the index minus (products + 1), so
         * with 2 products index 3 gives 0. Passive: the index minus (products + visible + 1), one
         * past the real hidden index because the divider title also precedes hidden keys, which
         * callers adjust for.
         */
        private int getParamListIndex(boolean active, int position) {
            int size = 0;
            if (active)
                size += mComparisonGroupSettings.getItemComparisonData().size();
            else
                size += mComparisonGroupSettings.getItemComparisonData().size()
                        + mComparisonGroupSettings.getVisibleKeyOrder().size();
            size += 1;
            return position - size;
        }

        /**
         * Moves the divider up after every removal, matching the removal of a row above it.
         */
        @Override
        public void remove(int which) {
            mItems.remove(which);
            --mDividerPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mItems.get(position).isEnabled();
        }

        /**
         * Item types serve directly as view-type ids (2, 3, 5 and 6 here), so the count is the
         * largest type plus one rather than the number of distinct types.
         */
        @Override
        public int getViewTypeCount() {
            return mTypes.last() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public IDragListItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).type();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return mItems.get(position).getView(convertView, parent);
        }

        /**
         * The position counts the header. Long-pressing a product opens selection mode with that
         * row checked, and the choice mode must be multiple first or setItemChecked has no effect;
         * a long press on a product while the mode is open ends it. Returning true keeps the press
         * from also firing a click.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (mItems.get(position - mListView.getHeaderViewsCount()) instanceof ProductListItem) {
                if (mActionMode == null) {
                    mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);

                    mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

                    mListView.setItemChecked(position, true);
                    mActionMode.setTitle(ConjugationUtils.selected(1, getActivity()));
                } else {
                    mActionMode.finish();
                }
                return true;
            }
            return false;
        }

        /**
         * In multiple choice mode the list toggles a row's checked state before calling this, so
         * parameter rows are unchecked again here and only products stay selected; for products
         * the title shows the number of checked rows, and unchecking the last one ends the mode.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int text, long id) {
            text -= mListView.getHeaderViewsCount(); // ListView has header view
            IDragListItem cmpItem = getItem(text);
            if (cmpItem instanceof ParamListItem) {
                mListView.setItemChecked(text + mListView.getHeaderViewsCount(), false);

                checkParam(text);
            } else {
                if (mActionMode != null && cmpItem instanceof ProductListItem) {
                    int cnt = 0;
                    for (int i = mListView.getCount() - 1; i >= 0; --i) {
                        if (mListView.isItemChecked(i)) {
                            ++cnt;
                        }
                    }
                    if (cnt == 0) {
                        mActionMode.finish();
                    } else {
                        mActionMode.setTitle(ConjugationUtils.selected(cnt, getActivity()));
                    }
                }
            }
        }
    }

    /**
     * Selection mode for deleting products, using the basket context menu.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.basket_context, menu);
            mode.setTitle(ConjugationUtils.selected(0, getActivity()));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // There is nothing to update when the mode is prepared, hence false.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // Checked positions are read before finishing, since finishing runs
                    // cancelActionMode, which clears them.
                    deleteSelectedItemsFromComparison(mListView.getCheckedItemPositions());
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            cancelActionMode();
        }
    };

    /**
     * Clears the checks and redraws at once, but resets the choice mode to none in a posted
     * runnable that runs after the current event is handled; until then startDragPosition refuses
     * every drag.
     */
    private void cancelActionMode() {
        mListView.clearChoices();
        mListView.invalidateViews();
        mListView.post(new Runnable() {
            @Override
            public void run() {

                mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            }
        });
        mActionMode = null;
    }

    /**
     * Removes the checked products from the adapter at once, then asks the host activity to drop
     * their ids from the comparison; the callbacks decide the next screen state.
     */
    private void deleteSelectedItemsFromComparison(SparseBooleanArray array) {
        if (mDeleting) return;
        mDeleting = true;
        if (array == null || array.size() == 0)
            return;
        List<IDragListItem> items = new ArrayList<>();
        for (int i = 0; i < array.size(); ++i) {
            if (array.valueAt(i)) {
                // Checked positions count the header, so they are shifted to adapter indices;
                // every row is collected before any removal, so the later indices stay valid.
                items.add(mAdapter.mItems.get(array.keyAt(i) - mListView.getHeaderViewsCount()));
            }
        }
        if (items.size() > 0) {
            int[] itemsToDelete = new int[items.size()];
            for (int i=0; i<items.size(); ++i) {
                // Each removed product sat above the divider, so the divider moves up once per
                // item; the cast holds because onItemClick leaves only product rows checked.
                mAdapter.mItems.remove(items.get(i));
                --mAdapter.mDividerPosition;
                itemsToDelete[i] = ((ProductListItem)items.get(i)).mItem.item.getId();
            }
            mAdapter.notifyDataSetChanged();

            mProgressView.setVisibility(View.VISIBLE);

            // The group settings are left untouched here, so onException can rebuild the full list
            // from them and bring the removed rows back.
            mComparisonProvider.removeItemsFromComparisonBundle(
                    itemsToDelete,
                    new AsyncTaskListener<Void>() {
                        @Override
                        public void onComplete(Void aVoid) {
                            mDeleting = false;
                            mProgressView.setVisibility(View.GONE);
                            // With nothing left to compare, the list is hidden behind the empty
                            // state; if only this group ran out of products, the first group
                            // becomes current; otherwise the selection is reset and the list
                            // redrawn.
                            if (getGlobals().getComparedItems().size() == 0) {
                                mListView.setVisibility(View.GONE);
                                onComparisonDataIsEmpty(2);
                            } else {
                                if (mComparisonGroupSettings.getItemComparisonData().size() == 0) {
                                    setFirstGroupActive();
                                } else {
                                    onPostCancelActionMode();
                                }
                            }
                        }

                        @Override
                        public void onException(Exception exp) {
                            mDeleting = false;
                            mProgressView.setVisibility(View.GONE);
                            makeList(mComparisonGroupSettings);
                        }
                    }
            );
        }
    }

    /**
     * Like cancelActionMode, but leaves mActionMode as it is and also notifies the adapter once
     * the choice mode is reset.
     */
    private void onPostCancelActionMode() {
        mListView.clearChoices();
        mListView.invalidateViews();
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Contract shared by all list rows: type() is the view-type id, group() is the block a drag is
     * held in, and getView renders the row.
     */
    interface IDragListItem {
        public View getView(View convertView, ViewGroup parent);

        public int type();

        public boolean isEnabled();

        public boolean isDragable();

        public boolean isDeletable();

        public int group();
    }

    /**
     * Renders a row; data is the row object asking for its view.
     */
    interface ViewCreator {
        public View getView(View convertView, ViewGroup parent, Object data);
    }
}
