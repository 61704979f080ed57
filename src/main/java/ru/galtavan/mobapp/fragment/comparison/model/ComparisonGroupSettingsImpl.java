/*
 * Holds one comparison group's state as three public, mutable lists plus two flags. The getters
 * return those very lists, so a caller that changes a returned list changes the settings
 * themselves. Emptiness depends only on the item list, and clear() empties all three lists while
 * leaving both flags as they were.
 */
package ru.galtavan.mobapp.fragment.comparison.model;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.model.ComparisonItem;

public class ComparisonGroupSettingsImpl implements ComparisonGroupSettings {
    /**
     * Public because ComparisonSettingsImpl.buildGroupComparisonSettings replaces these references
     * with the caller's lists.
     */
    public List<String> visibleKeyOrder = new ArrayList<>();
    public List<String> hiddenKeyOrder = new ArrayList<>();
    public List<ComparisonItem> itemComparisonData = new ArrayList<>();

    private boolean isStaleData;
    private boolean showDistinctive;

    @Override
    public List<String> getVisibleKeyOrder() {
        return visibleKeyOrder;
    }

    @Override
    public List<String> getHiddenKeyOrder() {
        return hiddenKeyOrder;
    }

    @Override
    public List<ComparisonItem> getItemComparisonData() {
        return itemComparisonData;
    }

    @Override
    public boolean isStaleData() {
        return isStaleData;
    }

    @Override
    public void setStaleData(boolean isStaleData) {
        this.isStaleData = isStaleData;
    }

    @Override
    public boolean showDistinctiveValues() {
        return showDistinctive;
    }

    @Override
    public void setShowDistinctiveValues(boolean showDistinctive) {
        this.showDistinctive = showDistinctive;
    }

    @Override
    public boolean isEmpty() {
        // True when there are no items, even if the key lists still hold entries.
        return itemComparisonData.isEmpty();
    }

    @Override
    public void clear() {
        visibleKeyOrder.clear();
        hiddenKeyOrder.clear();
        itemComparisonData.clear();
    }
}
