/*
 * Holds a brand list together with the indices of the selected brands, and hands both out as group
 * filter data through getOptions and getSelectedIndexes. getSelectedBrands turns the indices back
 * into brands. Parceling writes the brand list and then the index list, and the Parcel constructor
 * reads them back in that order.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.galtavan.mobapp.model.CategoryInfo;

public class SelectedBrands implements Parcelable, GroupFilterFragment.GroupListData {
    private ArrayList<CategoryInfo.Brand> mBrands;
    @Deprecated
    private ArrayList<Integer> mSelectedPositions;

    public SelectedBrands(ArrayList<CategoryInfo.Brand> brands) {
        // Starts with nothing selected.
        this(brands, new ArrayList<Integer>());
    }

    public SelectedBrands(ArrayList<CategoryInfo.Brand> brands, ArrayList<Integer> selectedPositions) {
        // Both lists are kept as given, so later changes the caller makes to them show through
        // here.
        mBrands = brands;
        mSelectedPositions = selectedPositions;
    }

    public SelectedBrands(SelectedBrands source) {
        // clone gives new lists that share the same Brand objects.
        mBrands = (ArrayList<CategoryInfo.Brand>) source.mBrands.clone();
        mSelectedPositions = (ArrayList<Integer>) source.mSelectedPositions.clone();
    }

    public ArrayList<CategoryInfo.Brand> getBrands() {
        return mBrands;
    }

    /**
     * Looks each index up in mBrands in selection order. A repeated index yields the brand twice,
     * and an index out of range throws IndexOutOfBoundsException.
     */
    public ArrayList<CategoryInfo.Brand> getSelectedBrands() {
        ArrayList<CategoryInfo.Brand> brands = new ArrayList<>();
        for (int idx : mSelectedPositions) {
            brands.add(mBrands.get(idx));
        }
        return brands;
    }

    public boolean isNothingSelected() {
        // Builds the selected list only to count it, so it is empty exactly when the index list is
        // empty.
        return getSelectedBrands().size() == 0;
    }

    public void setSelectedPositions(ArrayList<Integer> selectedPositions) {
        mSelectedPositions = selectedPositions;
    }

    @Override
    public ArrayList<? extends CategoryInfo.Option> getOptions() {
        return mBrands;
    }

    @Override
    public ArrayList<Integer> getSelectedIndexes() {
        return mSelectedPositions;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SelectedBrands) {
            SelectedBrands that = (SelectedBrands) o;
            // Both lists are compared element by element and in order.
            return mBrands.equals(that.mBrands) && mSelectedPositions.equals(that.mSelectedPositions);
        }
        return false;
    }

    public static final Parcelable.Creator<SelectedBrands> CREATOR
            = new Parcelable.Creator<SelectedBrands>() {
        @Override
        public SelectedBrands createFromParcel(Parcel in) {
            return new SelectedBrands(in);
        }

        @Override
        public SelectedBrands[] newArray(int size) {
            return new SelectedBrands[size];
        }
    };

    /**
     * Reads the brand list first and then the index list, matching writeToParcel.
     */
    public SelectedBrands(Parcel parcel) {
        mBrands = parcel.createTypedArrayList(CategoryInfo.Brand.CREATOR);

        mSelectedPositions = new ArrayList<>();
        parcel.readList(mSelectedPositions, Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(getBrands());
        out.writeList(mSelectedPositions);
    }

    public void resetSelection() {
        // Clears the list in place, which also affects anyone holding it, such as a list passed in
        // or returned by getSelectedIndexes.
        mSelectedPositions.clear();
    }

    public void copySelection(SelectedBrands from) {
        // Copies the indices into a new list so later edits to either side stay separate; the
        // brand list is left unchanged.
        mSelectedPositions = new ArrayList<>(from.getSelectedIndexes());
    }
}
