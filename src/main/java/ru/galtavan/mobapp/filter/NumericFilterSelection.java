/*
 * Pairs a numeric filter with the user's chosen lower and upper bounds, where null means that end
 * was not chosen. convertList builds lists of unselected entries from filters, and each entry is
 * parceled together with its filter. Parceling fills in null bounds, so a restored selection
 * always has both.
 */
package ru.galtavan.mobapp.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.galtavan.mobapp.model.NumericFilter;

public class NumericFilterSelection implements Parcelable {
    private NumericFilter mNumericFilter;
    private Integer mSelectedFrom;
    private Integer mSelectedTo;

    public NumericFilterSelection(NumericFilter filter) {
        mNumericFilter = filter;
        mSelectedFrom = null;
        mSelectedTo = null;
    }

    public NumericFilterSelection(NumericFilter filter, int selectedFrom, int selectedTo) {
        mNumericFilter = filter;
        mSelectedFrom = selectedFrom;
        mSelectedTo = selectedTo;
    }

    public NumericFilter getFilter() {
        return mNumericFilter;
    }

    public Integer getLowerBound() {
        return mSelectedFrom;
    }

    public void setLowerBound(Integer from) {
        mSelectedFrom = from;
    }

    public Integer getUpperBound() {
        return mSelectedTo;
    }

    public void setUpperBound(Integer to) {
        mSelectedTo = to;
    }

    /**
     * Copies only the bounds; this instance keeps its own filter object.
     */
    public void copySelection(NumericFilterSelection from) {
        mSelectedFrom = from.mSelectedFrom;
        mSelectedTo = from.mSelectedTo;
    }

    public static ArrayList<NumericFilterSelection> convertList(ArrayList<NumericFilter> src) {
        ArrayList<NumericFilterSelection> dst = new ArrayList<>();
        for (NumericFilter filter : src) {
            dst.add(new NumericFilterSelection(filter));
        }
        return dst;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Fills null bounds on this object itself before writing, since writeInt needs a value.
     * Example: from null and to 50 become 50 and 50; both null become 0 and 0.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        //if user does not select first or last, set it value
        if (mSelectedFrom == null) mSelectedFrom = handleNullValue(mSelectedTo);
        if (mSelectedTo == null) mSelectedTo = handleNullValue(mSelectedFrom);

        dest.writeInt(mSelectedFrom);
        dest.writeInt(mSelectedTo);
        dest.writeParcelable(mNumericFilter, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    private Integer handleNullValue(Integer value) {
        return value != null ? value : 0;
    }

    /**
     * Reads in write order: lower bound, upper bound, then the filter.
     */
    public NumericFilterSelection(Parcel src) {
        mSelectedFrom = src.readInt();
        mSelectedTo = src.readInt();
        mNumericFilter = src.readParcelable(NumericFilter.class.getClassLoader());
    }

    public static final Creator<NumericFilterSelection> CREATOR = new Creator<NumericFilterSelection>() {
        @Override public NumericFilterSelection createFromParcel(Parcel in) {
            return new NumericFilterSelection(in);
        }

        @Override public NumericFilterSelection[] newArray(int size) {
            return new NumericFilterSelection[size];
        }
    };
}
