/*
 * An Integer pair that can be parceled; FilterPreferences uses it for numeric filter ranges.
 */
package ru.galtavan.mobapp.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

public class NumericRange extends Pair<Integer, Integer> implements Parcelable {
    public static final Creator<NumericRange> CREATOR = new Creator<NumericRange>() {
        @Override
        public NumericRange createFromParcel(Parcel in) {
            return new NumericRange(in);
        }

        @Override
        public NumericRange[] newArray(int size) {
            return new NumericRange[size];
        }
    };


    public NumericRange(Integer first, Integer second) {
        super(first, second);
    }

    public NumericRange(Parcel in) {
        // Java evaluates arguments left to right, so the first int read becomes first, matching
        // writeToParcel.
        super(in.readInt(), in.readInt());
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Both values must be non-null here, because writeInt unboxes them.
        dest.writeInt(first);
        dest.writeInt(second);
    }
}
