package ru.galtavan.mobapp.fragment.bookmarks;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.BookmarksList;

/**
 * Rows of bookmark groups: the group's name and how many goods it holds. A list without a name
 * (the root list) is shown as the bookmarks.
 */
public class GroupsAdapter extends BaseAdapter {

    private final Context mContext;
    private List<BookmarksList> mLists;

    public GroupsAdapter(Context context, List<BookmarksList> lists) {
        mContext = context;
        setLists(lists);
    }

    /**
     * Redraws with the given lists. A null list shows no rows.
     */
    public void setLists(List<BookmarksList> lists) {
        mLists = lists != null ? lists : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public BookmarksList getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mLists.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.detail_category_item, parent, false);
        }
        BookmarksList list = getItem(position);
        String name = TextUtils.isEmpty(list.getName()) ? mContext.getString(R.string.bookmarks) : list.getName();
        ((TextView) view.findViewById(R.id.category_title)).setText(name);
        int count = list.getGoodsIds() == null ? 0 : list.getGoodsIds().size();
        ((TextView) view.findViewById(R.id.category_count)).setText(String.valueOf(count));
        return view;
    }
}
