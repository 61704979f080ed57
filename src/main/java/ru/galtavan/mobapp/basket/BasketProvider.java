/*
 * Exposes a single method returning a Basket.
 */
package ru.galtavan.mobapp.basket;

public interface BasketProvider {
    public Basket getBasket();
}
