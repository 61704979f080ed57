/*
 * Turns search history rows from a Cursor into list items that show a decoded query and an
 * optional category name. A row with a positive category id sends clicks to the presenter's
 * category handler, and any other row sends them to the history handler. The cursor can be null
 * until swapCursor supplies one.
 */
package ru.galtavan.mobapp.fragment.search;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.base.RecyclerViewCursorAdapter;

public class SearchHistoryAdapter extends RecyclerViewCursorAdapter<SearchHistoryAdapter.ViewHolder> {

    private final Context mContext;
    private final SearchPresenter mSearchPresentr;

    /**
     * Mirrors the base adapter's cursor and is kept in step by the constructor and swapCursor.
     */
    Cursor mCursor;

    public SearchHistoryAdapter(Cursor cursor, Context context, SearchPresenter searchPresentr) {
        super(cursor);
        mCursor = cursor;
        mContext = context;
        mSearchPresentr = searchPresentr;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.v_search_autocomplete, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
        try {
            // The stored query is URL-decoded as UTF-8, so "red+shoes" is shown as "red shoes".
            final String query = URLDecoder.decode(cursor.getString(cursor.getColumnIndex("query")), "UTF-8");
            final String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
            final int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));

            viewHolder.historyName.setText(query);
            // A null or empty name hides the label explicitly, because holders are reused and may
            // still show an earlier row's category.
            if (categoryName != null && !categoryName.isEmpty()) {
                viewHolder.categoryName.setText(categoryName);
                viewHolder.categoryName.setVisibility(View.VISIBLE);
            }
            else viewHolder.categoryName.setVisibility(View.GONE);

            // The lambda captures this row's values, so a click uses them even after the cursor
            // has moved. For example, a categoryId of 0 goes to onHistoryClick.
            viewHolder.content.setOnClickListener(v -> {
                if (categoryId > 0) mSearchPresentr.onCategoryClick(query, categoryName, categoryId);
                else mSearchPresentr.onHistoryClick(query);
            });
        } catch (UnsupportedEncodingException e) {
            // On failure the holder's views are not updated and keep whatever they showed before.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        mCursor = cursor;
        return super.swapCursor(cursor);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Views are bound by SearchHistoryAdapter$ViewHolder_ViewBinding
        TextView historyName;
        TextView categoryName;

        View content;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The whole row view is the click target.
            content = itemView;
        }
    }
}
