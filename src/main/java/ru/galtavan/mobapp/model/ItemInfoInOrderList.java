/*
 * A list of OrderInfo that is also Parcelable. writeToParcel writes the list's own elements as a
 * typed list. The parcel constructor rebuilds the elements into the separate mList field, which
 * getList returns. A default-constructed instance has mList null.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemInfoInOrderList extends java.util.ArrayList<OrderInfo> implements Parcelable {

    private static final long serialVersionUID = 1L;

    private ArrayList<OrderInfo> mList;

    public ArrayList<OrderInfo> getList() {
        return mList;
    }

	/*
    *
	* Realize Parcelable
	*
	* */

    public static final Parcelable.Creator<ItemInfoInOrderList> CREATOR = new Parcelable.Creator<ItemInfoInOrderList>() {
        @Override
        public ItemInfoInOrderList createFromParcel(Parcel in) {
            return new ItemInfoInOrderList(in);
        }

        @Override
        public ItemInfoInOrderList[] newArray(int size) {
            return new ItemInfoInOrderList[size];
        }
    };

    public ItemInfoInOrderList() {
    }

    private ItemInfoInOrderList(Parcel parcel) {
        // Elements are recreated through OrderInfo.CREATOR; the inherited ArrayList contents stay
        // empty.
        mList = parcel.createTypedArrayList(OrderInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
