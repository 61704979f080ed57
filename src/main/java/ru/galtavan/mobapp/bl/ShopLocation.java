package ru.galtavan.mobapp.bl;

import android.os.Parcel;
import android.os.Parcelable;

import ru.galtavan.mobapp.model.Shop;

/**
 * A shop as a row of the shop lists: a title (the metro station, or the city for a shop without
 * one), a subtitle (the shop's address), the travel time in minutes, the shop itself, and the
 * availability of the current order there once it has been checked (null until then).
 */
public class ShopLocation implements Parcelable {

    private final String mTitle;
    private final String mSubTitle;
    private final int mTimeMinutes;
    private final Shop mShop;
    private OrderAvailabilityStatus mAvailabilityStatus;

    public ShopLocation(String title, String subTitle, int timeMinutes, Shop shop) {
        mTitle = title;
        mSubTitle = subTitle;
        mTimeMinutes = timeMinutes;
        mShop = shop;
    }

    protected ShopLocation(Parcel in) {
        mTitle = in.readString();
        mSubTitle = in.readString();
        mTimeMinutes = in.readInt();
        mShop = in.readParcelable(Shop.class.getClassLoader());
        int status = in.readInt();
        mAvailabilityStatus = status < 0 ? null : OrderAvailabilityStatus.values()[status];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mSubTitle);
        dest.writeInt(mTimeMinutes);
        dest.writeParcelable(mShop, flags);
        dest.writeInt(mAvailabilityStatus == null ? -1 : mAvailabilityStatus.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShopLocation> CREATOR = new Parcelable.Creator<ShopLocation>() {
        @Override
        public ShopLocation createFromParcel(Parcel in) {
            return new ShopLocation(in);
        }

        @Override
        public ShopLocation[] newArray(int size) {
            return new ShopLocation[size];
        }
    };

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public Shop getShop() {
        return mShop;
    }

    public int getShopId() {
        return mShop.getId();
    }

    public OrderAvailabilityStatus getAvailabilityStatus() {
        return mAvailabilityStatus;
    }

    public void setAvailabilityStatus(OrderAvailabilityStatus availabilityStatus) {
        mAvailabilityStatus = availabilityStatus;
    }
}
