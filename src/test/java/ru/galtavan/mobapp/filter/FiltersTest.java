/*
 * Tests Filters and its parts: when getNumericFilterValue yields a range for a numeric bar, that a
 * Parcel keeps an unset price bound apart from a bound of 0, and that
 * SelectedFilters.copySelection copies rather than shares the selected positions. Filters is built
 * here from a category id, two price bounds, brand and option selections and a list of numeric
 * selections.
 */
package ru.galtavan.mobapp.filter;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import ru.galtavan.mobapp.fragment.SelectedBrands;
import ru.galtavan.mobapp.fragment.SelectedFilters;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.NumericFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FiltersTest {

    /** A bar left at its borders sends nothing; a moved pin sends both bounds. */
    @Test
    public void aNumericValueIsSentOnlyWhenABoundLeavesItsDefault() {
        // The arguments pair each border with the pin's value: 1, 1, 15, 15 has both pins at the
        // borders and gives null, while moving the upper pin to 8 gives the range 1..8.
        assertNull(Filters.getNumericFilterValue(1, 1, 15, 15));
        assertEquals(new IntegerRange(1, 8), Filters.getNumericFilterValue(1, 1, 15, 8));
        assertEquals(new IntegerRange(3, 15), Filters.getNumericFilterValue(1, 3, 15, 15));
    }

    /** A price bound of 0 is a choice and stays apart from an unset bound through a parcel. */
    @Test
    public void aParcelKeepsUnsetBoundsApartFromZero() {
        ArrayList<NumericFilterSelection> numeric = new ArrayList<>();
        // A numeric selection from 3 to 8 on a blank filter.
        numeric.add(new NumericFilterSelection(new NumericFilter(), 3, 8));
        // Category 302 with no lower price bound and an upper bound of 0.
        Filters filters = new Filters(302, null, 0, new SelectedBrands(new ArrayList<>()),
                new SelectedFilters(new ArrayList<>()), numeric);

        Parcel parcel = Parcel.obtain();
        filters.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Filters copy = Filters.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(302, copy.getCategoryId());
        // The unset lower bound reads back as null, while the 0 upper bound reads back as 0.
        assertNull(copy.getMinPrice());
        assertEquals(Integer.valueOf(0), copy.getMaxPrice());
        assertEquals(Integer.valueOf(8), copy.getNumericFilters().get(0).getUpperBound());
        // With a 0 bound and a numeric selection it is not empty; the same category with every
        // other part null is empty.
        assertFalse(copy.isEmpty());
        assertTrue(new Filters(302, null, null, null, null, null).isEmpty());
    }

    /** A selection copied into the server's filters stays as it was when the user's working set is reset. */
    @Test
    public void aCopiedSelectionKeepsWhenItsSourceIsReset() {
        // Both SelectedFilters are built over the same single group.
        ArrayList<CategoryInfo.Filter> groups = new ArrayList<>(Arrays.asList(new CategoryInfo.Filter()));
        SelectedFilters working = new SelectedFilters(groups);
        // Selects position 2 in group 0 of the working set.
        working.getSelectedPositions().get(0).add(2);
        SelectedFilters saved = new SelectedFilters(groups);
        saved.copySelection(working);
        // Resetting the working set after the copy leaves the saved positions at [2], so
        // copySelection did not share the list.
        working.resetSelection();
        assertEquals(Arrays.asList(2), saved.getSelectedPositions().get(0));
    }
}
