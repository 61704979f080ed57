/*
 * Builds the four kinds of context menu entry for a given item; BookmarksItemMenuFactory supplies
 * the bookmarks-list versions.
 */
package ru.galtavan.mobapp.contextmenu;

import ru.galtavan.mobapp.contextmenu.model.ContextMenuItem;
import ru.galtavan.mobapp.model.Item;

public interface ContextMenuItemFactory {
    ContextMenuItem createCartItem(Item item);

    ContextMenuItem createCompareItem(Item item);

    ContextMenuItem createMoveItem(Item item);

    ContextMenuItem createDeleteItem(Item item);
}
