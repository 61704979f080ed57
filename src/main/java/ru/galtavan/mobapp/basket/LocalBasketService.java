/*
 * Extends BasketService with loading a saved basket and clearing storage synchronously, both of
 * which may throw DatabaseException.
 */
package ru.galtavan.mobapp.basket;

import ru.galtavan.mobapp.error.DatabaseException;
import ru.galtavan.mobapp.error.ServerError;

public interface LocalBasketService extends BasketService {
    public Basket loadSavedBasket() throws ServerError, DatabaseException;
    public boolean clearSync() throws DatabaseException;
}
