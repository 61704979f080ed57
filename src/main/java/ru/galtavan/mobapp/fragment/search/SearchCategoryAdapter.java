/*
 * Lists search result categories in a RecyclerView, each row showing the category title and its
 * goods count. Tapping a row hands the current query and the category's title and id to the
 * SearchPresenter. setCategories swaps the list and the query together and redraws every row, so
 * clicks carry the query that belongs to the shown list.
 */
package ru.galtavan.mobapp.fragment.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.ItemListSearch;

public class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.ViewHolder> {

    ArrayList<ItemListSearch.CategoryFilter> mCategories;
    private final Context mContext;

    private final SearchPresenter mPresenter;

    private int layout;
    private String mQuery;

    public SearchCategoryAdapter(Context context, ArrayList<ItemListSearch.CategoryFilter> categories, SearchPresenter presenter, String query) {
        mCategories = categories;
        mContext = context;
        mPresenter = presenter;
        mQuery = query;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(getLayoutRes(), parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemListSearch.CategoryFilter cat = mCategories.get(position);
        holder.count.setText(Long.toString(cat.getGoodsCount()));
        holder.name.setText(cat.getTitle());
        // The listener is replaced on every bind and captures this row's category, so a recycled
        // view does not report the category it showed before.
        holder.content.setOnClickListener(view -> mPresenter.onCategoryClick(mQuery, cat.getTitle(), cat.getId()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mCategories == null ? 0 : mCategories.size();
    }

    public void setCategories(ArrayList<ItemListSearch.CategoryFilter> categories, String query){
        mQuery = query;
        mCategories = categories;
        notifyDataSetChanged();
    }

    /**
     * Subclasses can return another layout; it must still contain the history_name and count ids
     * the binding requires.
     */
    protected int getLayoutRes() {
        return R.layout.v_search_category;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView count;

        View content;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding fills name and count; content is the whole row, which is what receives the
            // click listener.
            ButterKnife.bind(this, itemView);
            content = itemView;
        }
    }
}
