/*
 * Adapts a ListMenu to a ListView: each row's view comes from its item, built by generateView when
 * nothing is recycled and refreshed by updateView on every call. View types are fixed at
 * construction, one per item class, so recycled views come from the same class.
 */
package ru.galtavan.mobapp.view.menu.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {

    private Map<ListMenuItem,Integer> mTypes;
    private ListMenu mMenu;
    private int mViewTypeCount;

    public MenuAdapter(Context context, ListMenu listMenu) {
        mMenu = listMenu;
        // makeViewTypes also sets mViewTypeCount, so the menu must hold all items before the
        // adapter is built; an item added later has no type entry.
        mTypes = makeViewTypes(listMenu);
    }

    @Override
    public int getCount() {
        return mMenu.getItemCount();
    }

    @Override
    public Object getItem(int i) {
        return mMenu.getByIndex(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ListMenuItem obj = (ListMenuItem) getItem(i);
        if (view == null) {
            view = obj.generateView(LayoutInflater.from(viewGroup.getContext()), viewGroup);
        }
        obj.updateView(view);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return mViewTypeCount;
    }

    @Override
    public int getItemViewType(int i) {
        return mTypes.get(mMenu.getByIndex(i));
    }

    public boolean isEnabled(int i) {
        ListMenuItem item = (ListMenuItem) getItem(i);
        return item.isEnabled();
    }


    private Map<ListMenuItem, Integer> makeViewTypes(ListMenu listMenu) {
        Map<Class, Integer> map = new HashMap<>();
        Map<ListMenuItem, Integer> types = new HashMap<>();

        for (int i = 0; i < listMenu.getItemCount(); i++) {
            ListMenuItem menuItem = listMenu.getByIndex(i);
            // Classes are numbered by first appearance: items of classes A, B, A get types 0, 1, 0
            // and a count of 2.
            if (!map.keySet().contains(menuItem.getClass())) {
                // map.size() is read before the class is added, so it is the next free type
                // number.
                types.put(menuItem, map.size());
                map.put(menuItem.getClass(), map.size());
            } else {
                types.put(menuItem, map.get(menuItem.getClass()));
            }
        }
        mViewTypeCount = map.size();
        return types;
    }
}
