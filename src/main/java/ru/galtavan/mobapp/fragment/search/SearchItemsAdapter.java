package ru.galtavan.mobapp.fragment.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.util.PriceFormatter;

/**
 * Goods suggested while typing a search query: the name with the price under it. A tap opens the
 * item through the presenter.
 */
public class SearchItemsAdapter extends RecyclerView.Adapter<SearchItemsAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<Item> mItems;
    private final SearchPresenter mPresenter;

    public SearchItemsAdapter(Context context, ArrayList<Item> items, SearchPresenter presenter) {
        mContext = context;
        mItems = items;
        mPresenter = presenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.v_search_autocomplete, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Item item = mItems.get(position);
        holder.name.setText(item.getName());
        holder.price.setText(PriceFormatter.getFormattedPrice(item.getPrice()));
        holder.price.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(v -> mPresenter.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Uses the search history row: its name line for the item name and its second line for the
     * price.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.history_name);
            price = (TextView) itemView.findViewById(R.id.category);
        }
    }
}
