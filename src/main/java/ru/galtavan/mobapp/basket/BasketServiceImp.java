/*
 * Keeps the working basket and a second basket of deferred rows, and leaves the asynchronous
 * operations to subclasses.
 */
package ru.galtavan.mobapp.basket;

import java.util.List;

abstract public class BasketServiceImp implements BasketService {
    protected Basket mBasket;
    protected Basket mProrogueBasket;

    public static final String TAG = "BasketService";

    @Override
    public Basket getBasket() {
        return mBasket;
    }

    @Override
    public void setBasket(Basket basketList) {
        mBasket = basketList;
    }

    //Отложить покупку
    public void prorogueItems(List<BasketRow> baksetRows) {
        // The deferred basket is created on first use; mBasket must already be set, since rows are
        // removed from it.
        if (mProrogueBasket == null)
            mProrogueBasket = new Basket();
        for (BasketRow row : baksetRows) {
            mBasket.remove(row.getItem().getId());
            mProrogueBasket.add(row.getItem());
            // set after add replaces the amount that add produced, so the deferred row keeps its
            // original amount.
            mProrogueBasket.set(row.getItem(), row.getAmount());
        }
    }

    //Вернуть покупку
    public void returnProrogueItem() {
        if (mProrogueBasket == null)
            return;

        for (BasketRow row : mProrogueBasket.getBasketRows()) {
            mBasket.add(row.getItem());
            // set overwrites any amount already in mBasket for that id with the deferred amount
            // instead of adding to it; the deferred basket is then emptied.
            mBasket.set(row.getItem(), row.getAmount());
        }

        mProrogueBasket.clear();
    }
}
