/*
 * Shows a side-by-side comparison table of items, with a fixed header row of item names and
 * images, a fixed left column of attribute names, and HTML-formatted values in the body. On resume
 * the fragment picks one of three paths: an empty state when no items or groups are stored, a
 * server fetch when data is not loaded yet, or a rebuild of the table from the cached group
 * settings. The fetch stores the returned groups in the globals and chooses the current group
 * before handing it to loadComparisonDataByGroup. onGroupComparisonDataLoad then gives the adapter
 * a ComparisonTable built from that group's settings. The adapter uses -1 for the header row and
 * the key column, and it caches row heights that it estimates by simulating word wrap.
 */
package ru.galtavan.mobapp.fragment.comparison;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.HashMap;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.fragment.FragmentHelper;
import ru.galtavan.mobapp.fragment.comparison.model.ComparisonTable;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.model.ComparisonGroup;
import ru.galtavan.mobapp.model.ComparisonGroupMap;
import ru.galtavan.mobapp.model.ComparisonItem;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.TextUtils;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.UItemPopupMenu;

/**
 * Comparison screen for the active comparison group; it shares mComparisonGroupSettings, the
 * stored comparison groups and the last viewed group with the rest of the comparison code.
 */
public class ItemComparisonFragment extends ComparisonFragment {

    /**
     * Null until the options menu is created, which is why loadData and onGroupComparisonDataLoad
     * check it before toggling it; it stays disabled while a load is running.
     */
    private MenuItem mSettingsMenuItem;

    private TableFixHeaders mTableLayout;
    private CompareItemsTableAdapter mAdapter;
    private View mProgressView;
    private ImageLoader mImageLoader;

    private Basket.BasketChangeListener mBasketChangeListener;
    private Bookmarks.BookmarkProvider mBookmarkProvider;

