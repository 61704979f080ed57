/*
 * Shows a list of Displayed entries, menu items and dividers, and routes clicks to the tapped
 * entry's listener. Each row is built by the entry's own makeLayout; convertView is not reused, so
 * every getView inflates a new view. Builder collects entries in order and hands its own list to
 * the adapter.
 */
package ru.galtavan.mobapp.contextmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.contextmenu.model.ContextMenuItem;
import ru.galtavan.mobapp.contextmenu.model.Displayed;
import ru.galtavan.mobapp.contextmenu.model.Divider;
import ru.galtavan.mobapp.model.Item;

public class ContextMenuAdapter extends BaseAdapter {
    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Displayed> mList;
    private int extraPadding;

    public ContextMenuAdapter(Context context, List<Displayed> list) {
        mContext = context;
        mList = list;
        mLayoutInflater = LayoutInflater.from(context);
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels with rounding: at density 1.5, 8 * 1.5 + 0.5 = 12.5, truncated
        // to 12.
        extraPadding = (int) (8 * scale + 0.5f);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mList.get(position).makeLayout(mContext, mLayoutInflater, parent);
    }

    public void OnItemClickListener(Item item, int position) {
        // Dividers are skipped; a ContextMenuItem's listener gets the item the menu was opened
        // for, not its own position.
        if (mList.get(position) instanceof ContextMenuItem){
            ((ContextMenuItem)mList.get(position)).getListener().onItemClick(item);
        }

    }


    public static class Builder {
        final Context context;
        List<Displayed> items = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(ContextMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder addDivider() {
            items.add(new Divider());
            return this;
        }

        public ContextMenuAdapter build() {
            // The adapter keeps this list without copying, so entries added to the Builder after
            // build also appear in the adapter.
            return new ContextMenuAdapter(context, items);
        }

    }



}
