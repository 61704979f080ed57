/*
 * Callback contract for reacting when the user selects a single item.
 */
package ru.galtavan.mobapp.fragment;

import ru.galtavan.mobapp.model.Item;

public interface IItemClickListener {
    void onItemClicked(Item item);
}
