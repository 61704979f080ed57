/*
 * Declares operations for reading, saving, and saving-or-resetting Filters by category id.
 */
package ru.galtavan.mobapp.fragment;

import ru.galtavan.mobapp.filter.Filters;

public interface FilterManager {
    Filters getUserFilters(int catId);
    void saveOrResetFilters(Filters filters, int id);
    void saveUserFilters(Filters filters);
}
