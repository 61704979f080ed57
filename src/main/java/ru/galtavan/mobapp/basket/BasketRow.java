/*
 * Pairs an item with its basket amount and makes the pair Parcelable. The parcel holds the item
 * first and the amount second as an int, and the Parcel constructor reads them back in that order,
 * so both sides must change together.
 */
package ru.galtavan.mobapp.basket;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import ru.galtavan.mobapp.model.Item;

/**
 * Fields come from android.util.Pair and are final, so changing an amount needs a new row.
 */
public class BasketRow extends Pair<Item,Integer> implements Parcelable {
    public BasketRow(Item first, Integer second) {
        super(first, second);
    }

    public Item getItem(){
        return first;
    }

    public Integer getAmount(){
        return second;
    }

    public BasketRow(Parcel in){
        super(in.readParcelable(Item.class.getClassLoader()),in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getItem(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt(getAmount());
    }

    public static final Parcelable.Creator<BasketRow> CREATOR = new Parcelable.Creator<BasketRow>() {
        public BasketRow createFromParcel(Parcel in) {
            return new BasketRow(in);
        }

        public BasketRow[] newArray(int size) {
            return new BasketRow[size];
        }
    };
}
