/*
 * Describes one shop's stock of a product: shop id, quantity, name, status, date, product id,
 * price text, metro line colour and station, and an address. Jackson fills it with unknown
 * properties ignored, and it is carried between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor go through the accessors in the same ten-field order, which must stay
 * matched.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import ru.galtavan.mobapp.bl.ItemStatus;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemAvailabilityInShop implements Parcelable {

    private String mShopId;
    private int mAmount;
    private String mName;
    private ItemStatus mStatus;
    /**
     * Jackson maps the JSON properties date and goodId onto these two fields; the other fields
     * bind through their accessor names.
     */
    @JsonProperty("date")
    private String mDate;
    @JsonProperty("goodId")
    private int id;
    private String price;
    private String mMetroLineColor;
    private String mMetroStation;
    private String mBasketAddress;

    /**
     * No-argument constructor that Jackson uses before setting properties.
     */
    public ItemAvailabilityInShop() {
    }

    public String getShopId() {
        return mShopId;
    }

    public void setShopId(String shopId) {
        mShopId = shopId;
    }

    public int getAmount() {
        return mAmount;
    }

    /**
     * Caps the shown quantity: 11 or more gives > 10, while 10 gives 10 and 0 gives 0.
     */
    public String getAmountString() {
        return this.mAmount > 10 ? "> 10" : String.valueOf(this.mAmount);
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public ItemStatus getStatus() {
        return mStatus;
    }

    public void setStatus(ItemStatus status) {
        mStatus = status;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    /**
     * Android reads this field to rebuild instances and arrays of them from parcels.
     */
    public static final Parcelable.Creator<ItemAvailabilityInShop> CREATOR = new Parcelable.Creator<ItemAvailabilityInShop>() {

        @Override
        public ItemAvailabilityInShop createFromParcel(Parcel source) {
            return new ItemAvailabilityInShop(source);
        }

        @Override
        public ItemAvailabilityInShop[] newArray(int size) {
            return new ItemAvailabilityInShop[size];
        }

    };

    /**
     * Reads the ten fields in the order writeToParcel writes them. The status comes through Java
     * serialization, so a null status reads back as null.
     */
    public ItemAvailabilityInShop(Parcel in) {
        setShopId(in.readString());
        setAmount(in.readInt());
        setName(in.readString());
        setStatus((ItemStatus) in.readSerializable());
        setDate(in.readString());
        setId(in.readInt());
        setPrice(in.readString());
        setMetroLineColor(in.readString());
        setMetroStation(in.readString());
        setBasketAddress(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getShopId());
        dest.writeInt(getAmount());
        dest.writeString(getName());
        // Enum values are Serializable, so the status goes out with writeSerializable, the
        // counterpart of readSerializable and the cast in the constructor.
        dest.writeSerializable(getStatus());
        dest.writeString(getDate());
        dest.writeInt(getId());
        dest.writeString(getPrice());
        dest.writeString(getMetroLineColor());
        dest.writeString(getMetroStation());
        dest.writeString(getBasketAddress());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMetroLineColor() {
        return mMetroLineColor;
    }

    public void setMetroLineColor(String metroLineColor) {
        mMetroLineColor = metroLineColor;
    }

    public String getMetroStation() {
        return mMetroStation;
    }

    public void setMetroStation(String metroStation) {
        mMetroStation = metroStation;
    }

    public String getBasketAddress() {
        return mBasketAddress;
    }

    public void setBasketAddress(String basketAddress) {
        mBasketAddress = basketAddress;
    }
}
