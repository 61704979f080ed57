/*
 * Turns a brand selection and a list of category filters into list rows, each showing a title and
 * a comma-joined text of the chosen options. The constructor and notifyDataSetChanged rebuild a
 * cached FilterRow list from the current selections, and getCount and getView read only that
 * cache. updateData swaps the selections and then triggers the rebuild. When brands are present
 * they take row 0 and every filter row moves down by one, which getItem mirrors. Row views are
 * recycled through a Holder kept in the view tag.
 */
package ru.galtavan.mobapp.view.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.SelectedBrands;
import ru.galtavan.mobapp.fragment.SelectedFilters;
import ru.galtavan.mobapp.model.CategoryInfo;

public class CatalogFilterAdapter extends BaseAdapter {
    private static final String TAG = "CatalogFilterAdapter";

    private LayoutInflater mInflater;
    private Context mContext;
    private List<FilterRow> mFilterRows;
    SelectedBrands mSelectedBrands;
    SelectedFilters mSelectedFilters;

    public CatalogFilterAdapter(Context context, SelectedBrands selectedBrands, SelectedFilters selectedFilters) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSelectedBrands = selectedBrands;
        mSelectedFilters = selectedFilters;
        mFilterRows = makeFilterRows(mSelectedBrands, mSelectedFilters);
    }

    public void updateData(SelectedBrands selectedBrands, SelectedFilters selectedFilters) {
        mSelectedBrands = selectedBrands;
        mSelectedFilters = selectedFilters;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding here rather than in updateData means any caller of notifyDataSetChanged gets
        // fresh rows before observers are told to redraw.
        mFilterRows = makeFilterRows(mSelectedBrands, mSelectedFilters);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFilterRows.size();
    }

    @Override
    public Object getItem(int i) {
        // Brands occupy position 0, so with brands position 0 gives filterPos -1 and returns the
        // brand selection, while position 3 maps to filter index 2. Without brands, positions map
        // straight to filter indexes.
        int filterPos = mSelectedBrands != null ? i - 1 : i;
        if (filterPos >= 0) {
            return mSelectedFilters.getFilters().get(filterPos);
        } else {
            return mSelectedBrands;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view is assumed to come from makeFilterRow and to carry a Holder tag. A new
        // row is inflated only when none is passed in.
        LinearLayout filterRow = (LinearLayout) view;
        if (filterRow == null) {
            filterRow = makeFilterRow(viewGroup);
            view = filterRow;
        }
        Holder holder = (Holder) filterRow.getTag();
        holder.filterTitle.setText(mFilterRows.get(position).getTitle());
        holder.filterValues.setText(mFilterRows.get(position).getValues());
        return view;
    }

    private LinearLayout makeFilterRow(ViewGroup viewGroup) {
        LinearLayout filterRow;
        filterRow = (LinearLayout) mInflater.inflate(R.layout.v_filter_row, viewGroup, false);
        Holder holder = new Holder();
        holder.filterTitle = (TextView) filterRow.findViewById(R.id.filter_title);
        holder.filterValues = (TextView) filterRow.findViewById(R.id.filter_values);
        // Keeping the Holder in the tag lets getView reach both TextViews on recycled rows without
        // calling findViewById again.
        filterRow.setTag(holder);
        return filterRow;
    }

    private String joinOptionTitles(ArrayList<? extends CategoryInfo.Option> options) {
        String strOptions;
        // Titles are joined with ", " in selection order. An empty selection yields a fixed label
        // instead of an empty string.
        if (options.size() > 0) {
            strOptions = "";
            boolean first = true;
            for (CategoryInfo.Option option : options) {
                if (!first) strOptions += ", ";
                strOptions += option.getTitleAndItemsNumber();
                first = false;
            }
        } else {
            strOptions = "Все";
        }
        return strOptions;
    }

    private List<FilterRow> makeFilterRows(SelectedBrands selectedBrands, SelectedFilters selectedFilters) {
        List<FilterRow> filterRows = new ArrayList<>();
        if (selectedBrands != null) {
            // create field for brands
            ArrayList<? extends CategoryInfo.Option> selectedBrandOptions = filterBySelection(selectedBrands.getBrands(), selectedBrands.getSelectedIndexes());
            String strBrands = joinOptionTitles(selectedBrandOptions);
            FilterRow brandsFilterRow = new FilterRow(mContext.getString(R.string.a_catalog_filter_brands), strBrands);
            filterRows.add(brandsFilterRow);
        }
        if (selectedFilters != null) {
            // create fields for filters
            int filterIndex = 0;
            for (CategoryInfo.Filter filter : selectedFilters.getFilters()) {
                ArrayList<? extends CategoryInfo.Option> selectedOptions = filterBySelection(filter.getOptions(),
                        selectedFilters.getSelectedPositions().get(filterIndex));
                String strFilter = joinOptionTitles(selectedOptions);
                FilterRow filterRow = new FilterRow(filter.getTitle(), strFilter);
                filterRows.add(filterRow);
                filterIndex++;
            }
        }
        return filterRows;
    }

    private ArrayList<? extends CategoryInfo.Option> filterBySelection(ArrayList<? extends CategoryInfo.Option> options, ArrayList<Integer> selectedIndexes) {
        ArrayList<CategoryInfo.Option> result = new ArrayList<CategoryInfo.Option>();
        // Each selected index is looked up directly in options, so the result follows selection
        // order. Duplicate indexes repeat an option, and an index outside options throws
        // IndexOutOfBoundsException.
        if (selectedIndexes.size() > 0) {
            for (Integer i : selectedIndexes) {
                CategoryInfo.Option option = options.get(i);
                result.add(option);
            }
        }
        return result;
    }

    /**
     * Fixed pair of row title and joined option text, built once per rebuild and read by getView.
     */
    private static class FilterRow {
        private String mTitle;
        private String mValues;

        private FilterRow(String title, String values) {
            mTitle = title;
            mValues = values;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getValues() {
            return mValues;
        }
    }

    private static class Holder {
        public TextView filterTitle;
        public TextView filterValues;
    }
}
