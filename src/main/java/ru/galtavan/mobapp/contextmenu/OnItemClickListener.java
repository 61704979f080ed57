/*
 * Called by ContextMenuAdapter with the item a menu entry was opened for.
 */
package ru.galtavan.mobapp.contextmenu;

import ru.galtavan.mobapp.model.Item;

public interface OnItemClickListener {
    void onItemClick(Item item);
}
