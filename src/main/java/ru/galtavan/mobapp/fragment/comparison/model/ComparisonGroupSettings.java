/*
 * Declares the per-group state a comparison screen works with: two ordered key lists, the compared
 * items, and flags for stale data and for showing only differing values.
 */
package ru.galtavan.mobapp.fragment.comparison.model;

import java.util.List;

import ru.galtavan.mobapp.model.ComparisonItem;

public interface ComparisonGroupSettings {

    List<String> getVisibleKeyOrder();

    List<String> getHiddenKeyOrder();

    List<ComparisonItem> getItemComparisonData();

    boolean isStaleData();

    void setStaleData(boolean isStaleData);

    boolean showDistinctiveValues();

    void setShowDistinctiveValues(boolean showDistinctiveValues);

    boolean isEmpty();

    void clear();
}
