/*
 * Builds a fixed ListView menu of header and text rows. The constructor attaches the adapter as
 * both the list's adapter and its click listener, and header() and text() append rows in call
 * order. Each row draws its own view and carries its own optional listener. A row's view type is
 * the index of its class in mTypes, and clicks are passed to the clicked row's listener.
 */
package ru.galtavan.mobapp.view.about_galtavan.list_utils;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import ru.galtavan.mobapp.fragment.UFragment;

public class StaticListAdapter extends BaseAdapter implements OnItemClickListener {

    protected List<StaticListItem> mMenuItems;

    private UFragment mFragment;
    private ArrayList<Class<? extends StaticListItem>> mTypes;

    /**
     * Collects the distinct runtime classes of the items in first-seen order, because
     * LinkedHashSet drops duplicates and keeps insertion order: header, text, header gives
     * [header, text].
     */
    private static ArrayList<Class<? extends StaticListItem>> generateTypes(StaticListItem ... items) {
        LinkedHashSet<Class<? extends StaticListItem>> set = new LinkedHashSet<Class<? extends StaticListItem>>();
        for (StaticListItem item: items) {
            set.add(item.getClass());
        }
        return new ArrayList<Class<? extends StaticListItem>>(set);
    }

    /**
     * Copies the list into an array and delegates to the varargs version, so an empty list yields
     * an empty, growable type list.
     */
    private static ArrayList<Class<? extends StaticListItem>> generateTypes(List<StaticListItem> list) {
        StaticListItem[] array = new StaticListItem[list.size()];
        list.toArray(array);
        return generateTypes(array);
    }

    public StaticListAdapter(ListView list, UFragment fragment) {
        mFragment = fragment;
        mMenuItems = new ArrayList<StaticListItem>();
        // The list is still empty here, so the row classes that header() and text() append are
        // registered up front, before the ListView reads the view type count.
        mTypes = generateTypes(mMenuItems);
        mTypes.add(StaticListHeaderItem.class);
        mTypes.add(StaticListTextItem.class);

        list.setAdapter(this);
        list.setOnItemClickListener(this);
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public StaticListItem getItem(int i) {
        return mMenuItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        StaticListItem item = getItem(position);
        Class<? extends  StaticListItem> clazz = item.getClass();
        // Header rows map to 0 and text rows to 1, following the constructor's registration order;
        // a class not in mTypes would give -1 from indexOf.
        return mTypes.indexOf(clazz);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getItem(i).getView(i, view, viewGroup);
    }

    @Override
    public int getViewTypeCount() {
        int size = mTypes.size();
        // The result is at least 1 because ListView rejects a view type count below 1; with the
        // two registered classes it is 2.
        return Math.max(size, 1);
    }

    /**
     * Pass the result to header() or text() so that clicking that row opens the given fragment in
     * place of the current one.
     */
    public OnItemClickListener go_to(Fragment fragment) {
        return (new GotoFragmentItemClickListener(mFragment, fragment));
    }

    public StaticListHeaderItem header(String header_text, OnItemClickListener listener) {
        StaticListHeaderItem item = new StaticListHeaderItem(mFragment, listener, header_text);
        mMenuItems.add(item);

        return item;
    }

    public StaticListTextItem text(String text, OnItemClickListener listener) {
        StaticListTextItem item = new StaticListTextItem(mFragment, listener, text);
        mMenuItems.add(item);

        return item;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is clickable only when it was given a listener, so rows built with null are shown
        // but disabled.
        return mMenuItems.get(position).isEnabled();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        StaticListItem item = mMenuItems.get(position);
        OnItemClickListener listener = item.getOnItemClickListener();
        // Rows without a listener are skipped silently.
        if (listener != null) {
            listener.onItemClick(adapterView, view, position, id);
        }
    }
}
