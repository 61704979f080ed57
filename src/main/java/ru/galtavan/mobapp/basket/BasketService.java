/*
 * Contract for basket operations: asynchronous add, insert and delete that report through
 * AsyncTaskListener, plus methods to set rows aside and restore them.
 */
package ru.galtavan.mobapp.basket;

import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.model.Item;

public interface BasketService {
    Basket getBasket();

    void setBasket(Basket BasketList);

    //Добавление в корзину
    void add(Item item, AsyncTaskListener<Long> listener);

    //Добавление
    void insert(Item item, int amount, AsyncTaskListener<Long> listener);

    //Удаление
    void delete(Item item, AsyncTaskListener<Boolean> listener);

    void delete(List<Item> items, AsyncTaskListener<Boolean> listener);

    void prorogueItems(List<BasketRow> baksetRows);

    void returnProrogueItem();
}
