/*
 * Round-trips NumericFilterSelection through a Parcel and checks what the bounds read back as when
 * one or both were never set.
 */
package ru.galtavan.mobapp.filter;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.model.NumericFilter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumericFilterSelectionTest {

    /**
     * Writes the selection, rewinds to the start, reads a new selection through CREATOR and then
     * recycles the parcel.
     */
    private static NumericFilterSelection roundTrip(NumericFilterSelection selection) {
        Parcel parcel = Parcel.obtain();
        selection.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NumericFilterSelection copy = NumericFilterSelection.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void missingBoundTakesTheOtherOneThroughAParcel() {
        NumericFilterSelection selection = new NumericFilterSelection(new NumericFilter());
        // Only the upper bound is set; after the trip the lower bound also reads 50.
        selection.setUpperBound(50);
        NumericFilterSelection copy = roundTrip(selection);
        assertEquals(Integer.valueOf(50), copy.getLowerBound());
        assertEquals(Integer.valueOf(50), copy.getUpperBound());

        // With neither bound set, both read back as 0.
        NumericFilterSelection empty = roundTrip(new NumericFilterSelection(new NumericFilter()));
        assertEquals(Integer.valueOf(0), empty.getLowerBound());
        assertEquals(Integer.valueOf(0), empty.getUpperBound());
    }
}
