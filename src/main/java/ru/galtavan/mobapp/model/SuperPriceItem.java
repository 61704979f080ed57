/*
 * Holds a catalogue item with a photo URL, an integer start price and a marketing colour type,
 * which Jackson fills from JSON. The item passes between Android components as a Parcelable. The
 * parent Item writes and reads its own fields first, and this class then appends its three fields.
 * The Parcel constructor must read them in exactly the order writeToParcel writes them.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class SuperPriceItem extends Item {

    @JsonProperty("photoUrl")
    private String mPhotoURL;

    @JsonProperty("startPrice")
    private int mStartPrice;

    @JsonProperty("marketingProductColorType")
    private String mMarketingProductColorType;

    public SuperPriceItem() {
        super();
    }

    public String getPhotoURL() {
        return mPhotoURL;
    }

    public void setPhotoURL(String photoURL) {
        mPhotoURL = photoURL;
    }

    @Override
    public double getStartPrice() {
        // The price is stored as an int and widened to double to fit the parent signature, so a
        // start price of 1500 returns 1500.0.
        return mStartPrice;
    }

    @Override
    public void setStartPrice(int price) {
        mStartPrice = price;
    }

    @Override
    public String getCategoryColor() {
        // The category colour is the value of the marketingProductColorType JSON field.
        return mMarketingProductColorType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mPhotoURL);
        dest.writeInt(mStartPrice);
        dest.writeString(mMarketingProductColorType);
    }

    protected SuperPriceItem(Parcel in) {
        super(in);
        mPhotoURL = in.readString();
        mStartPrice = in.readInt();
        mMarketingProductColorType = in.readString();
    }

    public static final Parcelable.Creator<SuperPriceItem> CREATOR = new Parcelable.Creator<SuperPriceItem>() {
        @Override
        public SuperPriceItem createFromParcel(Parcel in) {
            return new SuperPriceItem(in);
        }

        @Override
        public SuperPriceItem[] newArray(int size) {
            return new SuperPriceItem[size];
        }
    };
}
