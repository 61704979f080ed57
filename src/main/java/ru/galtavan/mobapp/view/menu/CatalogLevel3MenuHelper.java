/*
 * Tints the catalog filter action when user filters are active: built with true, init swaps the
 * filter button's icon to the red drawable, otherwise the inflated menu stays unchanged.
 */
package ru.galtavan.mobapp.view.menu;

import android.view.Menu;
import android.view.MenuItem;

import ru.galtavan.mobapp.R;

public class CatalogLevel3MenuHelper implements MenuHelper {

    private boolean mHasUserFilters;

    public CatalogLevel3MenuHelper(boolean hasUserFilters) {
        mHasUserFilters = hasUserFilters;
    }

    @Override
    public void init(Menu menu) {
        if (mHasUserFilters) {
            MenuItem filterButton = menu.findItem(R.id.view_button_filter);
            // The lookup returns null in menus without this item, so the icon change is skipped
            // there.
            if (filterButton != null) {
                filterButton.setIcon(R.drawable.ic_action_action_filters_red);
            }
        }
    }

}
