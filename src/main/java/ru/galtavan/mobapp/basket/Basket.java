/*
 * Holds basket contents keyed by item id, as BasketRow pairs of item and amount, and computes
 * totals over them. Two maps are kept, mContents for rows and mItems for the bare items, and the
 * mutators here update both. Static helpers total price and amount for any row collection, and the
 * instance versions apply them to mContents. BasketChangeListener declares callbacks for basket
 * actions, some of which take an AsyncTaskListener.
 */
package ru.galtavan.mobapp.basket;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.model.Item;

public class Basket {
    /**
     * With loyal set, an item's loyalty price replaces its price only when positive: price 100,
     * loyalty price 90 and amount 2 give 180, while loyalty price 0 gives 200.
     */
    public static double getTotalPrice(Collection<BasketRow> basketRows, boolean loyal) {
        double totalPrice = 0;
        for (BasketRow row : basketRows) {
            Item item = row.getItem();
            double price = loyal && item.getLoyaltyPrice() > 0 ? item.getLoyaltyPrice() : item.getPrice();
            totalPrice += price * row.getAmount();
        }
        return totalPrice;
    }

    public static int getTotalAmount(Collection<BasketRow> basketRows) {
        int totalAmount = 0;
        for (BasketRow row : basketRows) {
            totalAmount += row.getAmount();
        }
        return totalAmount;
    }

    private Map<Integer, BasketRow> mContents = new HashMap<>();
    private HashMap<Integer, Item> mItems = new HashMap<>();

    /**
     * Добавление товара в корзину
     *
     * @return Итоговое кол-во
     */
    public int add(Item item) {
        mItems.put(item.getId(), item);
        int amount = 1;
        if (getBasketRow(item.getId()) != null)
            amount += getBasketRow(item.getId()).getAmount();
        // The row is rebuilt rather than updated because BasketRow is an immutable Pair; an
        // existing amount of 2 becomes a new row of 3, and 3 is returned.
        mContents.put(item.getId(), new BasketRow(item, amount));
        return amount;
    }

    /**
     * Установка позиций в корзине
     */
    public void set(Item item, int amount) {
        mItems.put(item.getId(), item);
        // Replaces any existing row outright; the amount is not checked, so zero or negative
        // values are stored as given.
        mContents.put(item.getId(), new BasketRow(item, amount));
    }

    public void remove(int itemId) {
        mItems.remove(itemId);
        mContents.remove(itemId);
    }

    public void remove(int[] ids) {
        for (int i = 0; i < ids.length; i++)
            remove(ids[i]);
    }

    public void clear() {
        mItems.clear();
        mContents.clear();
    }

    public double getTotalPrice(boolean loyal) {
        return getTotalPrice(mContents.values(), loyal);
    }

    public double getLoyaltyDiscount() {
        double discount = 0;
        for (BasketRow row : mContents.values()) {
            Item item = row.getItem();
            if (item.getLoyaltyPrice() > 0) {
                double loyaltyPrice = item.getLoyaltyPrice();
                // The discount is measured from the second price, not the regular one, and clamped
                // at zero: second price 120, loyalty price 90 and amount 2 add 60.
                double basePrice = item.getSecondPrice();
                discount += Math.max(basePrice - loyaltyPrice, 0) * row.getAmount();
            }
        }
        return discount;
    }

    public int getBonusValue() {
        int result = 0;
        for (BasketRow row : mContents.values()) {
            Item item = row.getItem();
            result += item.getXxlBonus() * row.getAmount();
        }
        return result;
    }

    public int getTotalAmount() {
        return getTotalAmount(mContents.values());
    }

    public void mergeWith(Basket otherBasket) {
        for (BasketRow row : otherBasket.getBasketRows()) {
            // Amounts for ids present in both baskets add up (2 here plus 3 there gives 5), and
            // the other basket's item object replaces the local one.
            if (mContents.containsKey(row.getItem().getId())) {
                set(row.getItem(), row.getAmount() + getBasketRow(row.getItem().getId()).getAmount());
            } else set(row.getItem(), row.getAmount());
        }
    }

    /**
     * Returns the live map, so changes made through it bypass mItems.
     */
    public Map<Integer, BasketRow> getContents() {
        return mContents;
    }

    public Collection<Item> getItems() {
        return mItems.values();
    }

    public Collection<BasketRow> getBasketRows() {
        return mContents.values();
    }

    /**
     * The argument is used as an item id, the map key, not as a list position.
     */
    public BasketRow getBasketRow(int position){
        return mContents.get(position);
    }

    public int getAmountByItemId(int itemId){
        return mContents.get(itemId) == null ? 0 : mContents.get(itemId).second;
    }

    public boolean isEmpty() {
        // Emptiness is judged by mItems, which the mutators here keep in step with mContents.
        return mItems.size() == 0;
    }

    public boolean contains(Item item) {
        for (Item basketItem : getItems()) {
            if (basketItem != null && basketItem.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    public interface BasketChangeListener {
        void onAdd(Item item);

        void onAdd(Item item, AsyncTaskListener listener);

        void onUpdate(Item item, int amount);

        void onDelete(Item item, String tag);

        void onDelete(Item item, String tag, AsyncTaskListener listener);

        void onDelete(List<Item> itemList, String tag);

        void onDelete(List<Item> itemList, String tag, AsyncTaskListener listener);

        void onBasketClick();
    }
}
