/*
 * Holds the result of a product search as it arrives in JSON and carries it between Android
 * components inside a Parcel. Jackson builds each object through its @JsonCreator constructor and
 * skips keys the class does not declare. Each Parcelable type writes its fields in writeToParcel
 * and reads them back in the same order in its Parcel constructor, which its static CREATOR calls.
 * The top-level result nests lists of category filters, brands, warranties, labels, filter groups,
 * shops and items; each list is flattened with writeTypedList and rebuilt with the matching
 * element CREATOR. getAvailableCount and the CategoryFilter title helpers derive values; the rest
 * is plain data.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import ru.galtavan.mobapp.bl.ItemStatus;

/**
 * Root of the search response; ignoreUnknown lets Jackson drop response keys with no matching
 * property instead of failing. Its fields are public and mutable, so callers may change them after
 * parsing, and writeToParcel sends whatever they hold at that moment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemListSearch implements Parcelable {
    /**
     * Search text as sent back in the response; correctedQuery further down is a separate string
     * and does not replace it.
     */
    public String query;
    public long goodsAmount;
    /**
     * Category filters offered for the result, parcelled through CategoryFilter.CREATOR.
     */
    public ArrayList<CategoryFilter> categoryFilters;

    /**
     * Typed with CategoryInfo.Brand, not the nested Brand class below; the Parcel constructor
     * rebuilds these entries with CategoryInfo.Brand.CREATOR.
     */
    public ArrayList<CategoryInfo.Brand> brands;
    /**
     * Warranty and label lists use the nested Parcelable classes of this file, so their CREATORs
     * must stay in step with their writeToParcel methods.
     */
    public ArrayList<Warranty> warranties;
    public ArrayList<Label> labels;
    /**
     * Filter groups are typed with CategoryInfo.Filter, not the nested FilterGroup class, and are
     * rebuilt with CategoryInfo.Filter.CREATOR.
     */
    public ArrayList<CategoryInfo.Filter> filterGroups;

    public long marketingActions;
    public long superPrice;
    /**
     * minPrice and maxPrice are ints and go through writeInt/readInt, while the explicit bounds
     * below are longs; changing a field's type means changing both the write and read call, or
     * every later field is read from the wrong offset.
     */
    public int minPrice;
    public int maxPrice;
    public long minPriceExplicit;
    public long maxPriceExplicit;
    /**
     * Shops are typed with CategoryInfo.Shop, not the nested AvailabilityInShop class, because the
     * list has to be Parcelable.
     */
    public ArrayList<CategoryInfo.Shop> availabilityInShops;
    /**
     * Items of the result; getAvailableCount walks this list.
     */
    public ArrayList<Item> goodList;
    /**
     * Selected category; it may be null, which is why the Parcel form puts a presence byte before
     * it.
     */
    public CategoryFilter category;
    public String correctedQuery;
    public boolean querySizeIncorrect;
    public boolean rootSearchingEmpty;

    /**
     * Leaves every list and string null and every number zero or false; getAvailableCount returns
     * 0 for a null goodList, and writeTypedList records a null list as a -1 length.
     */
    public ItemListSearch() {
    }

    @JsonCreator
    public ItemListSearch(@JsonProperty("query") String query, @JsonProperty("goodsAmount") long goodsAmount,
                          @JsonProperty("categoryFilters") ArrayList<CategoryFilter> categoryFilters,
                          @JsonProperty("brands") ArrayList<CategoryInfo.Brand> brands,
                          @JsonProperty("warranties") ArrayList<Warranty> warranties,
                          @JsonProperty("labels") ArrayList<Label> labels,
                          @JsonProperty("filterGroups") ArrayList<CategoryInfo.Filter> filterGroups,
                          @JsonProperty("marketingActions") long marketingActions,
                          @JsonProperty("superPrice") long superPrice,
                          @JsonProperty("minPrice") int minPrice,
                          @JsonProperty("maxPrice") int maxPrice,
                          @JsonProperty("minPriceExplicit") long minPriceExplicit,
                          @JsonProperty("maxPriceExplicit") long maxPriceExplicit,
                          @JsonProperty("availabilityInShops") ArrayList<CategoryInfo.Shop> availabilityInShops,
                          @JsonProperty("goodList") ArrayList<Item> goodList,
                          @JsonProperty("category") CategoryFilter category,
                          @JsonProperty("correctedQuery") String correctedQuery,
                          @JsonProperty("querySizeIncorrect") boolean querySizeIncorrect,
                          @JsonProperty("rootSearchingEmpty") boolean rootSearchingEmpty) {
        this.query = query;
        this.goodsAmount = goodsAmount;
        this.categoryFilters = categoryFilters;
        this.brands = brands;
        this.warranties = warranties;
        this.labels = labels;
        this.filterGroups = filterGroups;
        this.marketingActions = marketingActions;
        this.superPrice = superPrice;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.minPriceExplicit = minPriceExplicit;
        this.maxPriceExplicit = maxPriceExplicit;
        this.availabilityInShops = availabilityInShops;
        this.goodList = goodList;
        this.category = category;
        this.correctedQuery = correctedQuery;
        this.querySizeIncorrect = querySizeIncorrect;
        this.rootSearchingEmpty = rootSearchingEmpty;
    }

    /**
     * Parcelable methods
     */

    protected ItemListSearch(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; inserting, removing or
        // reordering a field on one side only shifts every later read.
        query = in.readString();
        goodsAmount = in.readLong();
        // createTypedArrayList returns null when the writer stored a null list, so a null list
        // field stays null after the round trip instead of becoming empty.
        categoryFilters = in.createTypedArrayList(CategoryFilter.CREATOR);
        brands = in.createTypedArrayList(CategoryInfo.Brand.CREATOR);
        warranties = in.createTypedArrayList(Warranty.CREATOR);
        labels = in.createTypedArrayList(Label.CREATOR);
        filterGroups = in.createTypedArrayList(CategoryInfo.Filter.CREATOR);
        marketingActions = in.readLong();
        superPrice = in.readLong();
        minPrice = in.readInt();
        maxPrice = in.readInt();
        minPriceExplicit = in.readLong();
        maxPriceExplicit = in.readLong();
        availabilityInShops = in.createTypedArrayList(CategoryInfo.Shop.CREATOR);
        goodList = in.createTypedArrayList(Item.CREATOR);
        // The byte written before category tells whether a Parcelable follows; 0 leaves category
        // null and skips the read.
        if (in.readByte() != 0) {
            // readParcelable needs a class loader to locate the CREATOR of the stored class. The
            // loader of the nested Category class is passed here, and the cast to CategoryFilter
            // matches the object writeToParcel stored.
            category = (CategoryFilter) in.readParcelable(Category.class.getClassLoader());
        }
        correctedQuery = in.readString();
        // Booleans travel as single bytes: 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        querySizeIncorrect = in.readByte() != 0;
        rootSearchingEmpty = in.readByte() != 0;
    }

    /**
     * Counts the entries of goodList whose status equals ItemStatus.AVAILABLE; a null list gives
     * 0. Example: statuses AVAILABLE, another value, AVAILABLE give 2. It iterates the list on
     * each call and keeps no cached count.
     */
    public int getAvailableCount() {
        int availableCount = 0;
        if (goodList != null) {
            for (Item item : goodList) {
                // equals is called on the item's status, so an item returning a null status would
                // throw here.
                if (item.getStatus().equals(ItemStatus.AVAILABLE)) {
                    availableCount++;
                }
            }
        }
        return availableCount;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, including the presence byte
     * for category; both methods must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        dest.writeLong(goodsAmount);
        // writeTypedList writes the list length followed by each element's own writeToParcel
        // output, or -1 for a null list, which is what createTypedArrayList expects on the read
        // side.
        dest.writeTypedList(categoryFilters);
        dest.writeTypedList(brands);
        dest.writeTypedList(warranties);
        dest.writeTypedList(labels);
        dest.writeTypedList(filterGroups);
        dest.writeLong(marketingActions);
        dest.writeLong(superPrice);
        dest.writeInt(minPrice);
        dest.writeInt(maxPrice);
        dest.writeLong(minPriceExplicit);
        dest.writeLong(maxPriceExplicit);
        dest.writeTypedList(availabilityInShops);
        dest.writeTypedList(goodList);
        // Presence byte for the nullable category: 1 when it is set, 0 when it is null, read back
        // at the same position by the Parcel constructor.
        dest.writeByte((byte) (category != null ? 1 : 0));
        if (category != null) {
            // writeParcelable also records the class name, and the reader uses it to find the
            // CREATOR; flags are passed through unchanged.
            dest.writeParcelable(category, flags);
        }
        dest.writeString(correctedQuery);
        // Booleans are narrowed to one byte each, 1 or 0, matching the readByte() != 0 checks on
        // the read side.
        dest.writeByte((byte) (querySizeIncorrect ? 1 : 0));
        dest.writeByte((byte) (rootSearchingEmpty ? 1 : 0));
    }

    /**
     * Returns 0 to declare that no file descriptors are among the parcelled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name when it unparcels an ItemListSearch; it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<ItemListSearch> CREATOR = new Parcelable.Creator<ItemListSearch>() {
        @Override
        public ItemListSearch createFromParcel(Parcel in) {
            return new ItemListSearch(in);
        }

        @Override
        public ItemListSearch[] newArray(int size) {
            return new ItemListSearch[size];
        }
    };

    /**
     * Shop entry shaped for JSON only: its fields are final and set once by the creator, and the
     * class has no Parcel form, so it cannot be put into a Parcel as it stands.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class AvailabilityInShop {
        public final long id;
        public final String name;
        public final long goodAmount;
        public final boolean hidden;
        public final long sortingInteger;
        public final long sortingLong;

        @JsonCreator
        public AvailabilityInShop(@JsonProperty("id") long id, @JsonProperty("name") String name,
                                  @JsonProperty("goodAmount") long goodAmount, @JsonProperty("hidden") boolean hidden,
                                  @JsonProperty("sortingInteger") long sortingInteger,
                                  @JsonProperty("sortingLong") long sortingLong) {
            this.id = id;
            this.name = name;
            this.goodAmount = goodAmount;
            this.hidden = hidden;
            this.sortingInteger = sortingInteger;
            this.sortingLong = sortingLong;
        }
    }

    /**
     * Category record with its own Parcelable form. Unlike CategoryFilter, it carries imageUrl and
     * cities and keeps a long id.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Category implements Parcelable {
        public long id;
        public String name;
        public String alias;
        public long goodsCount;
        public String imageUrl;
        public long discountCategoryId;
        public boolean folder;
        public boolean subcategories;
        public String cities;
        public long discountGoodsCount;
        public long sort;
        public boolean discountCategory;

        /**
         * Allows creating an empty Category and filling its public fields directly, outside
         * Jackson and Parcel.
         */
        public Category() {

        }

        /**
         * Jackson creator; the body stores each of the twelve named properties as given.
         */
        @JsonCreator
        public Category(@JsonProperty("id") long id,
                        @JsonProperty("name") String name,
                        @JsonProperty("alias") String alias,
                        @JsonProperty("goodsCount") long goodsCount,
                        @JsonProperty("imageUrl") String imageUrl,
                        @JsonProperty("discountCategoryId") long discountCategoryId,
                        @JsonProperty("folder") boolean folder,
                        @JsonProperty("subcategories") boolean subcategories,
                        @JsonProperty("cities") String cities,
                        @JsonProperty("discountGoodsCount") long discountGoodsCount,
                        @JsonProperty("sort") long sort,
                        @JsonProperty("discountCategory") boolean discountCategory) {
            this.id = id;
            this.name = name;
            this.alias = alias;
            this.goodsCount = goodsCount;
            this.imageUrl = imageUrl;
            this.discountCategoryId = discountCategoryId;
            this.folder = folder;
            this.subcategories = subcategories;
            this.cities = cities;
            this.discountGoodsCount = discountGoodsCount;
            this.sort = sort;
            this.discountCategory = discountCategory;
        }

        /**
         * Reads the fields in writeToParcel order: longs, strings and one byte per boolean, with
         * nothing marking field boundaries, so the two lists of calls must line up one to one.
         */
        protected Category(Parcel in) {
            id = in.readLong();
            name = in.readString();
            alias = in.readString();
            goodsCount = in.readLong();
            imageUrl = in.readString();
            discountCategoryId = in.readLong();
            folder = in.readByte() != 0;
            subcategories = in.readByte() != 0;
            cities = in.readString();
            discountGoodsCount = in.readLong();
            sort = in.readLong();
            discountCategory = in.readByte() != 0;
        }

        /**
         * Mirror of the Parcel constructor; a field added here has to be read at the same position
         * there.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(alias);
            dest.writeLong(goodsCount);
            dest.writeString(imageUrl);
            dest.writeLong(discountCategoryId);
            dest.writeByte((byte) (folder ? 1 : 0));
            dest.writeByte((byte) (subcategories ? 1 : 0));
            dest.writeString(cities);
            dest.writeLong(discountGoodsCount);
            dest.writeLong(sort);
            dest.writeByte((byte) (discountCategory ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Found by name when a Category is read from a Parcel.
         */
        public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };
    }

    /**
     * Category entry used as a selectable option through CategoryInfo.Option. It keeps an int id
     * because getId returns int, and it is written with writeInt to match.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class CategoryFilter implements CategoryInfo.Option {
        public int id;
        public String name;
        public String alias;
        public long goodsCount;
        public long discountCategoryId;
        public boolean folder;
        public boolean subcategories;
        public long discountGoodsCount;
        public long sort;
        public boolean discountCategory;

        /**
         * Lets callers build a filter field by field, outside Jackson and Parcel.
         */
        public CategoryFilter() {

        }

        /**
         * Jackson creator; an id outside the int range cannot be stored in the int field.
         */
        @JsonCreator
        public CategoryFilter(@JsonProperty("id") int id,
                              @JsonProperty("name") String name,
                              @JsonProperty("alias") String alias,
                              @JsonProperty("goodsCount") long goodsCount,
                              @JsonProperty("discountCategoryId") long discountCategoryId,
                              @JsonProperty("folder") boolean folder,
                              @JsonProperty("subcategories") boolean subcategories,
                              @JsonProperty("discountGoodsCount") long discountGoodsCount,
                              @JsonProperty("sort") long sort,
                              @JsonProperty("discountCategory") boolean discountCategory) {
            this.id = id;
            this.name = name;
            this.alias = alias;
            this.goodsCount = goodsCount;
            this.discountCategoryId = discountCategoryId;
            this.folder = folder;
            this.subcategories = subcategories;
            this.discountGoodsCount = discountGoodsCount;
            this.sort = sort;
            this.discountCategory = discountCategory;
        }

        /**
         * Reads the ten fields in the same order writeToParcel writes them, with the id as an int.
         */
        protected CategoryFilter(Parcel in) {
            id = in.readInt();
            name = in.readString();
            alias = in.readString();
            goodsCount = in.readLong();
            discountCategoryId = in.readLong();
            folder = in.readByte() != 0;
            subcategories = in.readByte() != 0;
            discountGoodsCount = in.readLong();
            sort = in.readLong();
            discountCategory = in.readByte() != 0;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getTitle() {
            return name;
        }

        public long getGoodsCount() {
            return goodsCount;
        }

        /**
         * Formats the option label. With goodsCount 0 it returns just the title, otherwise the
         * title followed by the count in parentheses. Example: name "Phones" and goodsCount 12
         * give "Phones (12)"; goodsCount 0 gives "Phones".
         */
        @Override
        public String getTitleAndItemsNumber() {
            if (goodsCount == 0) {
                return getTitle();
            }
            // String.format uses the default locale, so the digits of the count follow the device
            // locale.
            return String.format("%s (%d)", getTitle(), goodsCount);
        }

        /**
         * Field order here is the contract with the Parcel constructor above.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(alias);
            dest.writeLong(goodsCount);
            dest.writeLong(discountCategoryId);
            dest.writeByte((byte) (folder ? 1 : 0));
            dest.writeByte((byte) (subcategories ? 1 : 0));
            dest.writeLong(discountGoodsCount);
            dest.writeLong(sort);
            dest.writeByte((byte) (discountCategory ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used both by readParcelable for ItemListSearch.category and by createTypedArrayList for
         * categoryFilters.
         */
        public static final Parcelable.Creator<CategoryFilter> CREATOR = new Parcelable.Creator<CategoryFilter>() {
            @Override
            public CategoryFilter createFromParcel(Parcel in) {
                return new CategoryFilter(in);
            }

            @Override
            public CategoryFilter[] newArray(int size) {
                return new CategoryFilter[size];
            }
        };

        /**
         * Returns 0 for every filter regardless of goodsCount; the count shown in
         * getTitleAndItemsNumber comes from goodsCount instead.
         */
        @Override
        public int getItemAmount() {
            return 0;
        }
    }

    /**
     * Immutable group of filter options with a Parcel form; the final fields are set once, either
     * by Jackson or by the Parcel constructor.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class FilterGroup implements Parcelable {
        public final int id;
        public final String title;
        public final String glossary;
        public final long sort;
        /**
         * Options inside the group are CategoryInfo.Filter.FilterOption, and their CREATOR
         * rebuilds them from a Parcel.
         */
        public final ArrayList<CategoryInfo.Filter.FilterOption> filters;
        public final String extended;

        /**
         * Jackson creator; the filters list is kept as the same instance that was passed in.
         */
        @JsonCreator
        public FilterGroup(@JsonProperty("id") int id,
                           @JsonProperty("title") String title,
                           @JsonProperty("glossary") String glossary,
                           @JsonProperty("sort") long sort,
                           @JsonProperty("filters") ArrayList<CategoryInfo.Filter.FilterOption> filters,
                           @JsonProperty("extended") String extended) {
            this.id = id;
            this.title = title;
            this.glossary = glossary;
            this.sort = sort;
            this.filters = filters;
            this.extended = extended;
        }

        /**
         * Final fields are assigned here in writeToParcel order; the nested list is rebuilt
         * element by element through the FilterOption CREATOR.
         */
        protected FilterGroup(Parcel in) {
            id = in.readInt();
            title = in.readString();
            glossary = in.readString();
            sort = in.readLong();
            filters = in.createTypedArrayList(CategoryInfo.Filter.FilterOption.CREATOR);
            extended = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes id, title, glossary, sort, the options list and extended, in the order the Parcel
         * constructor reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeString(glossary);
            dest.writeLong(sort);
            dest.writeTypedList(filters);
            dest.writeString(extended);
        }

        /**
         * Found by name when a FilterGroup is read from a Parcel.
         */
        public static final Parcelable.Creator<FilterGroup> CREATOR = new Parcelable.Creator<FilterGroup>() {
            @Override
            public FilterGroup createFromParcel(Parcel in) {
                return new FilterGroup(in);
            }

            @Override
            public FilterGroup[] newArray(int size) {
                return new FilterGroup[size];
            }
        };

        /**
         * Six-field option shape (id, name, goodAmount, hidden and two sort keys) that Label and
         * Warranty repeat below, here with a Parcel form.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static final class Filter implements Parcelable {
            public final long id;
            public final String name;
            public final long goodAmount;
            public final boolean hidden;
            public final long sortingInteger;
            public final long sortingLong;

            @JsonCreator
            public Filter(@JsonProperty("id") long id, @JsonProperty("name") String name,
                          @JsonProperty("goodAmount") long goodAmount, @JsonProperty("hidden") boolean hidden,
                          @JsonProperty("sortingInteger") long sortingInteger,
                          @JsonProperty("sortingLong") long sortingLong) {
                this.id = id;
                this.name = name;
                this.goodAmount = goodAmount;
                this.hidden = hidden;
                this.sortingInteger = sortingInteger;
                this.sortingLong = sortingLong;
            }

            /**
             * One byte per boolean and a long for each sort key, read in the order writeToParcel
             * writes them.
             */
            protected Filter(Parcel in) {
                id = in.readLong();
                name = in.readString();
                goodAmount = in.readLong();
                hidden = in.readByte() != 0;
                sortingInteger = in.readLong();
                sortingLong = in.readLong();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes the six fields in the order the Parcel constructor reads them.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(id);
                dest.writeString(name);
                dest.writeLong(goodAmount);
                dest.writeByte((byte) (hidden ? 1 : 0));
                dest.writeLong(sortingInteger);
                dest.writeLong(sortingLong);
            }

            /**
             * Found by name when a FilterGroup.Filter is read from a Parcel.
             */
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
        }
    }

    /**
     * Product row as it appears in JSON, immutable and with no Parcel form. The price fields,
     * marks, flags and arrays are kept exactly as received and nothing here computes from them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class GoodList {
        public final long id;
        public final long photoId;
        public final String name;
        public final String longName;
        public final long warrantyMonth;
        public final long warrantyDays;
        public final boolean warrantyHasServiceCenter;
        public final long numberOfImages;
        public final long price;
        public final long startPrice;
        public final long firstPrice;
        public final long secondPrice;
        public final long thirdPrice;
        public final long fourthPrice;
        public final long fifthPrice;
        public final long sixthPrice;
        public final long xxlBonus;
        public final long mark;
        public final long markCount;
        public final long markModel;
        public final long markCountModel;
        public final String status;
        /**
         * Uses the nested Label class of this file; the arrays are stored as the references
         * Jackson passes in and may be null when the key is absent.
         */
        public final Label[] labels;
        public final long reviewCount;
        public final long discussionCount;
        public final long rating;
        public final String[] marketingActions;
        public final String brandName;
        public final String[] mxpParts;
        public final int[] marks;
        public final long sameModelCount;
        public final boolean recommended;
        public final boolean utuning;

        /**
         * Jackson creator for all thirty-three properties; each argument is assigned to the field
         * with the same name.
         */
        @JsonCreator
        public GoodList(@JsonProperty("id") long id, @JsonProperty("photoId") long photoId,
                        @JsonProperty("name") String name, @JsonProperty("longName") String longName,
                        @JsonProperty("warrantyMonth") long warrantyMonth,
                        @JsonProperty("warrantyDays") long warrantyDays,
                        @JsonProperty("warrantyHasServiceCenter") boolean warrantyHasServiceCenter,
                        @JsonProperty("numberOfImages") long numberOfImages, @JsonProperty("price") long price,
                        @JsonProperty("startPrice") long startPrice, @JsonProperty("firstPrice") long firstPrice,
                        @JsonProperty("secondPrice") long secondPrice, @JsonProperty("thirdPrice") long thirdPrice,
                        @JsonProperty("fourthPrice") long fourthPrice, @JsonProperty("fifthPrice") long fifthPrice,
                        @JsonProperty("sixthPrice") long sixthPrice, @JsonProperty("xxlBonus") long xxlBonus,
                        @JsonProperty("mark") long mark, @JsonProperty("markCount") long markCount,
                        @JsonProperty("markModel") long markModel, @JsonProperty("markCountModel") long markCountModel,
                        @JsonProperty("status") String status, @JsonProperty("labels") Label[] labels,
                        @JsonProperty("reviewCount") long reviewCount,
                        @JsonProperty("discussionCount") long discussionCount, @JsonProperty("rating") long rating,
                        @JsonProperty("marketingActions") String[] marketingActions,
                        @JsonProperty("brandName") String brandName, @JsonProperty("mxpParts") String[] mxpParts,
                        @JsonProperty("marks") int[] marks, @JsonProperty("sameModelCount") long sameModelCount,
                        @JsonProperty("recommended") boolean recommended, @JsonProperty("utuning") boolean utuning) {
            this.id = id;
            this.photoId = photoId;
            this.name = name;
            this.longName = longName;
            this.warrantyMonth = warrantyMonth;
            this.warrantyDays = warrantyDays;
            this.warrantyHasServiceCenter = warrantyHasServiceCenter;
            this.numberOfImages = numberOfImages;
            this.price = price;
            this.startPrice = startPrice;
            this.firstPrice = firstPrice;
            this.secondPrice = secondPrice;
            this.thirdPrice = thirdPrice;
            this.fourthPrice = fourthPrice;
            this.fifthPrice = fifthPrice;
            this.sixthPrice = sixthPrice;
            this.xxlBonus = xxlBonus;
            this.mark = mark;
            this.markCount = markCount;
            this.markModel = markModel;
            this.markCountModel = markCountModel;
            this.status = status;
            this.labels = labels;
            this.reviewCount = reviewCount;
            this.discussionCount = discussionCount;
            this.rating = rating;
            this.marketingActions = marketingActions;
            this.brandName = brandName;
            this.mxpParts = mxpParts;
            this.marks = marks;
            this.sameModelCount = sameModelCount;
            this.recommended = recommended;
            this.utuning = utuning;
        }
    }

    /**
     * JSON-only brand entry with the same six fields as Label but no Parcel form;
     * ItemListSearch.brands holds CategoryInfo.Brand instead.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Brand {
        public final long id;
        public final String name;
        public final long goodAmount;
        public final boolean hidden;
        public final long sortingInteger;
        public final long sortingLong;

        @JsonCreator
        public Brand(@JsonProperty("id") long id, @JsonProperty("name") String name,
                     @JsonProperty("goodAmount") long goodAmount, @JsonProperty("hidden") boolean hidden,
                     @JsonProperty("sortingInteger") long sortingInteger,
                     @JsonProperty("sortingLong") long sortingLong) {
            this.id = id;
            this.name = name;
            this.goodAmount = goodAmount;
            this.hidden = hidden;
            this.sortingInteger = sortingInteger;
            this.sortingLong = sortingLong;
        }
    }

    /**
     * Immutable label entry, parcelled as six fields; used by GoodList.labels and
     * ItemListSearch.labels.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Label implements Parcelable {
        public final long id;
        public final String name;
        public final long goodAmount;
        public final boolean hidden;
        public final long sortingInteger;
        public final long sortingLong;

        @JsonCreator
        public Label(@JsonProperty("id") long id, @JsonProperty("name") String name,
                     @JsonProperty("goodAmount") long goodAmount, @JsonProperty("hidden") boolean hidden,
                     @JsonProperty("sortingInteger") long sortingInteger,
                     @JsonProperty("sortingLong") long sortingLong) {
            this.id = id;
            this.name = name;
            this.goodAmount = goodAmount;
            this.hidden = hidden;
            this.sortingInteger = sortingInteger;
            this.sortingLong = sortingLong;
        }

        /**
         * Assigns the final fields in writeToParcel order: long, string, long, boolean byte, long,
         * long.
         */
        protected Label(Parcel in) {
            id = in.readLong();
            name = in.readString();
            goodAmount = in.readLong();
            hidden = in.readByte() != 0;
            sortingInteger = in.readLong();
            sortingLong = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor above.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeLong(goodAmount);
            dest.writeByte((byte) (hidden ? 1 : 0));
            dest.writeLong(sortingInteger);
            dest.writeLong(sortingLong);
        }

        /**
         * Found by name when a Label is read from a Parcel, including by createTypedArrayList for
         * ItemListSearch.labels.
         */
        public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
            @Override
            public Label createFromParcel(Parcel in) {
                return new Label(in);
            }

            @Override
            public Label[] newArray(int size) {
                return new Label[size];
            }
        };
    }

    /**
     * Same six fields as Label but mutable, and it has a no-arg constructor, so callers can build
     * a warranty entry field by field.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Warranty implements Parcelable {
        public long id;
        public String name;
        public long goodAmount;
        public boolean hidden;
        public long sortingInteger;
        public long sortingLong;

        public Warranty() {

        }

        @JsonCreator
        public Warranty(@JsonProperty("id") long id, @JsonProperty("name") String name,
                        @JsonProperty("goodAmount") long goodAmount, @JsonProperty("hidden") boolean hidden,
                        @JsonProperty("sortingInteger") long sortingInteger,
                        @JsonProperty("sortingLong") long sortingLong) {
            this.id = id;
            this.name = name;
            this.goodAmount = goodAmount;
            this.hidden = hidden;
            this.sortingInteger = sortingInteger;
            this.sortingLong = sortingLong;
        }

        /**
         * Reads the six fields in the order writeToParcel writes them.
         */
        protected Warranty(Parcel in) {
            id = in.readLong();
            name = in.readString();
            goodAmount = in.readLong();
            hidden = in.readByte() != 0;
            sortingInteger = in.readLong();
            sortingLong = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the six fields in the order the Parcel constructor reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeLong(goodAmount);
            dest.writeByte((byte) (hidden ? 1 : 0));
            dest.writeLong(sortingInteger);
            dest.writeLong(sortingLong);
        }

        /**
         * Used by createTypedArrayList to rebuild ItemListSearch.warranties from a Parcel.
         */
        public static final Parcelable.Creator<Warranty> CREATOR = new Parcelable.Creator<Warranty>() {
            @Override
            public Warranty createFromParcel(Parcel in) {
                return new Warranty(in);
            }

            @Override
            public Warranty[] newArray(int size) {
                return new Warranty[size];
            }
        };
    }
}
