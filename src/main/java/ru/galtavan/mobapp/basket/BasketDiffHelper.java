/*
 * Compares a snapshot of the local basket's item ids with another basket and sorts the ids into
 * three groups carried by a Parcelable BasketDiff. The constructor records the local ids once, so
 * later changes to the local basket are not seen by getDifference. combinedItems holds ids found
 * in both baskets, with the other basket's amounts. newItems holds ids found only in the other
 * basket, and savedItems holds ids found only in the local one.
 */
package ru.galtavan.mobapp.basket;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BasketDiffHelper {
    public static class BasketDiff implements Parcelable{
        public Set<Integer> newItems = new HashSet<>();
        public HashMap<Integer, Integer> combinedItems = new HashMap<>();
        public Set<Integer> savedItems = new HashSet<>();

        public BasketDiff(){

        }

        /**
         * Reads fields in the order writeToParcel writes them: savedItems, combinedItems,
         * newItems. Changing one side without the other corrupts the restore.
         */
        public BasketDiff(Parcel in) {
            savedItems = makeIntSet(in.createIntArray());
            combinedItems = in.readHashMap(Integer.class.getClassLoader());
            newItems = makeIntSet(in.createIntArray());
        }

        /**
         * Drops each given id from all three groups; absent ids are ignored.
         */
        public void removeItems(int[] itemsId){
            for(int i = 0; i < itemsId.length; i++){
                newItems.remove(itemsId[i]);
                combinedItems.remove(itemsId[i]);
                savedItems.remove(itemsId[i]);
            }
        }

        public static final Parcelable.Creator<BasketDiff> CREATOR = new Parcelable.Creator<BasketDiff>() {
            public BasketDiff createFromParcel(Parcel in) {
                return new BasketDiff(in);
            }

            public BasketDiff[] newArray(int size) {
                return new BasketDiff[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeIntArray(makeIntArray(savedItems));
            dest.writeMap(combinedItems);
            dest.writeIntArray(makeIntArray(newItems));
        }

        private int[] makeIntArray(Set<Integer> intSet){
            // Set iteration order is unspecified, so the array order is arbitrary; makeIntSet
            // rebuilds the same set whatever the order.
            int [] result = new int[intSet.size()];
            Iterator<Integer> iter = intSet.iterator();
            int i = 0;
            while(iter.hasNext()){
                result[i++] = iter.next();
            }
            return result;
        }

        private Set<Integer> makeIntSet(int[] intArray){
            Set<Integer>result = new HashSet<>(intArray.length);
            for(int i = 0; i < intArray.length; i++){
                result.add(intArray[i]);
            }
            return result;
        }
    }

    private Set<Integer> mLocalItemIds;

    public BasketDiffHelper(Basket localBasket){
        mLocalItemIds = makeItemIdSet(localBasket);
    }

    private Set<Integer> makeItemIdSet(Basket someBasket){
        Set<Integer> result =  new HashSet<>(someBasket.getBasketRows().size());
        for (BasketRow row : someBasket.getBasketRows()) {
            result.add(row.getItem().getId());
        }

        return result;
    }

    /**
     * Example: local ids {1, 2} and another basket holding id 2 with amount 3 and id 4 with amount
     * 1 give combinedItems {2=3}, newItems {4} and savedItems {1}.
     */
    public BasketDiff getDifference(Basket anotherBasket){
        Set<Integer> newItems = makeItemIdSet(anotherBasket);

        BasketDiff result = new BasketDiff();
        Set<Integer> commonItems = new HashSet<>(newItems);
        commonItems.retainAll(mLocalItemIds);
        for (BasketRow row : anotherBasket.getBasketRows()) {
            if(commonItems.contains(row.getItem().getId())){
                result.combinedItems.put(row.getItem().getId(), row.getAmount());
            }
        }
        // Copies are made because retainAll and removeAll change the set they are called on.
        result.newItems = new HashSet<>(newItems);
        result.newItems.removeAll(commonItems);

        result.savedItems = new HashSet<>(mLocalItemIds);
        result.savedItems.removeAll(commonItems);

        return result;
    }
}
