/*
 * Holds filters and, for each one, the positions of its selected options in two parallel lists,
 * where entry i of mSelectedPositions belongs to mFilters.get(i). getSelectedFiltersWithOptions
 * turns that into a map from filter id to chosen options, and isNothingSelected is built on it.
 * The copy constructor and copySelection copy the inner lists as well. Parceling writes the
 * filters, then the number of position lists, then each list, and the Parcel constructor reads
 * them back in the same order.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

import ru.galtavan.mobapp.model.CategoryInfo;

public class SelectedFilters implements Parcelable {
    private ArrayList<CategoryInfo.Filter> mFilters;
    // List of positions of selected elements inside each filter
    private ArrayList<ArrayList<Integer>> mSelectedPositions;

    public SelectedFilters(ArrayList<CategoryInfo.Filter> filters) {
        mFilters = filters;
        // One empty list per filter keeps the two lists the same length.
        mSelectedPositions = new ArrayList<>(filters.size());
        for (int i = 0; i < filters.size(); i++) {
            mSelectedPositions.add(new ArrayList<Integer>());
        }
    }

    public SelectedFilters(ArrayList<CategoryInfo.Filter> filters, ArrayList<ArrayList<Integer>> selectedPositions) {
        // The lists are kept as given, with no check that their sizes match.
        mFilters = filters;
        mSelectedPositions = selectedPositions;
    }

    public SelectedFilters(SelectedFilters source) {
        // Filter objects are shared with the source, while the outer and each inner position list
        // are new.
        mFilters = (ArrayList<CategoryInfo.Filter>) source.mFilters.clone();
        mSelectedPositions = new ArrayList<>();
        for (ArrayList<Integer> selectedPositions : source.mSelectedPositions) {
            mSelectedPositions.add((ArrayList<Integer>) selectedPositions.clone());
        }
    }

    public ArrayList<CategoryInfo.Filter> getFilters() {
        return mFilters;
    }

    /**
     * Linear search returning the first filter with that id, or null if none matches.
     */
    public CategoryInfo.Filter findFilterById(int filterId) {
        for (CategoryInfo.Filter filter : mFilters) {
            if (filter.getId() == filterId) return filter;
        }
        return null;
    }

    /**
     * Example: filters A with id 7 and B with id 9, with positions [[0, 2], []], give {7: [option
     * 0 of A, option 2 of A]}; B is left out because nothing is selected in it.
     */
    public SparseArray<ArrayList<CategoryInfo.Filter.FilterOption>> getSelectedFiltersWithOptions() {
        SparseArray<ArrayList<CategoryInfo.Filter.FilterOption>> selectedFilters = new SparseArray<>();

        int numFilters = mFilters.size();
        for (int i = 0; i < numFilters; i++) {
            CategoryInfo.Filter filter = mFilters.get(i);
            ArrayList<CategoryInfo.Filter.FilterOption> options = filter.getOptions();
            // Relies on the parallel lists: a shorter position list throws, and a position past
            // the filter's options throws.
            ArrayList<Integer> selectedPositions = mSelectedPositions.get(i);

            if (selectedPositions.size() > 0) {
                ArrayList<CategoryInfo.Filter.FilterOption> selectedOptions =
                        new ArrayList<>();
                for (Integer selectedOption : selectedPositions) {
                    selectedOptions.add(options.get(selectedOption));
                }
                selectedFilters.put(filter.getId(), selectedOptions);
            }
        }

        return selectedFilters;
    }

    public boolean isNothingSelected() {
        // True when every inner position list is empty.
        return getSelectedFiltersWithOptions().size() == 0;
    }

    public ArrayList<ArrayList<Integer>> getSelectedPositions() {
        return mSelectedPositions;
    }

    public void resetSelection() {
        // Empties each inner list in place, keeping one list per filter.
        for (Iterator<ArrayList<Integer>> i = mSelectedPositions.iterator(); i.hasNext(); ) {
            ArrayList<Integer> item = i.next();
            item.clear();
        }
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof SelectedFilters) {
            SelectedFilters that = (SelectedFilters) o;
            return mFilters.equals(that.mFilters) && mSelectedPositions.equals(that.mSelectedPositions);
        }
        return false;
    }

    public void copySelection(SelectedFilters from) {
        // Each inner list is copied too, so later edits to either selection leave the other
        // unchanged.
        mSelectedPositions = new ArrayList<>();
        // Reads from getSelectedPositions, so any list set by the source's constructor is copied
        // the same way.
        for (ArrayList<Integer> selectedPositions : from.getSelectedPositions()) {
            mSelectedPositions.add(new ArrayList<>(selectedPositions));
        }
    }

    public static final Parcelable.Creator<SelectedFilters> CREATOR
            = new Parcelable.Creator<SelectedFilters>() {
        @Override
        public SelectedFilters createFromParcel(Parcel in) {
            return new SelectedFilters(in);
        }

        @Override
        public SelectedFilters[] newArray(int size) {
            return new SelectedFilters[size];
        }
    };

    public SelectedFilters(Parcel parcel) {
        mFilters = parcel.createTypedArrayList(CategoryInfo.Filter.CREATOR);
        // The count written by writeToParcel tells how many position lists follow the filters.
        int nFilters = parcel.readInt();
        ArrayList<ArrayList<Integer>> selectedPositions = new ArrayList<>(nFilters);
        for (int i = 0; i < nFilters; i++) {
            ArrayList<Integer> filterPositions = new ArrayList<>();
            parcel.readList(filterPositions, Integer.class.getClassLoader());
            selectedPositions.add(filterPositions);
        }
        mSelectedPositions = selectedPositions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(getFilters());
        // The count comes before the lists so the reader knows how many to read.
        out.writeInt(getSelectedPositions().size());
        for (ArrayList<Integer> filterPositions : getSelectedPositions()) {
            out.writeList(filterPositions);
        }
    }
}
