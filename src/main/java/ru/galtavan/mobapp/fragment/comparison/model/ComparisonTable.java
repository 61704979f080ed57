/*
 * Turns a group's settings into a grid of strings, one row per visible key and one column per
 * item, computed once in the constructor. When distinctive-values mode is on and there is more
 * than one item, rows whose value is the same for every item are dropped. Row indices therefore
 * follow the kept keys in mRowKeys rather than the full visible order. The row and column header
 * getters return null out of range, while cell lookup indexes the array directly.
 */
package ru.galtavan.mobapp.fragment.comparison.model;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.model.ComparisonItem;

public class ComparisonTable {

    private List<ComparisonItem> mComparisonItemList;
    private String[][] mValues;

    private List<String> mRowKeys;

    public ComparisonTable(ComparisonGroupSettings comparisonGroupSettings) {
        prepareData(comparisonGroupSettings);
    }

    public ComparisonItem getColumnKeyItem(int position) {
        if (position >= 0 && position < mComparisonItemList.size()) {
            return mComparisonItemList.get(position);
        } else {
            return null;
        }
    }

    public String getRowKeyItem(int position) {
        if (position >= 0 && position < mRowKeys.size()) {
            return mRowKeys.get(position);
        } else {
            return null;
        }
    }

    /**
     * Has no bounds check, so indices outside getRowCount() by getColCount() throw
     * ArrayIndexOutOfBoundsException.
     */
    public String getDataItem(int row, int id) {
        return mValues[row][id];
    }

    public int getRowCount() {
        return mRowKeys.size();
    }

    public int getColCount() {
        return mComparisonItemList.size();
    }

    private void prepareData(ComparisonGroupSettings comparisonGroupSettings) {
        mRowKeys = new ArrayList<>();
        mComparisonItemList = comparisonGroupSettings.getItemComparisonData();
        // Sized for every visible key; only the first counter rows get filled, and the array is
        // trimmed after the loop.
        String[][] data = new String[comparisonGroupSettings.getVisibleKeyOrder().size()]
                [comparisonGroupSettings.getItemComparisonData().size()];
        final ArrayList<String> adapter_item = new ArrayList<>();
        int counter = 0;
        for (int i = 0; i < comparisonGroupSettings.getVisibleKeyOrder().size(); i++) {
            // Takes the first item's value as the reference for this key, so any visible key
            // requires at least one item; an empty item list throws here.
            String testFeature = comparisonGroupSettings.getItemComparisonData().get(0).values
                    .get(comparisonGroupSettings.getVisibleKeyOrder().get(i));
            // Set when some item's value differs from the first item's value for this key
            boolean shouldDuplicate = false;
            for (int k = 0; k < comparisonGroupSettings.getItemComparisonData().size(); k++) {
                // Item 0 is the reference and is never compared with itself. A null on either side
                // counts as a difference, so a key absent from all items still yields a row.
                if (comparisonGroupSettings.showDistinctiveValues() && k > 0) {
                    if ((comparisonGroupSettings.getItemComparisonData().get(k).values
                            .get(comparisonGroupSettings.getVisibleKeyOrder().get(i)) == null) ||
                            (testFeature == null) ||
                            (!testFeature.equals(comparisonGroupSettings.getItemComparisonData()
                                    .get(k).values.get(comparisonGroupSettings
                                            .getVisibleKeyOrder().get(i))))) {
                        shouldDuplicate = true;
                    }
                }
                // A missing key becomes an empty cell, so each row keeps exactly one entry per
                // item.
                if (comparisonGroupSettings.getItemComparisonData().get(k).values
                        .containsKey(comparisonGroupSettings.getVisibleKeyOrder().get(i))) {

                    adapter_item.add(comparisonGroupSettings.getItemComparisonData().get(k).values
                            .get(comparisonGroupSettings.getVisibleKeyOrder().get(i)));
                } else {
                    adapter_item.add("");
                }
            }
            // Example: keys A and B, item 0 has A=1 and B=2, item 1 has A=1 and B=3. With the mode
            // on, A matches and is skipped, B differs and becomes row 0, so counter ends at 1.
            if (shouldDuplicate || (!comparisonGroupSettings.showDistinctiveValues()
                    || comparisonGroupSettings.getItemComparisonData().size() == 1)) {
                mRowKeys.add(comparisonGroupSettings.getVisibleKeyOrder().get(i));
                for (int j = 0; j < adapter_item.size(); j++) {
                    data[counter][j] = adapter_item.get(j);
                }
                counter++;
            }
            // Resets the buffer so the next key's cells start at column 0.
            adapter_item.clear();
        }
        mValues
                = new String[counter]
                [comparisonGroupSettings.getItemComparisonData().size()];
        // Copies row references, not contents, so mValues shares its row arrays with data.
        for (int i = 0; i < counter; i++) {
            mValues[i] = data[i];
        }
    }
}
