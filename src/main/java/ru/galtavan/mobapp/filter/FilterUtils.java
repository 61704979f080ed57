package ru.galtavan.mobapp.filter;

import android.util.SparseArray;

import java.util.List;

public class FilterUtils {

    /**
     * Copies selection from one list to another
     * @param destination the destination list to copy to
     * @param source the source list to copy from
     */
    public static void copySelection(List<NumericFilterSelection> destination, List<NumericFilterSelection> source) {
        // Indexes the source by filter id. When ids repeat, the later entry replaces the earlier.
        // Destination entries without a match keep their current selection.
        SparseArray<NumericFilterSelection> numericSelectionSparseArray = new SparseArray<>();
        for (NumericFilterSelection numericFilterSelection : source) {
            numericSelectionSparseArray.append(numericFilterSelection.getFilter().getId(), numericFilterSelection);
        }

        for (NumericFilterSelection oldNumericFilterSelection : destination) {
            NumericFilterSelection foundNumericSelection = numericSelectionSparseArray.get(oldNumericFilterSelection.getFilter().getId());
            if (foundNumericSelection != null) {
                oldNumericFilterSelection.copySelection(foundNumericSelection);
            }
        }
    }

}
