/*
 * Minimal menu item contract: an item id and a sort order.
 */
package ru.galtavan.mobapp.view.menu.list;

public interface MenuItem {
    public int getItemId();
    public int getOrder();

}
