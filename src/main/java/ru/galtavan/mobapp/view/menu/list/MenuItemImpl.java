/*
 * Stores the given item id; getOrder reports 0 for every instance.
 */
package ru.galtavan.mobapp.view.menu.list;

public class MenuItemImpl implements MenuItem {

    private int mItemId;

    public MenuItemImpl(CharSequence title, int itemId) {
        mItemId = itemId;


    }

    @Override
    public int getItemId() {
        return mItemId;
    }

    @Override
    public int getOrder() {
        return 0;
    }

}
