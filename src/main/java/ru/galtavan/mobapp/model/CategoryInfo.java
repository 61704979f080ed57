package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a catalog category: the category, its goods on this page and the filter choices
 * that apply to the whole category (price range, brands, shops, option filters, numeric filters,
 * subcategories). The list keys are those of the search reply (ItemListSearch), whose brands,
 * filter groups and shops have the same element shapes. Unknown JSON keys are ignored.
 * <p>
 * Parcelable, because the filter screen gets it in its arguments. The filter groups
 * (ItemListSearch.FilterGroup) are left out of the parcel: FilterGroup reads its options back from
 * a parcel differently from how it writes them, so a parcelled copy could not be read. A restored
 * copy therefore has no filter groups.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryInfo implements Parcelable {

    /**
     * A choice in a filter list (a brand, a shop, an option of a filter, a category): what the
     * option screens show and select by id.
     */
    public interface Option extends Parcelable {
        int getId();

        String getTitle();

        /**
         * The title with the number of goods, e.g. "Bosch (12)"; just the title when the number
         * is 0.
         */
        String getTitleAndItemsNumber();

        int getItemAmount();
    }

    @JsonProperty("category")
    private Category category;
    @JsonProperty("items")
    private List<Item> items;
    /**
     * Goods in the whole category (all pages).
     */
    @JsonProperty("goodsCount")
    private int goodsCount;
    /**
     * Goods in the whole category that are in stock.
     */
    @JsonProperty("available")
    private int available;
    /**
     * Price range of the category's goods in whole roubles, as in the search reply.
     */
    @JsonProperty("minPrice")
    private int minPrice;
    @JsonProperty("maxPrice")
    private int maxPrice;
    @JsonProperty("brands")
    private ArrayList<Brand> brands;
    @JsonProperty("filters")
    private ArrayList<Filter> filters;
    @JsonProperty("filterGroups")
    private ArrayList<ItemListSearch.FilterGroup> filterGroups;
    @JsonProperty("numericFilters")
    private ArrayList<NumericFilter> numericFilters;
    @JsonProperty("categoryFilters")
    private ArrayList<ItemListSearch.CategoryFilter> categoryFilters;
    @JsonProperty("availabilityInShops")
    private ArrayList<Shop> shops;
    @JsonProperty("subcategories")
    private List<Category> subcategories;

    public CategoryInfo() {
    }

    protected CategoryInfo(Parcel in) {
        category = in.readParcelable(Category.class.getClassLoader());
        items = in.createTypedArrayList(Item.CREATOR);
        goodsCount = in.readInt();
        available = in.readInt();
        minPrice = in.readInt();
        maxPrice = in.readInt();
        brands = in.createTypedArrayList(Brand.CREATOR);
        filters = in.createTypedArrayList(Filter.CREATOR);
        numericFilters = in.createTypedArrayList(NumericFilter.CREATOR);
        categoryFilters = in.createTypedArrayList(ItemListSearch.CategoryFilter.CREATOR);
        shops = in.createTypedArrayList(Shop.CREATOR);
        subcategories = in.createTypedArrayList(Category.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(category, flags);
        dest.writeTypedList(items);
        dest.writeInt(goodsCount);
        dest.writeInt(available);
        dest.writeInt(minPrice);
        dest.writeInt(maxPrice);
        dest.writeTypedList(brands);
        dest.writeTypedList(filters);
        dest.writeTypedList(numericFilters);
        dest.writeTypedList(categoryFilters);
        dest.writeTypedList(shops);
        dest.writeTypedList(subcategories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };

    @JsonProperty("category")
    public Category getCategory() {
        return category;
    }

    @JsonProperty("category")
    public void setCategory(Category category) {
        this.category = category;
    }

    @JsonProperty("items")
    public List<Item> getItems() {
        return items;
    }

    @JsonProperty("goodsCount")
    public int getGoodsCount() {
        return goodsCount;
    }

    @JsonProperty("available")
    public int getAvailable() {
        return available;
    }

    @JsonProperty("minPrice")
    public int getMinPrice() {
        return minPrice;
    }

    @JsonProperty("minPrice")
    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    @JsonProperty("maxPrice")
    public int getMaxPrice() {
        return maxPrice;
    }

    @JsonProperty("maxPrice")
    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    /**
     * Resets the price range to "not known" (0 to 0) before a caller sets a new one.
     */
    public void initPrice() {
        minPrice = 0;
        maxPrice = 0;
    }

    @JsonProperty("brands")
    public ArrayList<Brand> getBrands() {
        return brands;
    }

    @JsonProperty("brands")
    public void setBrands(ArrayList<Brand> brands) {
        this.brands = brands;
    }

    @JsonProperty("filters")
    public ArrayList<Filter> getFilters() {
        return filters;
    }

    @JsonProperty("filters")
    public void setFilters(ArrayList<Filter> filters) {
        this.filters = filters;
    }

    @JsonProperty("filterGroups")
    public ArrayList<ItemListSearch.FilterGroup> getFiltersGroups() {
        return filterGroups;
    }

    @JsonProperty("numericFilters")
    public ArrayList<NumericFilter> getNumericFilers() {
        return numericFilters;
    }

    @JsonProperty("categoryFilters")
    public ArrayList<ItemListSearch.CategoryFilter> getCategoryFilters() {
        return categoryFilters;
    }

    @JsonProperty("categoryFilters")
    public void setCategoryFilters(ArrayList<ItemListSearch.CategoryFilter> categoryFilters) {
        this.categoryFilters = categoryFilters;
    }

    @JsonProperty("availabilityInShops")
    public ArrayList<Shop> getShops() {
        return shops;
    }

    @JsonProperty("availabilityInShops")
    public void setShops(ArrayList<Shop> shops) {
        this.shops = shops;
    }

    @JsonProperty("subcategories")
    public List<Category> getSubcategories() {
        return subcategories;
    }

    /**
     * Common shape of brands, shops and filter options: {"id", "name", "goodAmount"}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class NamedOption implements Option {
        @JsonProperty("id")
        protected int id;
        @JsonProperty("name")
        protected String name;
        /**
         * Goods that have this option.
         */
        @JsonProperty("goodAmount")
        protected int goodAmount;

        NamedOption() {
        }

        NamedOption(Parcel in) {
            id = in.readInt();
            name = in.readString();
            goodAmount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeInt(goodAmount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @JsonProperty("id")
        @Override
        public int getId() {
            return id;
        }

        @JsonProperty("name")
        @Override
        public String getTitle() {
            return name;
        }

        @JsonProperty("goodAmount")
        @Override
        public int getItemAmount() {
            return goodAmount;
        }

        @JsonIgnore
        @Override
        public String getTitleAndItemsNumber() {
            return goodAmount == 0 ? getTitle() : getTitle() + " (" + goodAmount + ")";
        }
    }

    public static class Brand extends NamedOption {
        public Brand() {
        }

        protected Brand(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
            @Override
            public Brand createFromParcel(Parcel in) {
                return new Brand(in);
            }

            @Override
            public Brand[] newArray(int size) {
                return new Brand[size];
            }
        };
    }

    /**
     * A shop where goods of the category are in stock; goodAmount is the number of such goods.
     */
    public static class Shop extends NamedOption {
        public Shop() {
        }

        protected Shop(Parcel in) {
            super(in);
        }

        public String getName() {
            return name;
        }

        public static final Parcelable.Creator<Shop> CREATOR = new Parcelable.Creator<Shop>() {
            @Override
            public Shop createFromParcel(Parcel in) {
                return new Shop(in);
            }

            @Override
            public Shop[] newArray(int size) {
                return new Shop[size];
            }
        };
    }

    /**
     * An option filter (e.g. "colour") with its options: {"id", "title", "filters": [option]}, the
     * shape of ItemListSearch.FilterGroup.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Filter implements Parcelable {
        @JsonProperty("id")
        private int id;
        @JsonProperty("title")
        private String title;
        @JsonProperty("filters")
        private ArrayList<FilterOption> options;

        public Filter() {
        }

        protected Filter(Parcel in) {
            id = in.readInt();
            title = in.readString();
            options = in.createTypedArrayList(FilterOption.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeTypedList(options);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
            @Override
            public Filter createFromParcel(Parcel in) {
                return new Filter(in);
            }

            @Override
            public Filter[] newArray(int size) {
                return new Filter[size];
            }
        };

        @JsonProperty("id")
        public int getId() {
            return id;
        }

        @JsonProperty("title")
        public String getTitle() {
            return title;
        }

        @JsonProperty("filters")
        public ArrayList<FilterOption> getOptions() {
            return options;
        }

        public static class FilterOption extends NamedOption {
            public FilterOption() {
            }

            protected FilterOption(Parcel in) {
                super(in);
            }

            public static final Parcelable.Creator<FilterOption> CREATOR = new Parcelable.Creator<FilterOption>() {
                @Override
                public FilterOption createFromParcel(Parcel in) {
                    return new FilterOption(in);
                }

                @Override
                public FilterOption[] newArray(int size) {
                    return new FilterOption[size];
                }
            };
        }
    }
}