    /**
     * Passes the title and an empty Bundle to the parent's two-argument setArguments.
     */
    public static ItemComparisonFragment getInstance(String title) {
        ItemComparisonFragment fragment = new ItemComparisonFragment();
        fragment.setArguments(title, new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement FragmentHelper, Basket.BasketChangeListener and
        // Bookmarks.BookmarkProvider; attaching to any other activity fails at once with a
        // ClassCastException naming the missing interface.
        try {
            mFragmentHelper = (FragmentHelper) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement FragmentHelper");
        }

        try {
            mBasketChangeListener = (Basket.BasketChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Basket.BasketChangeListener");
        }

        try {
            mBookmarkProvider = (Bookmarks.BookmarkProvider) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Bookmarks.BookmarkProvider");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().getRequestedOrientation();
        // Posting to a Handler created here runs the check on the current thread's looper after
        // the current message has finished.
        new Handler().post(() -> {
            // Shows the empty state only when there are neither compared items nor groups; having
            // either one is enough to try loading.
            if (getGlobals().getComparedItems().size() == 0 && getGlobals().getComparisonGroups().size() == 0) { // нет ссылок
                mTableLayout.setVisibility(View.GONE);
                onComparisonDataIsEmpty(1);
            } else if (!isDataLoaded()) { // есть данные, не хватает с сервера
                loadData();
            } else { // перезагрузка данных из списка ссылок
                mProgressView.setVisibility(View.VISIBLE);
                // Keeps the progress view up for 250 ms, then rebuilds the table from
                // mComparisonGroupSettings as set in onCreateView.
                new Handler().postDelayed(() -> {
                    mAdapter.setData(new ComparisonTable(mComparisonGroupSettings));
                    mProgressView.setVisibility(View.GONE);
                }, 250);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_item_comparison, null, false);

        mTableLayout = (TableFixHeaders) v.findViewById(R.id.table);
        // Must run before the adapter exists, because the resume path and the header click handler
        // both read mComparisonGroupSettings.
        updateComparisonData();

        mImageLoader = getImageLoader();

        // The header cell's tag is its column index, so headerItemId is a column used as the key
        // into getItemComparisonData(); the click logs an analytics open event and then pushes the
        // item's page.
        mAdapter = new CompareItemsTableAdapter(headerItemId -> {
            Utils.tagEvent(getActivity(), Events.ProductEventMap.open(
                    mComparisonGroupSettings.getItemComparisonData().get(headerItemId).item, "ComparingPage"));

            mFragmentHelper.addNewFragment(ItemFragment.newInstance(
                    mComparisonGroupSettings.getItemComparisonData().get(headerItemId).item, true, false));
        });

        mTableLayout.setAdapter(mAdapter);

        mProgressView = v.findViewById(R.id.loading);
        return v;
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
        inflater.inflate(R.menu.compare_items, menu);
        mSettingsMenuItem = menu.findItem(R.id.settings);
        // Reflects the load state only at the moment the menu is built; later loads toggle it
        // through the stored reference.
        mSettingsMenuItem.setEnabled(isDataLoaded());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            mFragmentHelper.addNewFragment(ComparisonSettingsFragment.getInstance(getString(R.string.comparison_settings)));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.compares);
    }

    /**
     * Uses the active group's settings only when at least one group exists and those settings are
     * non-empty; otherwise the field becomes null.
     */
    private void updateComparisonData() {
        if ((getGlobals().getComparisonGroups().size() > 0) && !getGlobals().getComparisonGroupSettings(defineActiveViewedGroupId()).isEmpty()) {
            mComparisonGroupSettings = getGlobals().getComparisonGroupSettings(defineActiveViewedGroupId());
        } else {
            mComparisonGroupSettings = null;
        }
    }

    /**
     * Returns the last viewed group's id, or else the first stored group's id; the fallback throws
     * on an empty group list, which updateComparisonData avoids by checking the size first.
     */
    private int defineActiveViewedGroupId() {
        return getGlobals().getLastViewedGroup() == null
                ? getGlobals().getComparisonGroups().get(0).id
                : getGlobals().getLastViewedGroup().id;
    }

    /**
     * Disables settings while the request is in flight so the settings screen can't open on
     * partial data.
     */
    private void loadData() {
        if (mSettingsMenuItem != null) {
            mSettingsMenuItem.setEnabled(false);
        }

        mProgressView.setVisibility(View.VISIBLE);

        getServer().getItemComparisonGroups(new ServerResponseHandler(ComparisonGroupMap.class) {

            @Override
            protected void onSuccess(Object response) {
                if (response != null) {
                    ComparisonGroupMap comparisonGroupMap = (ComparisonGroupMap) response;

                    // A null response or an empty map falls through to hiding the progress view
                    // and showing a toast.
                    if (comparisonGroupMap.size() != 0) {
                        ComparisonGroup currentGroup = null;
                        // Keeps the last viewed group if the server still returns its id;
                        // otherwise it takes the first group in the map's iteration order and
                        // remembers it as last viewed.
                        if (getGlobals().getLastViewedGroup() != null
                            && comparisonGroupMap.containsKey(getGlobals().getLastViewedGroup().id)) {
                            currentGroup = getGlobals().getLastViewedGroup();
                        } else {
                            currentGroup = comparisonGroupMap.values().iterator().next();
                            getGlobals().setLastViewedGroup(currentGroup);
                        }
                        // Replaces the stored group list completely, so groups that are no longer
                        // on the server disappear.
                        getGlobals().getComparisonGroups().clear();
                        getGlobals().getComparisonGroups().addAll(comparisonGroupMap.values());
                        loadComparisonDataByGroup(currentGroup);
                        return;
                    }
                }
                mProgressView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.empty_server_response), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onErrorOrWrongData(final boolean isError, final Object response) {
                // The parent class handles the error or wrong data; this override only hides the
                // progress view.
                super.onErrorOrWrongData(isError, response);
                mProgressView.setVisibility(View.GONE);
            }

        });
    }

    @Override
    protected void onGroupComparisonDataLoad(int groupId, List<ComparisonItem> responseData
            , List<ComparisonItem> linksData) {
        // Builds the table from the global settings for groupId rather than from
        // mComparisonGroupSettings.
        mAdapter.setData(new ComparisonTable(getGlobals().getComparisonGroupSettings(groupId)));
        if (mSettingsMenuItem != null) {
            mSettingsMenuItem.setEnabled(true);
        }
        mProgressView.setVisibility(View.INVISIBLE);
    }


    /**
     * itemId is the column index of the tapped header cell, as set by setTag(column) in getHeader.
     */
    public interface Listener {
        void onHeaderItemClick(int itemId);
    }

    class CompareItemsTableAdapter extends BaseTableAdapter {

        private final float mDensity;
        private final int mWidth;
        /**
         * Null until setData is called; the row and column counts return 0 until then, so the
         * table stays empty.
         */
        private ComparisonTable mTable;

        private final int mDefaultKeyColumnWidth;
        private final int mDefaultItemColumnWidth;

        /**
         * Caches estimated row heights keyed by row index; setData clears it.
         */
        private final HashMap<Integer, Integer> mItemsHeight = new HashMap<>();
        private Listener mListener;

        public CompareItemsTableAdapter(Listener listener) {
            mDensity = getResources().getDisplayMetrics().density;
            mWidth = getResources().getDisplayMetrics().widthPixels;
            mListener = listener;

            // Converts 130 dp to pixels with rounding and 310 dp with truncation; for example, at
            // density 2 the widths are 260 px and 620 px.
            mDefaultKeyColumnWidth = (int) (130 * mDensity + 0.5f);
            mDefaultItemColumnWidth = (int) (310 * mDensity);
        }

        @Override
        public int getRowCount() {
            return mTable == null ? 0 : mTable.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return mTable == null ? 0 : mTable.getColCount();
        }

        @Override
        public View getView(final int row, final int column, View convertView, ViewGroup parent) {
            int type = getItemViewType(row, column);
            View v;
            switch (type) {
                case 0:
                    v = getFirstHeader(row, column, convertView, parent);
                    break;
                case 1:
                    v = getHeader(row, column, convertView, parent);
                    break;
                case 2:
                    v = getFirstBody(row, column, convertView, parent);
                    break;
                case 3:
                    v = getBody(row, column, convertView, parent);
                    break;
                default:
                    // Reached only if getItemViewType returns something other than 0 to 3.
                    throw new RuntimeException("Could not define type for row = " + row + ", column = " + column);
            }
            return v;
        }

        private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.v_compare_table_item, parent, false);
            }
            TextView textView = (TextView) v;
            // The top-left corner always shows this fixed label.
            textView.setText("Товар");
            textView.setTextColor(0xff454545);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setBackgroundResource(R.drawable.table_first_item_title_bg);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            return v;
        }

        private View getHeader(final int row, final int column, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.v_compare_table_header_item, parent, false);
                // The listener is attached once when the view is inflated and reads the tag when
                // clicked, so a recycled header reports the column it currently shows.
                final View finalConvertView = v;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onHeaderItemClick((Integer) finalConvertView.getTag());
                        }
                    }
                });
            }
            // The tag is reset on every bind, including for recycled views.
            v.setTag(column);

            ComparisonItem key = mTable.getColumnKeyItem(column);
            if (key.item != null) {
                TextView textView = (TextView) v.findViewById(R.id.text);
                textView.setText(TextUtils.emptyIfNull(key.item.getName()));

                UNetworkImageView imageView = (UNetworkImageView) v.findViewById(R.id.image);
                imageView.setImageUrl(key.item.getAverageImageUri(), mImageLoader);

                // The popup looks the column's item up again when clicked and offers the two
                // static entries 0 and 1.
                v.findViewById(R.id.buttonMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UItemPopupMenu popupMenu = new UItemPopupMenu(getActivity(), getGlobals(),
                                mTable.getColumnKeyItem(column).item, "ComparingPage");
                        popupMenu.addStaticItem(0);
                        popupMenu.addStaticItem(1);
                        popupMenu.setPadding((int) getResources().getDimension(R.dimen.std_margin));
                        popupMenu.show(view);
                    }
                });
            }
            return v;
        }

        private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.v_compare_table_item, parent, false);
            }
            TextView textView = (TextView) v;
            // Alternates backgrounds by row parity; the body cells use the same parity rule so a
            // row's stripes line up.
            textView.setBackgroundResource(row % 2 == 0 ? R.drawable.table_first_item_bg_2 : R.drawable.table_first_item_bg_1);
            textView.setText(mTable.getRowKeyItem(row));
            textView.setTextColor(0xff757575);
            return v;
        }

        private View getBody(int row, int column, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.v_compare_table_item, parent, false);
            }
            TextView textView = (TextView) v;
            textView.setBackgroundResource(row % 2 == 0 ? R.drawable.table_item_bg_2 : R.drawable.table_item_bg_1);

            String text = mTable.getDataItem(row, column);
            // Null values render as empty, and each space before a "<" is removed before the HTML
            // is parsed.
            textView.setText(Html.fromHtml((text == null ? "" : text).replace(" <", "<") ));
            return v;
        }

        @Override
        public int getWidth(int column) {
            // Column -1 is the fixed key column and always keeps its default width.
            if (column == -1) {
                return mDefaultKeyColumnWidth;
            } else {
                // Treats widths.length - 1 as the item column count. Example with a measured width
                // of 1080 and a key width of 260: with 3 items, 620*3+260=2120 exceeds 1080, so
                // each column is 620 and the table scrolls; with 1 item, 880 fits, so that column
                // gets (1080-260)/1=820.
                float width = mTableLayout.getMeasuredWidth() - mDefaultKeyColumnWidth;
                return (mDefaultItemColumnWidth * (mTableLayout.widths.length - 1)) + mDefaultKeyColumnWidth > mTableLayout.getMeasuredWidth() ? mDefaultItemColumnWidth : (int) (width / (mTableLayout.widths.length - 1));
            }
        }

        @Override
        public int getHeight(int row) {
            // Each row is at least 48 dp high.
            int h = 0;
            if (mItemsHeight.get(row) != null) {
                h = mItemsHeight.get(row);
            } else {
                h = (int) (48 * mDensity + 0.5f);
                // Starts at -1 so the key column is measured too, and builds throwaway views with
                // null convertView and parent.
                for (int i = -1; i < getColumnCount(); i++) {
                    try {
                        TextView textView = (TextView) getView(row, i, null, null);
                        int w = getWidth(i);

                        int itemH = getTextViewHeight(textView, w);
                        if (h < itemH) {
                            h = itemH;
                        }
                    } catch (ClassCastException ignored) {
                    }
                }
                // The height is computed once per row and reused until setData clears the cache.
                mItemsHeight.put(row, h);
            }
            return h;
        }

        // Estimates the text height by counting the lines produced when wrapping words to the given width
        private int getTextViewHeight(TextView textView, int w) {
            String text = textView.getText().toString();
            // Each explicit newline starts a new counted line, so every segment adds at least one
            // line.
            String[] lines = text.split("\n");

            StringBuilder textLine = new StringBuilder();
            int h = 0;
            int countSpace = 0;
            for (String line : lines) {
                h++;
                textLine.setLength(0);
                countSpace = 0;
                String[] linePhrases = line.split(" ");
                for (String word : linePhrases) {
                    boolean isNewLine = true;
                    while (isNewLine) {
                        // Words are appended with a trailing space, and countSpace tracks how many
                        // words the current line holds.
                        textLine.append(word).append(" ");
                        countSpace++;

                        // breakText returns how many characters fit within the width minus the
                        // horizontal padding.
                        int breakText = textView.getPaint().breakText(textLine.toString(), true, w - textView.getPaddingLeft() - textView.getPaddingRight(), null);
                        // The trailing space is ignored in the comparison. Example at 10 fitting
                        // chars: "aaaa " fits, but "aaaa bbbbbbb " breaks at 10 of 12, so a line
                        // is counted and "bbbbbbb" is retried on an empty line.
                        if (breakText < textLine.length() - 1) {
                            if (countSpace > 1) {
                                h++;
                                textLine.setLength(0);
                                countSpace = 0;
                            } else {
                                // A single word too long for the line keeps only its unfitted tail
                                // and loops again; if not even one character fits, the substring
                                // is empty, so the word is dropped after counting one line, which
                                // ends the loop.
                                int _index = textLine.length() - 1;
                                word = word.substring(breakText > 0 ? breakText : _index);
                                h++;
                                textLine.setLength(0);
                                countSpace = 0;
                            }
                        } else {
                            isNewLine = false;
                        }
                    }
                }
            }
            // The text size is scaled by 1.21 and cast to int before multiplying; for example, 3
            // lines at 42 px give 50*3=150 plus the vertical padding.
            h = h * (int) (textView.getTextSize() * 1.21f)
                    + textView.getPaddingTop() + textView.getPaddingBottom();
            return h;
        }

        public void setData(ComparisonTable table) {
            // The height cache is cleared before notifying so that rows are measured again against
            // the new table.
            mTable = table;
            mItemsHeight.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int row, int column) {
            // -1 marks the fixed header row or column, so both being -1 means the corner cell.
            if (row == -1 && column == -1) { // верхняя левая ячейка
                return 0;
            }
            if (row == -1) { // шапка таблицы, верхняя ячейка
                return 1;
            }
            if (column == -1) { // начало строки, левый столбец
                return 2;
            }
            return 3; // все остальное
        }

        @Override
        public int getViewTypeCount() {
            return 4; // Количество типов View: 0 - верхняя левая ячейка, 1 - шапка таблицы и т.д.
        }
    }

}
