/*
 * Holds a user's product-filter selection (category, brands, shops, option groups, numeric ranges
 * and a price change), and callers edit it through the live collections the getters return. Option
 * groups are created lazily by getFilterGroup. Emptiness checks and equality skip groups with no
 * options, so a group that was opened but never filled counts as no selection. The copy
 * constructor makes deep copies of every collection, while parceling carries only brands, option
 * groups and numeric ranges. Equality covers brands, non-empty option groups, numeric ranges,
 * shops together with the isSetShops flag, and category; it ignores the price fields.
 */
package ru.galtavan.mobapp.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FilterPreferences implements Parcelable, Cloneable {
    /**
     * Rebuilds an instance through the Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final Creator<FilterPreferences> CREATOR = new Creator<FilterPreferences>() {
        @Override public FilterPreferences createFromParcel(Parcel in) {
            return new FilterPreferences(in);
        }

        @Override public FilterPreferences[] newArray(int size) {
            return new FilterPreferences[size];
        }
    };

    /**
     * Key under which the price range is stored in the numeric-filter map; getPrice and toString
     * read it from there.
     */
    public static final int PRICE_FILTER_ID = -1;

    /**
     * 0 means no category: isEmpty treats only positive values as a selection, and the copy
     * constructor copies only nonzero values.
     */
    private int mSelectedCategory = 0;
    private final Set<Integer> mSelectedBrands = new HashSet<>();
    /**
     * Groups may hold empty sets (see getFilterGroup); isEmpty, equals and hashCode all ignore
     * those.
     */
    private final Map<Integer, Set<Integer>> mSelectedOptions = new HashMap<>(); // {filterId: {optionId, ...}}
    /**
     * Counted by isEmpty only while isSetShops is true.
     */
    private final Set<Integer> mSelectedShops = new HashSet<>(); // selected shop ids

    private final Map<Integer, NumericRange> mSelectedNumericFilters = new HashMap<>(); // {filterId: {min, max}}

    /**
     * Price bounds kept apart from the numeric-filter map. The copy constructor carries them only
     * when isChangePrice is set, and equals ignores them.
     */
    private int maxPrice;
    private int minPrice;
    /**
     * A true value makes isEmpty return false, whatever the price bounds hold.
     */
    boolean isChangePrice;
    /**
     * Decides whether mSelectedShops counts toward isEmpty; equals also requires both sides to
     * carry the same flag.
     */
    boolean isSetShops = false;

    /**
     * Returns null when no entry is stored under PRICE_FILTER_ID.
     */
    public NumericRange getPrice() {
        return getSelectedNumericFilters().get(PRICE_FILTER_ID);
    }

    /**
     * Returns the live set, so callers add and remove brands on it directly; nothing is copied.
     */
    public Set<Integer> getSelectedBrands() {
        return mSelectedBrands;
    }
    public Set<Integer> getSelectedShops() {
        return mSelectedShops;
    }

    public boolean isSetShops() {
        return isSetShops;
    }
    public void setIsSetShops(boolean isSet) {
        this.isSetShops = isSet;
    }

    public int getSelectedCategory() {
        return mSelectedCategory;
    }

    public void setSelectedCategory(int category) {
        mSelectedCategory = category;
    }

    public Map<Integer, Set<Integer>> getSelectedOptions() {
        return mSelectedOptions;
    }

    /**
     * Returns the option set for a group, first inserting an empty set if the group is absent, so
     * whatever callers add to the result is kept. Example: getFilterGroup(5).add(2) on a fresh
     * instance leaves {5: {2}}. A group that is created but never filled still leaves isEmpty
     * true.
     */
    public Set<Integer> getFilterGroup(int groupId) {
        if (!getSelectedOptions().containsKey(groupId)) {
            getSelectedOptions().put(groupId, new HashSet<>());
        }
        return getSelectedOptions().get(groupId);
    }

    public Map<Integer, NumericRange> getSelectedNumericFilters() {
        return mSelectedNumericFilters;
    }


    /**
     * Option groups count only when they hold at least one option, and shops count only while
     * isSetShops is true. So a filled shop set with the flag false still reports empty.
     */
    public boolean isEmpty() {
        if (mSelectedBrands.size() > 0) return false;
        if (mSelectedNumericFilters.size() > 0) return false;
        if (getProcessedOptionsSet(getSelectedOptions()).size() > 0) return false;
        if (isSetShops()) {
            if (mSelectedShops.size() > 0) return false;
        }
        if (mSelectedCategory > 0) return false;
        if (isChangePrice()) return false;
        return true;
    }

    /**
     * Sets every selection back to the values of a new instance, except isSetShops, which keeps
     * its current value.
     */
    public void reset() {
        setIsChangePrice(false);
        minPrice = 0;
        maxPrice = 0;
        mSelectedBrands.clear();
        mSelectedOptions.clear();
        mSelectedNumericFilters.clear();
        mSelectedShops.clear();
        mSelectedCategory = 0;
    }

    public FilterPreferences() {
    }

    /**
     * Reads brands, then option groups, then numeric ranges, matching the order in writeToParcel;
     * a change on one side must be mirrored on the other. Category, shops, price fields and
     * isSetShops are not in the parcel and keep their defaults.
     */
    public FilterPreferences(Parcel in) {
        Object[] selectedBrandsArray = in.readArray(Integer.class.getClassLoader());
        // readArray returns plain Objects, so each brand is cast back to Integer.
        for (Object object : selectedBrandsArray) {
            mSelectedBrands.add((Integer) object);
        }

        //noinspection unchecked
        in.readMap(mSelectedOptions, null);
        //noinspection unchecked
        in.readMap(mSelectedNumericFilters, NumericRange.class.getClassLoader());
    }

    /**
     * Builds an independent copy: sets and ranges are rebuilt, so edits on either object do not
     * reach the other. A null source gives an empty instance. Price bounds are copied only when
     * the source's isChangePrice is set; otherwise they stay 0.
     */
    public FilterPreferences(FilterPreferences filterPreferences) {
        if (filterPreferences != null) {

            if (filterPreferences.getSelectedBrands() != null ) {
                this.mSelectedBrands.addAll(getBrandsCopy(filterPreferences));
            }

            if (filterPreferences.getSelectedShops() != null ) {
                this.mSelectedShops.addAll(getShopsCopy(filterPreferences));
            }

            if (filterPreferences.getSelectedCategory() != 0) {
                this.mSelectedCategory = filterPreferences.getSelectedCategory();
            }

            if (filterPreferences.getSelectedOptions() != null ) {
                this.mSelectedOptions.putAll(getOptionsCopy(filterPreferences));
            }

            if (filterPreferences.getSelectedNumericFilters() != null ) {
                this.mSelectedNumericFilters.putAll(getNumericFiltersCopy(filterPreferences));
            }

            if (filterPreferences.isChangePrice()) {
                setMaxPrice(filterPreferences.getMaxPrice());
                setMinPrice(filterPreferences.getMinPrice());
                setIsChangePrice(filterPreferences.isChangePrice());
            }

            this.isSetShops = filterPreferences.isSetShops();
        }

    }

    private Set<Integer> getBrandsCopy(FilterPreferences filterPreferences) {
        Set<Integer> brandsCopy = new HashSet<>(filterPreferences.getSelectedBrands().size());
        for (Integer brand : filterPreferences.getSelectedBrands()) {
            brandsCopy.add(brand);
        }
        return brandsCopy;
    }

    private Set<Integer> getShopsCopy(FilterPreferences filterPreferences) {
        Set<Integer> shopsCopy = new HashSet<>(filterPreferences.getSelectedShops().size());
        for (Integer shop : filterPreferences.getSelectedShops()) {
            shopsCopy.add(shop);
        }
        return shopsCopy;
    }

    /**
     * Copies each group's set into a new HashSet and keeps empty groups as they are, so the copy
     * compares equal to the source.
     */
    private Map<Integer, Set<Integer>> getOptionsCopy(FilterPreferences filterPreferences) {
        Map<Integer, Set<Integer>> filtersCopy = new HashMap<>(filterPreferences.getSelectedOptions().size());
        for (Integer filter : filterPreferences.getSelectedOptions().keySet()) {
            Set<Integer> values = new HashSet<>(filterPreferences.getSelectedOptions().get(filter).size());
            for (Integer value : filterPreferences.getSelectedOptions().get(filter)) {
                values.add(value);
            }
            filtersCopy.put(filter, values);
        }
        return filtersCopy;
    }

    /**
     * Creates a new NumericRange for each key from the source's first and second values, instead
     * of sharing the range objects.
     */
    private Map<Integer, NumericRange> getNumericFiltersCopy(FilterPreferences filterPreferences) {
        Map<Integer, NumericRange> numericFiltersCopy = new HashMap<>(filterPreferences.getSelectedNumericFilters().size());
        for (Integer filter : filterPreferences.getSelectedNumericFilters().keySet()) {
            numericFiltersCopy.put(filter, new NumericRange(filterPreferences.getSelectedNumericFilters().get(filter).first, filterPreferences.getSelectedNumericFilters().get(filter).second));
        }
        return numericFiltersCopy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(mSelectedBrands.toArray());
        //noinspection unchecked
        dest.writeMap(mSelectedOptions);
        //noinspection unchecked
        dest.writeMap(mSelectedNumericFilters);
    }

    /**
     * Each part goes through compareSets, which treats null and empty as the same. So an instance
     * holding only empty option groups equals one with no groups.
     */
    @Override public boolean equals(Object o) {
        if (o instanceof FilterPreferences) {
            FilterPreferences that = (FilterPreferences) o;
            return compareBrands(that.getSelectedBrands())
                    && compareGroupOptions(that.getSelectedOptions())
                    && compareNumericFilters(that.getSelectedNumericFilters())
                    && compareShops(that)
                    && mSelectedCategory == that.getSelectedCategory();
        }
        return false;
    }

    /**
     * Combines brands, option groups and numeric ranges. Empty option groups are skipped, so that
     * an instance with an empty group and one without it hash alike, just as equals treats them as
     * the same. Shops and category are left out, and equal objects still get equal hashes.
     */
    @Override public int hashCode() {
        int hash = 17;
        hash = 31 * hash + mSelectedBrands.hashCode();
        int optionsHash = 0;
        for (Map.Entry<Integer, Set<Integer>> entry : mSelectedOptions.entrySet()) {
            if (entry.getValue().size() > 0) optionsHash += entry.hashCode();
        }
        hash = 31 * hash + optionsHash;
        hash = 31 * hash + mSelectedNumericFilters.hashCode();
        return hash;
    }

    /**
     * Builds a debug string such as
     * min:100;max:500;brands:[3];filters:7[1,2,];num_filters:-1[100,500]. Each option list keeps a
     * trailing comma, and min and max are blank when no price range is stored.
     */
    @Override public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("min:").append(getPrice() != null ? getPrice().first : "");
        result.append(";max:").append(getPrice() != null ? getPrice().second : "");
        result.append(";brands:").append(getSelectedBrands().toString());
        result.append(";filters:");
        for (Integer id : getSelectedOptions().keySet()) {
            result.append(id).append('[');
            for (Integer enabled : getSelectedOptions().get(id)) {
                result.append(enabled).append(',');
            }
            result.append(']');
        }
        result.append(";num_filters:");
        for (Integer id : getSelectedNumericFilters().keySet()) {
            result.append(id).append('[');
            result.append(getSelectedNumericFilters().get(id).first).append(',');
            result.append(getSelectedNumericFilters().get(id).second).append(']');
        }
        return result.toString();
    }

    private boolean compareBrands(Set<Integer> to) {
        return compareSets(mSelectedBrands, to);
    }

    /**
     * Shops match only when both sides have the same isSetShops flag and the same shop ids; the
     * ids are compared even when the flag is false on both sides.
     */
    private boolean compareShops(FilterPreferences to) {
        boolean isSetShops = this.isSetShops() == to.isSetShops();
        return isSetShops && compareSets(mSelectedShops, to.getSelectedShops());
    }

    /**
     * Compares the sets of non-empty group ids first, then checks each of this side's groups
     * against the other's. A group missing on one side matches an empty group on the other,
     * because compareSets treats null and empty as equal. Example: {4: {}} and {} match, while {4:
     * {1}} and {4: {2}} do not.
     */
    private boolean compareGroupOptions(Map<Integer, Set<Integer>> to) {
        if (mSelectedOptions == to) return true;
        Set<Integer> keys = mSelectedOptions == null ? null : getProcessedOptionsSet(mSelectedOptions);
        Set<Integer> otherKeys = to == null ? null : getProcessedOptionsSet(to);
        if (compareSets(keys, otherKeys)) {
            for (Integer option : mSelectedOptions.keySet()) {
                if (!compareSets(mSelectedOptions.get(option), to.get(option))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the ids of the groups that hold at least one option.
     */
    private Set<Integer> getProcessedOptionsSet(Map<Integer, Set<Integer>> options) {
        Set<Integer> processedOptionsSet = new HashSet<>(options.keySet().size());
        for (Integer filterGroup : options.keySet()) {
            if (options.get(filterGroup).size() > 0) {
                processedOptionsSet.add(filterGroup);
            }
        }
        return processedOptionsSet;
    }

    /**
     * Requires the same keys and, for each key, ranges that are equal under Pair equality of first
     * and second.
     */
    private boolean compareNumericFilters(Map<Integer, NumericRange> to) {
        if (mSelectedNumericFilters == to) return true;
        Set<Integer> keys = mSelectedNumericFilters == null ? null : mSelectedNumericFilters.keySet();
        Set<Integer> otherKeys = to == null ? null : to.keySet();
        if (compareSets(keys, otherKeys)) {
            for (Integer filter : to.keySet()) {
                if (!to.get(filter).equals(mSelectedNumericFilters.get(filter))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Order-free set equality in which null and empty count as equal. Once the sizes match, it
     * merges both into one set; the union keeps the same size only if the two sets hold the same
     * elements. Example: {1,2} and {2,3} give a union of three, so false; {1,2} and {2,1} give
     * two, so true.
     */
    private <T> boolean compareSets(Set<T> a, Set<T> b) {
        if ((a == b) || (a == null && (b != null && b.size() == 0)) || ((a != null && a.size() == 0) && b == null)) {
            return true;
        }

        if ((a == null || b == null) || (a.size() != b.size())) {
            return false;
        }
        Set<T> cSet = new HashSet<>();
        cSet.addAll(a);
        cSet.addAll(b);
        return cSet.size() == a.size();
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public boolean isChangePrice() {
        return isChangePrice;
    }

    public void setIsChangePrice(boolean changePrice) {
        isChangePrice = changePrice;
    }

    public enum Sorting {
        BY_PRICE_ASC, BY_PRICE_DESC, BY_NAME, BY_RECENCY, BY_RATING, BY_POPULARITY, BY_PRICE_PER_ITEM
    }

}
