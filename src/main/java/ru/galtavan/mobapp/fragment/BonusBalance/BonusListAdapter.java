/*
 * Adapts a list of Bonus records into list rows, with one extra loader row at the end while more
 * pages may exist. getCount adds that slot whenever hasMore is set, and getView hands the last
 * position to the inherited loader view and inflates a fresh bonus row for every other position.
 * addBonus appends a page into the same list instance the constructor received, so the caller
 * refreshes the adapter afterwards.
 */
package ru.galtavan.mobapp.fragment.BonusBalance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Bonus;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.view.UListViewAdapter;

public class BonusListAdapter extends UListViewAdapter {
    private List<Bonus> mBonusList;
    LayoutInflater mLayoutInflater;
    private boolean hasMore;

    public BonusListAdapter(Context context, List<Bonus> list) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mBonusList = list;
    }

    @Override
    public Object getItem(int position) {
        return mBonusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The extra loader slot sits at position == size and has no bonus behind it, so it reports
        // AdapterView.INVALID_ROW_ID.
        if (position >= mBonusList.size()) return AdapterView.INVALID_ROW_ID;
        return mBonusList.get(position).id;
    }

    public void addBonus(List<Bonus> list) {
        // Appends in place to the list given to the constructor; a null list makes this a no-op.
        if (mBonusList != null)
            mBonusList.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With 20 bonuses and hasMore set, getCount is 21 and position 20 gets the loader view
        // while 0–19 get bonus rows.
        if (hasMore && getCount() - 1 == position) {
            convertView = getLoaderView(convertView, parent);
        } else {
            // Every data row is inflated anew, so fillHolder always starts from a layout with all
            // views visible; this matters because it sets GONE and never restores VISIBLE.
            convertView = mLayoutInflater.inflate(R.layout.v_bonus, parent, false);
            BonusHolder holder = new BonusHolder();
            holder.price = (TextView) convertView.findViewById(R.id.order_price);
            holder.id = (TextView) convertView.findViewById(R.id.number);
            holder.bonusType = (TextView) convertView.findViewById(R.id.bonus);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.contragent = (TextView) convertView.findViewById(R.id.contragent);
            convertView.setTag(holder);
            fillHolder(holder, mBonusList.get(position));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        int size = mBonusList.size();
        if (hasMore) size++;
        return size;
    }

    private void fillHolder(BonusHolder holder, Bonus bonus) {


        holder.bonusType.setText(bonus.bonusTypeName);
        // A zero price hides the price line instead of showing a zero sum.
        if (bonus.price != 0)
            holder.price.setText("Сумма " + PriceFormatter.getFormattedPrice(bonus.price));
        else holder.price.setVisibility(View.GONE);
        holder.date.setText(bonus.formattedOrderDate);
        // A positive acquired bonus is shown as a green gain; otherwise the row shows the bonus
        // spent on the cart in red, e.g. acquiredXxlBonus 0 and cart bonus 150 gives "-150", which
        // needs cartInfo to be set.
        if (bonus.acquiredXxlBonus > 0) {
            holder.amount.setText("+" + bonus.acquiredXxlBonus);
            holder.amount.setTextColor(mContext.getResources().getColor(R.color.availability_green));
        } else {
            holder.amount.setText("-" + bonus.cartInfo.getXxlBonus());
            holder.amount.setTextColor(mContext.getResources().getColor(R.color.galtavan_red));
        }
        holder.id.setText("№ " + bonus.id);
        holder.contragent.setVisibility(View.GONE);

    }

    private class BonusHolder {
        public TextView id;
        public TextView price;
        public TextView bonusType;
        public TextView date;
        public TextView amount;
        public TextView contragent;

    }

    /**
     * Changes what getCount returns, so the list must be refreshed (or the adapter set) after
     * calling it for the loader row to appear or vanish.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
