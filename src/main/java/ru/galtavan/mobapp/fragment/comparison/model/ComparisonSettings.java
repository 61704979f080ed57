/*
 * Supplies comparison group settings, either looked up by group index or assembled from given key
 * and item lists.
 */
package ru.galtavan.mobapp.fragment.comparison.model;

import java.util.List;

import ru.galtavan.mobapp.model.ComparisonItem;

public interface ComparisonSettings {
    ComparisonGroupSettings getGroupComparisonSettings(int groupIndex);

    public ComparisonGroupSettings buildGroupComparisonSettings(List<String> mAllKeys,
                                                                List<String> mHiddenKeys, List<ComparisonItem> mItems);
}
