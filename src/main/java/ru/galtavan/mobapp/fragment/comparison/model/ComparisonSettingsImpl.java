/*
 * Keeps one settings object per group index, creating an empty one on first request and returning
 * that same object on later calls, so changes made through it persist between lookups. The build
 * method instead makes a standalone object that is not stored in the map.
 */
package ru.galtavan.mobapp.fragment.comparison.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.galtavan.mobapp.model.ComparisonItem;

public class ComparisonSettingsImpl implements ComparisonSettings {
    private Map<Integer, ComparisonGroupSettings> mComparisonGroupSettings = new HashMap<>();

    @Override
    public ComparisonGroupSettings getGroupComparisonSettings(int groupIndex) {
        if (mComparisonGroupSettings.get(groupIndex) == null) {
            ComparisonGroupSettings settings = new ComparisonGroupSettingsImpl();
            mComparisonGroupSettings.put(groupIndex, settings);
        }
        return mComparisonGroupSettings.get(groupIndex);
    }

    @Override
    public ComparisonGroupSettings buildGroupComparisonSettings(List<String> mAllKeys, List<String> mHiddenKeys, List<ComparisonItem> mItems) {
        ComparisonGroupSettingsImpl settings = new ComparisonGroupSettingsImpl();
        // The caller's lists are assigned, not copied, so clear() on the result also empties the
        // lists passed in.
        settings.visibleKeyOrder = mAllKeys;
        settings.hiddenKeyOrder = mHiddenKeys;
        settings.itemComparisonData = mItems;
        return settings;
    }
}
