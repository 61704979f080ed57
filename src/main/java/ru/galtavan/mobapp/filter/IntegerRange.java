/*
 * A pair of nullable Integer bounds with value equality; either end may be null, and two nulls
 * count as equal.
 */
package ru.galtavan.mobapp.filter;

import java.util.Locale;

public class IntegerRange {
    public Integer start;
    public Integer end;

    public IntegerRange(Integer start, Integer end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        // With %d, a null bound prints as null.
        return String.format(Locale.US, "IntegerRange(%d, %d)", start, end);
    }

    @Override
    public int hashCode() {
        int hash = 17;
        // A null bound contributes 0, in line with equals, where null matches only null.
        hash = 31 * hash + (this.start == null ? 0 : this.start.hashCode());
        hash = 31 * hash + (this.end == null ? 0 : this.end.hashCode());
        return hash;
    }

    private boolean equalIntegers(Integer int1, Integer int2) {
        if (int1 == null && int2 == null || int1 != null && int2 != null && int1.equals(int2)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof IntegerRange)) {
            return false;
        } else {
            IntegerRange range = (IntegerRange) other;
            return this.equalIntegers(this.start, range.start) && this.equalIntegers(this.end, range.end);
        }
    }
}
