/*
 * Tests FilterPreferences: that the copy constructor gives an equal but independent copy, what
 * isEmpty counts as a selection, what reset keeps, and what a Parcel round trip carries. chosen()
 * builds one selection that touches every part: brand 12, option 122 in group 12, numeric filter
 * 13 set to 3..8, shops switched on with shop 3, and a changed price of 5000 to 25000.
 */
package ru.galtavan.mobapp.filter;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterPreferencesTest {

    private static FilterPreferences chosen() {
        FilterPreferences fp = new FilterPreferences();
        fp.getSelectedBrands().add(12);
        // getFilterGroup returns the group's set itself, so adding to it changes the preferences.
        fp.getFilterGroup(12).add(122);
        fp.getSelectedNumericFilters().put(13, new NumericRange(3, 8));
        fp.setIsSetShops(true);
        fp.getSelectedShops().add(3);
        fp.setIsChangePrice(true);
        fp.setMinPrice(5000);
        fp.setMaxPrice(25000);
        return fp;
    }

    /** The filter screen keeps a copy when it leaves and reloads when the shared selection differs on return. */
    @Test
    public void aCopyIsDeepSoEveryLaterChoiceShowsAsAChange() {
        FilterPreferences shared = chosen();
        FilterPreferences snapshot = new FilterPreferences(shared);
        assertEquals(snapshot, shared);
        // The copy carries the price bounds as well as the selections.
        assertEquals(25000, snapshot.getMaxPrice());

        // After the copy, a new option in the shared group makes the two unequal, so the copy's
        // group is a separate set.
        shared.getFilterGroup(12).add(121);
        assertNotEquals(snapshot, shared);

        snapshot = new FilterPreferences(shared);
        // Replacing filter 13's range 3..8 by 3..9 is enough to differ; a new copy is taken first
        // so only this change is compared.
        shared.getSelectedNumericFilters().put(13, new NumericRange(3, 9));
        assertNotEquals(snapshot, shared);

        snapshot = new FilterPreferences(shared);
        shared.getSelectedShops().add(4);
        assertNotEquals(snapshot, shared);
    }

    /** Opening an option list leaves an empty group behind; unset shops and untouched prices choose nothing. */
    @Test
    public void emptyGroupsUnsetShopsAndUntouchedPricesAreNoSelection() {
        FilterPreferences fp = new FilterPreferences();
        // Merely fetching group 12 leaves an empty group, shop 3 does not count while shops are
        // off, and a max price does not count while the price flag is off, so all three still
        // leave the preferences empty.
        fp.getFilterGroup(12);
        fp.getSelectedShops().add(3);
        fp.setMaxPrice(25000);
        assertTrue(fp.isEmpty());
        // Switching shops on makes the shop already in the set a selection.
        fp.setIsSetShops(true);
        assertEquals(new FilterPreferences(fp), fp);
        assertFalse(fp.isEmpty());
        // The empty group and price 25000 still make it differ from fresh preferences, even though
        // isEmpty ignored them earlier.
        assertNotEquals(new FilterPreferences(), fp);

        FilterPreferences price = new FilterPreferences();
        // The price flag alone counts, with both prices still 0.
        price.setIsChangePrice(true);
        assertFalse(price.isEmpty());

        FilterPreferences all = chosen();
        // reset clears every selection and zeroes the max price, but leaves shops switched on.
        all.reset();
        assertTrue(all.isEmpty());
        assertTrue(all.isSetShops());
        assertEquals(0, all.getMaxPrice());
    }

    @Test
    public void aParcelCarriesBrandsOptionsAndRangesOnly() {
        Parcel parcel = Parcel.obtain();
        chosen().writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first value written.
        parcel.setDataPosition(0);
        FilterPreferences copy = FilterPreferences.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(Collections.singleton(12), copy.getSelectedBrands());
        // Options come back keyed by group id, group 12 holding 122.
        assertEquals(Collections.singleton(122), copy.getSelectedOptions().get(12));
        assertEquals(new NumericRange(3, 8), copy.getSelectedNumericFilters().get(13));
        // Shops, the price flag and the prices are not carried, so they read back as defaults.
        assertTrue(copy.getSelectedShops().isEmpty());
        assertFalse(copy.isChangePrice());
        assertEquals(0, copy.getMaxPrice());
    }
}
