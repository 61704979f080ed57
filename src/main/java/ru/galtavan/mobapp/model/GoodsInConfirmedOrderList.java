/*
 * Carries ConfirmedOrder.Good items between Android components as a Parcelable list. The sender
 * fills the list itself. The receiver gets a new instance whose own elements stay empty, with the
 * goods placed in mList.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The list's own elements travel through the parcel and are read back into mList.
 */
public class GoodsInConfirmedOrderList extends ArrayList<ConfirmedOrder.Good> implements Parcelable {
    private static final long serialVersionUID = 1L;
    private ArrayList<ConfirmedOrder.Good> mList;

    public GoodsInConfirmedOrderList() {

    }

    /**
     * Returns null on an instance built with the public constructor, because only the parcel
     * constructor assigns mList.
     */
    public ArrayList<ConfirmedOrder.Good> getList(){
        return mList;
    }

    public static final Creator<GoodsInConfirmedOrderList> CREATOR = new Creator<GoodsInConfirmedOrderList>() {

        @Override
        public GoodsInConfirmedOrderList createFromParcel(Parcel source) {
            return new GoodsInConfirmedOrderList(source);
        }

        @Override
        public GoodsInConfirmedOrderList[] newArray(int size) {
            return new GoodsInConfirmedOrderList[size];
        }
    };

    private GoodsInConfirmedOrderList(Parcel source) {
        mList = source.createTypedArrayList(ConfirmedOrder.Good.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the size and then each Good, which is the layout that createTypedArrayList reads
        // back.
        parcel.writeTypedList(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
