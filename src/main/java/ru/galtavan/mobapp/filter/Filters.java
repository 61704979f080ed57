/*
 * Carries a filter state (category, optional price bounds, selected brands, selected filters and
 * numeric-filter selections) between Android components as a Parcelable. Price bounds are nullable
 * Integers and travel as a presence flag plus a value, so null survives the round trip.
 * copySelection moves brand and filter selections from another instance into this one. The static
 * getNumericFilterValue turns a slider position into a range, or into null when the slider sits at
 * its defaults.
 */
package ru.galtavan.mobapp.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.galtavan.mobapp.fragment.SelectedBrands;
import ru.galtavan.mobapp.fragment.SelectedFilters;

public class Filters implements Parcelable {
    private int mCategoryId;
    /**
     * null means no bound was chosen; any non-null bound makes isEmpty false.
     */
    private Integer mMinPrice;
    private Integer mMaxPrice;
    private SelectedBrands mSelectedBrands;
    private SelectedFilters mSelectedFilters;
    private ArrayList<NumericFilterSelection> mNumericFilters;

    public Filters(int categoryId, Integer minPrice, Integer maxPrice , SelectedBrands selectedBrands,
                   SelectedFilters selectedFilters, ArrayList<NumericFilterSelection> numericFilters) {
        mCategoryId = categoryId;
        mMinPrice = minPrice;
        mMaxPrice = maxPrice;
        mSelectedBrands = selectedBrands;
        mSelectedFilters = selectedFilters;
        mNumericFilters = numericFilters;
    }

    /**
     * The brand and filter selections are rebuilt through their copy constructors. The numeric
     * list is a new ArrayList that holds the same selection objects, so a bound changed through
     * one instance is seen by both.
     */
    public Filters(Filters src) {
        mCategoryId = src.mCategoryId;
        mMinPrice = src.mMinPrice;
        mMaxPrice = src.mMaxPrice;
        mSelectedBrands = src.mSelectedBrands == null ? null : new SelectedBrands(src.mSelectedBrands);
        mSelectedFilters = src.mSelectedFilters == null ? null : new SelectedFilters(src.mSelectedFilters);
        mNumericFilters = src.mNumericFilters == null ? null : new ArrayList<>(src.mNumericFilters);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the private Parcel constructor exactly.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCategoryId);
        writeOptionalInt(dest, mMinPrice);
        writeOptionalInt(dest, mMaxPrice);
        dest.writeParcelable(mSelectedBrands, flags);
        dest.writeParcelable(mSelectedFilters, flags);
        dest.writeList(mNumericFilters);
    }

    // writes a presence flag followed by the value (0 when absent)
    private void writeOptionalInt(Parcel dest, Integer num) {
        if (num != null) {
            dest.writeInt(1);
            dest.writeInt(num);
        } else {
            dest.writeInt(0);
            dest.writeInt(0);
        }
    }

    /**
     * Reads the flag written by writeOptionalInt. When the flag is 0, the following placeholder
     * int is still consumed, so the next read starts at the right place.
     */
    private Integer readOptionalInt(Parcel src) {
        if (src.readInt() != 0) {
            return src.readInt();
        }
        // skip the placeholder value
        src.readInt();
        return null;
    }

    /**
     * Restores fields in write order. The numeric list is always set to a fresh list, which
     * readList fills.
     */
    private Filters(Parcel src) {
        mCategoryId = src.readInt();
        mMinPrice = readOptionalInt(src);
        mMaxPrice = readOptionalInt(src);

        mSelectedBrands = src.readParcelable(getClass().getClassLoader());
        mSelectedFilters = src.readParcelable(getClass().getClassLoader());
        ArrayList<NumericFilterSelection> target = new ArrayList<NumericFilterSelection>();
        src.readList(target, getClass().getClassLoader());
        mNumericFilters = target;
    }

    public Integer getMaxPrice() {
        return mMaxPrice;
    }

    public Integer getMinPrice() {
        return mMinPrice;
    }

    public SelectedBrands getSelectedBrands() {
        return mSelectedBrands;
    }

    public SelectedFilters getSelectedFilters() {
        return mSelectedFilters;
    }

    public ArrayList<NumericFilterSelection> getNumericFilters() {
        return mNumericFilters;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    /**
     * Copies only brand and filter selections, not category, prices or numeric filters. When this
     * side has a selection but the source has none, this side's selection is reset; when this side
     * has none, nothing happens.
     */
    public void copySelection(Filters from) {
        if (mSelectedBrands != null) {
            SelectedBrands brands = from.getSelectedBrands();
            if (brands != null) {
                mSelectedBrands.copySelection(brands);
            } else {
                mSelectedBrands.resetSelection();
            }
        }
        if (mSelectedFilters != null) {
            SelectedFilters selectedFilters = from.getSelectedFilters();
            if (selectedFilters != null) {
                mSelectedFilters.copySelection(selectedFilters);
            } else {
                mSelectedFilters.resetSelection();
            }
        }
    }

    /**
     * Empty means no price bound, nothing selected among brands or filters, and no numeric-filter
     * entries at all. A numeric entry counts even when its bounds are null.
     */
    public boolean isEmpty() {
        if (mMinPrice != null || mMaxPrice != null) {
            return false;
        }
        if (mSelectedBrands != null && !mSelectedBrands.isNothingSelected()) {
            return false;
        }
        if (mSelectedFilters != null && !mSelectedFilters.isNothingSelected()) {
            return false;
        }
        if (mSelectedFilters != null && !mSelectedFilters.isNothingSelected()) {
            return false;
        }
        if (mNumericFilters != null && mNumericFilters.size() != 0) {
            return false;
        }
        return true;
    }

    public static boolean isDifferent(Filters a, Filters b) {
        return (a != null) ? !a.equals(b) : ((b != null));
    }

    /**
     * Returns the current value only when it differs from the default, and null otherwise.
     */
    private static Integer getNumericFilterValue(int defaultValue, int currentValue) {
        return (defaultValue != currentValue) ? currentValue : null;
    }

    /**
     * Returns null when both ends sit at their defaults; otherwise any end left at its default is
     * filled with that default. Example: defaults 0..1000 with current 0..500 give IntegerRange(0,
     * 500), while current 0..1000 gives null.
     */
    public static IntegerRange getNumericFilterValue(int defaultFrom, int currentFrom, int defaultTo, int currentTo) {
        Integer lowerBound = getNumericFilterValue(defaultFrom, currentFrom);
        Integer upperBound = getNumericFilterValue(defaultTo, currentTo);
        if (lowerBound != null || upperBound != null) {
            if (lowerBound == null) {
                lowerBound = defaultFrom;
            }
            if (upperBound == null) {
                upperBound = defaultTo;
            }
            return new IntegerRange(lowerBound, upperBound);
        } else {
            return null;
        }
    }

    @Override public boolean equals(Object o) {
        return false;
    }

    public static final Creator<Filters> CREATOR = new Creator<Filters>() {
        @Override public Filters createFromParcel(Parcel in) {
            return new Filters(in);
        }

        @Override public Filters[] newArray(int size) {
            return new Filters[size];
        }
    };
}
