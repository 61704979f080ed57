/*
 * Holds one catalogue product and lets it be filled from JSON by Jackson, which maps the annotated
 * fields and accessors and skips unknown properties, and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must list the same fields in the same
 * order, because the parcel holds raw values with no names. The nested Label type follows the same
 * pattern for its four fields. Identity rests on mId alone: equals, hashCode and compareTo read no
 * other field. getTag derives a comma-separated tag string from the start price, the marketing
 * actions and the labels.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

import ru.galtavan.mobapp.bl.ItemImageHelper;
import ru.galtavan.mobapp.bl.ItemStatus;
import ru.galtavan.mobapp.error.GaltavanParsingException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Parcelable, Comparable<Item> {

    /**
     * Starts as an empty list so getTag and writeToParcel can iterate it when the JSON carries no
     * labels; a labels value in the JSON replaces it.
     */
    @JsonProperty("labels")
    private List<Label> labels = new ArrayList<Label>();
    public int mId;
    public String mName;
    public double mLoyaltyPrice;
    public String mLongName;
    public double mPrice;
    public double mStartPrice;
    public int mFirstPrice;
    public int mSecondPrice;
    public int mThirdPrice;
    private String mCategoryColor;
    public String mArticle;
    public int mMark;
    /**
     * Parcelled as its enum ordinal, or -1 when null, so the order of ItemStatus constants decides
     * which status a parcel decodes to.
     */
    public ItemStatus mStatus;
    public String mWarrantyMonth;
    public String mWarrantyDays;
    public int mXxlBonus;
    public int mNumberOfImages;
    public boolean mWarrantyHasServiceCenter;
    public int stubId;
    /**
     * Defaults to 1. getPosition maps any zero or negative value to 1, but writeToParcel stores
     * the raw value.
     */
    public int position = 1;

    /** Параметры из json объекта ниже: **/
    public String imageUrl;

    @JsonProperty("vendorName")
    public String mVendorName;
    @JsonProperty("vendorId")
    public String mVendorId;
    @JsonProperty("brandName")
    public String mBrandName;
    @JsonProperty("brandId")
    public String mBrandId;
    @JsonProperty("categoryName")
    public String mCategoryName;
    @JsonProperty("categoryId")
    public String mCategoryId;
    @JsonProperty("categoryGroupName")
    public String mCategoryGroupName;
    @JsonProperty("portalName")
    public String mPortalName;

    @JsonProperty("categoryGroupId")
    public String mCategoryGroupId;

    /**
     * Has no initializer, so it stays null when the JSON omits it; getTag checks for both null and
     * empty before adding promo.
     */
    @JsonProperty("marketingActions")
    public List<MarketingAction> marketingActions;

    @JsonProperty("photoId")
    public int mPhotoId;

    @JsonProperty("markCount")
    public int mMarkCount;
    @JsonProperty("reviewCount")
    public int mReviewCount;
    @JsonProperty("discussionCount")
    public int mDiscussionCount;

    /**
     * String-to-string map parcelled as a count followed by key/value pairs; a null map is written
     * as count 0 and comes back as an empty HashMap.
     */
    public Map<String, String> models;

    /** Список, к которому относится данный товар **/
    public String list;

    /**
     * Uses the same parcel layout as models, a count and then pairs, so null here is also restored
     * as an empty map.
     */
    public Map<String, String> mOptions;

    /**
     * No-argument constructor that Jackson calls before it fills fields from the JSON.
     */
    public Item() {
    }

    public void setLoyaltyPrice(double loyaltyPrice) {
        mLoyaltyPrice = loyaltyPrice;
    }

    public double getLoyaltyPrice() {
        return mLoyaltyPrice;
    }

    public String getCategoryColor() {
        return mCategoryColor;
    }

    public void setCategoryColor(String categoryColor) {
        mCategoryColor = categoryColor;
    }

    public int getDiscussionCount() {
        return mDiscussionCount;
    }

    public void setDiscussionCount(int value) {
        mDiscussionCount = value;
    }

    public String getVendorName() {
        return mVendorName;
    }

    public void setVendorName(String vendorName) {
        this.mVendorName = vendorName;
    }

    public String getVendorId() {
        return mVendorId;
    }

    public void setVendorId(String vendorId) {
        this.mVendorId = vendorId;
    }

    public String getBrandName() { return mBrandName; }

    public void setBrandName(String brandName) {
        this.mBrandName = brandName;
    }

    public String getBrandId() {
        return mBrandId;
    }

    public void setBrandId(String brandId) {
        this.mBrandId = brandId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    public String getCategoryGroupName() {
        return mCategoryGroupName;
    }

    public void setCategoryGroupName(String categoryGroupName) {
        this.mCategoryGroupName = categoryGroupName;
    }

    public String getCategoryGroupId() {
        return mCategoryGroupId;
    }

    public void setCategoryGroupId(String categoryGroupId) {
        this.mCategoryGroupId = categoryGroupId;
    }

    public double getStartPrice() {
        return mStartPrice;
    }

    public void setStartPrice(int startPrice) {
        this.mStartPrice = startPrice;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getLongName() {
        return mLongName;
    }

    public void setLongName(String longName) {
        this.mLongName = longName;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        this.mPrice = price;
    }

    public int getFirstPrice() {
        return mFirstPrice;
    }

    public void setFirstPrice(int firstPrice) {
        this.mFirstPrice = firstPrice;
    }

    public Integer getSecondPrice() {
        return mSecondPrice;
    }

    public void setSecondPrice(int secondPrice) {
        this.mSecondPrice = secondPrice;
    }

    public int getThirdPrice() {
        return mThirdPrice;
    }

    public void setThirdPrice(int thirdPrice) {
        this.mThirdPrice = thirdPrice;
    }

    public String getArticle() {
        return mArticle;
    }

    public void setArticle(String article) {
        this.mArticle = article;
    }

    public Map<String, String> getOptions() {
        return mOptions;
    }

    public void setOptions(Map<String, String> options) {
        mOptions = options;
    }

    public int getStubId() {
        return stubId;
    }

    public void setStubId(int stubId) {
        this.stubId = stubId;
    }

    /**
     * Clamps to a minimum of 1: a stored 0 or -3 returns 1, while a stored 5 returns 5.
     */
    public int getPosition() {
        return position <= 0 ? 1 : position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }


    public ItemStatus getStatus() {
        return mStatus;
    }

    public void setStatus(ItemStatus status) {
        this.mStatus = status;
    }

    public String getWarrantyMonth() {
        return mWarrantyMonth;
    }

    public void setWarrantyMonth(String warrantyMonth) {
        this.mWarrantyMonth = warrantyMonth;
    }

    public String getWarrantyDays() {
        return mWarrantyDays;
    }

    public void setWarrantyDays(String warrantyDays) {
        this.mWarrantyDays = warrantyDays;
    }

    public int getXxlBonus() {
        return mXxlBonus;
    }

    public void setXxlBonus(int xxlBonus) {
        this.mXxlBonus = xxlBonus;
    }

    public int getNumberOfImages() {
        return mNumberOfImages;
    }

    public void setNumberOfImages(int numberOfImages) {
        this.mNumberOfImages = numberOfImages;
    }

    public boolean isWarrantyHasServiceCenter() {
        return mWarrantyHasServiceCenter;
    }

    public void setWarrantyHasServiceCenter(boolean warrantyHasServiceCenter) {
        this.mWarrantyHasServiceCenter = warrantyHasServiceCenter;
    }

    /**
     * Derives the image address only from the current photo id, passed to ItemImageHelper.
     */
    public String getAverageImageUri() {
        return ItemImageHelper.getAverageImageUri(getPhotoId());
    }

    public int getPhotoId() {
        return mPhotoId;
    }

    public void setPhotoId(int photoId) {
        this.mPhotoId = photoId;
    }

    public int getMark() {
        return mMark;
    }

    public void setMark(int mark) {
        this.mMark = mark;
    }

    public int getMarkCount() {
        return mMarkCount;
    }

    public void setMarkCount(int markCount) {
        this.mMarkCount = markCount;
    }

    public int getReviewCount() {
        return mReviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.mReviewCount = reviewCount;
    }

    /**
     * Orders ascending by mId with explicit comparisons instead of subtraction, so the sign stays
     * right for ids far apart: Integer.MIN_VALUE against 1 gives -1. It returns 0 exactly when
     * equals returns true, so sorted and hashed collections agree.
     */
    @Override
    public int compareTo(Item another) {
        if (mId < another.mId) {
            return -1;
        } else if (mId > another.mId) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof  Item)) {
            return false;
        }
        return  ((Item) o).mId == this.mId;
    }

    /**
     * Returns mId itself, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return mId;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    /**
     * The field and both accessors carry the same JSON name, so they bind to one property,
     * portalName.
     */
    @JsonProperty("portalName")
    public String getPortalName() {
        return mPortalName;
    }

    @JsonProperty("portalName")
    public void setPortalName(String portalName) {
        this.mPortalName = portalName;
    }

    @JsonProperty("labels")
    public List<Label> getLabels() {
        return labels;
    }

    @JsonProperty("labels")
    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public List<MarketingAction> getMarketingActions() {
        return marketingActions;
    }

    public void setMarketingActions(List<MarketingAction> marketingActions) {
        this.marketingActions = marketingActions;
    }

    /**
     * Builds the tag in a fixed order: superPrice when mStartPrice is non-zero, then promo when
     * there is at least one marketing action, then the dataLayer of each label. For example, start
     * price 1500, one action and labels with dataLayer new and hit give superPrice,promo,new,hit.
     * With none of these it returns none.
     */
    public String getTag() {
        StringBuilder sb = new StringBuilder();

        if(mStartPrice != 0){
            sb.append("superPrice");
        }

        if(marketingActions != null && !marketingActions.isEmpty()){
            // A comma is added only when something already precedes the entry, so the result never
            // starts with a separator.
            sb.append(sb.length()>0?",":"").append("promo");
        }

        // Labels appear in list order, as they came from the JSON or the parcel.
        for(Label label : labels){
            sb.append(sb.length()>0?",":"").append(label.getDataLayer());
        }

        return sb.length()>0?sb.toString():"none";
    }

    /**
     * One label on a product as mapped from JSON. It is parcelled as id, name, dataLayer and
     * color, and its Parcel constructor reads them back in that same order.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Label implements Parcelable {

        @JsonProperty("id")
        private  Integer id;
        @JsonProperty("name")
        private String name;
        @JsonProperty("dataLayer")
        private String dataLayer;
        @JsonProperty("color")
        private String color;

        @JsonProperty("id")
        public  Integer getId() {
            return id;
        }

        @JsonProperty("id")
        public void setId( Integer id) {
            this.id = id;
        }

        @JsonProperty("name")
        public String getName() {
            return name;
        }

        @JsonProperty("name")
        public void setName(String name) {
            this.name = name;
        }

        @JsonProperty("dataLayer")
        public String getDataLayer() {
            return dataLayer;
        }

        @JsonProperty("dataLayer")
        public void setDataLayer(String dataLayer) {
            this.dataLayer = dataLayer;
        }

        @JsonProperty("color")
        public String getColor() {
            return color;
        }

        @JsonProperty("color")
        public void setColor(String color) {
            this.color = color;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue is used for the boxed id so that a null id survives the round trip;
            // readValue in the constructor returns an Integer or null.
            dest.writeValue(this.id);
            dest.writeString(this.name);
            dest.writeString(this.dataLayer);
            dest.writeString(this.color);
        }

        /**
         * No-argument constructor for Jackson.
         */
        public Label() {
        }

        protected Label(Parcel in) {
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.name = in.readString();
            this.dataLayer = in.readString();
            this.color = in.readString();
        }

        /**
         * Android finds this public static field by name when a parcel holds a Label, as in the
         * label list that Item reads with Label's class loader.
         */
        public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
            public Label createFromParcel(Parcel source) {
                return new Label(source);
            }

            public Label[] newArray(int size) {
                return new Label[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order with no names or tags. A field added, removed or moved here
     * must change the Parcel constructor in the same way, or every later field is read from the
     * wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each Label together with its class name, so the reader passes a class
        // loader that can find Label.
        dest.writeList(this.labels);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mLongName);
        dest.writeDouble(this.mPrice);
        dest.writeDouble(this.mStartPrice);
        dest.writeInt(this.mFirstPrice);
        dest.writeInt(this.mSecondPrice);
        dest.writeInt(this.mThirdPrice);
        dest.writeString(this.mArticle);
        dest.writeInt(this.mMark);
        // -1 stands in for a null status, since ordinals start at 0.
        dest.writeInt(this.mStatus == null ? -1 : this.mStatus.ordinal());
        dest.writeString(this.mWarrantyMonth);
        dest.writeString(this.mWarrantyDays);
        dest.writeInt(this.mXxlBonus);
        dest.writeInt(this.mNumberOfImages);
        dest.writeInt(this.stubId);
        dest.writeInt(this.position);
        dest.writeString(this.mVendorName);
        dest.writeString(this.mVendorId);
        dest.writeString(this.mBrandName);
        dest.writeString(this.mBrandId);
        dest.writeString(this.mCategoryName);
        dest.writeString(this.mCategoryId);
        dest.writeString(this.mCategoryGroupName);
        dest.writeString(this.mPortalName);
        dest.writeString(this.mCategoryGroupId);
        dest.writeList(this.marketingActions);
        dest.writeInt(this.mPhotoId);
        dest.writeInt(this.mMarkCount);
        dest.writeInt(this.mReviewCount);
        dest.writeInt(this.mDiscussionCount);
        // The flag is stored as a single byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.mWarrantyHasServiceCenter ? (byte) 1 : (byte) 0);
        // The map size goes first so the reader knows how many key/value pairs follow; a null map
        // counts as 0.
        dest.writeInt(this.models != null ? this.models.size() : 0);
        if (this.models != null) {
            for (Map.Entry<String, String> entry : this.models.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeString(this.list);
        dest.writeInt(this.mOptions != null ? this.mOptions.size() : 0);
        if (this.mOptions != null) {
            for (Map.Entry<String, String> entry : this.mOptions.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }


    /**
     * Reads back in exactly the order writeToParcel writes. labels and marketingActions are always
     * new ArrayLists filled by readList, and models and mOptions are always new HashMaps sized
     * from the stored count.
     */
    protected Item(Parcel in) {
        this.labels = new ArrayList<Label>();
        in.readList(this.labels, Label.class.getClassLoader());
        this.imageUrl = in.readString();
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mLongName = in.readString();
        this.mPrice = in.readDouble();
        this.mStartPrice = in.readDouble();
        this.mFirstPrice = in.readInt();
        this.mSecondPrice = in.readInt();
        this.mThirdPrice = in.readInt();
        this.mArticle = in.readString();
        this.mMark = in.readInt();
        int tmpMStatus = in.readInt();
        // -1 means null. Any other number indexes ItemStatus.values(), so writer and reader must
        // see the same enum order.
        this.mStatus = tmpMStatus == -1 ? null : ItemStatus.values()[tmpMStatus];
        this.mWarrantyMonth = in.readString();
        this.mWarrantyDays = in.readString();
        this.mXxlBonus = in.readInt();
        this.mNumberOfImages = in.readInt();
        this.stubId = in.readInt();
        this.position = in.readInt();
        this.mVendorName = in.readString();
        this.mVendorId = in.readString();
        this.mBrandName = in.readString();
        this.mBrandId = in.readString();
        this.mCategoryName = in.readString();
        this.mCategoryId = in.readString();
        this.mCategoryGroupName = in.readString();
        this.mPortalName = in.readString();
        this.mCategoryGroupId = in.readString();
        // Unlike the JSON path, which can leave this field null, the parcel path always yields a
        // list, possibly empty.
        this.marketingActions = new ArrayList<MarketingAction>();
        in.readList(this.marketingActions, MarketingAction.class.getClassLoader());
        this.mPhotoId = in.readInt();
        this.mMarkCount = in.readInt();
        this.mReviewCount = in.readInt();
        this.mDiscussionCount = in.readInt();
        this.mWarrantyHasServiceCenter = in.readByte() != 0;
        int modelsSize = in.readInt();
        // A count of 0, including one written for a null map, gives an empty map here rather than
        // null.
        this.models = new HashMap<String, String>(modelsSize);
        for (int i = 0; i < modelsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.models.put(key, value);
        }
        this.list = in.readString();
        int mOptionsSize = in.readInt();
        this.mOptions = new HashMap<String, String>(mOptionsSize);
        for (int i = 0; i < mOptionsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.mOptions.put(key, value);
        }
    }

    /**
     * Android reads this field to rebuild Items, and arrays of Items, from parcels.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public static Item fromJson(JSONObject jsonObj) throws GaltavanParsingException {
        return null;
    }
}
