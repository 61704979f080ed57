/*
 * Ordered list of ListMenuItem rows that MenuAdapter reads by index; add(ListMenuItem) appends the
 * item and returns that same instance so the caller can keep configuring it.
 */
package ru.galtavan.mobapp.view.menu.list;

import java.util.ArrayList;
import java.util.List;

public class ListMenu {

    private List<ListMenuItem> mItems = new ArrayList<>();

    public ListMenuItem add(ListMenuItem listMenuItem) {
        mItems.add(listMenuItem);
        return listMenuItem;
    }

    public ListMenuItem add(int idRes) {
        return null;
    }

    public ListMenuItem add(CharSequence title) {
        return null;
    }

    public ListMenuItem add(MenuItemImpl menuItem) {
        return null;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public void removeItem(MenuItem item) {
        for (int i = 0; i < mItems.size(); i++) {
            // Matches by reference, removes only the first identical entry and stops; an absent
            // item leaves the list unchanged.
            if (item == mItems.get(i)) {
                mItems.remove(i);
                return;
            }
        }
    }

    public ListMenuItem getByIndex(int i) {
        return mItems.get(i);
    }

}
