/*
 * Renders rows for finished orders in the shared orders list. The base adapter decides which
 * positions are order rows and calls getItemView for them. getItemView fills a header with the
 * order number and an HTML summary of goods count and price. Tapping the summary opens the order's
 * details through the base adapter's showOrderDetails, with the active flag set to false.
 */
package ru.galtavan.mobapp.fragment.orders.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.OrderSummaryFormatter;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.model.ConjugationUtils;

public class CompleteOrdersListAdapter extends MyOrdersListAdapter {

    /**
     * Reads the order from the clicked view's tag, which getItemView rebinds on every call, so a
     * recycled row reports the order it now shows.
     */
    private View.OnClickListener showDetailsClickListener = v -> showOrderDetails((Order) v.getTag(), false);


    public CompleteOrdersListAdapter(Context c, ArrayList<Order> orderList, OrderClickListener listener) {
        super(c, orderList, listener);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Views and the holder are built only for a fresh row; a reused row keeps its holder in
        // the view tag and keeps the click listener set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v_unredeem_orders, parent, false);

            MyOrdersListAdapter.BaseMyOrdersHolder holder = new MyOrdersListAdapter.BaseMyOrdersHolder();

            holder.header = (TextView) convertView.findViewById(R.id.label);
            holder.summary = (TextView) convertView.findViewById(R.id.text);
            FontsUtils.setTypeface(holder.summary);
            holder.summary.setOnClickListener(showDetailsClickListener);

            convertView.setTag(holder);
        }

        MyOrdersListAdapter.BaseMyOrdersHolder holder = (MyOrdersListAdapter.BaseMyOrdersHolder) convertView.getTag();

        Order order = mOrderList.get(position);
        holder.header.setText(mContext.getString(R.string.order_no_template, order.getFormattedId()));

        String formattedPrice = PriceFormatter.getFormattedPrice(mOrderList.get(position).getPrice());
        // The count is followed by the plural form chosen for that count; for example, 3 goods
        // gives "3 " plus the word picked for 3.
        String goodsCount = mOrderList.get(position).getCartInfo().getGoods().size() + " " + ConjugationUtils.getPluralForGoods(mOrderList.get(position).getCartInfo().getGoods().size());

        // The summary text is parsed as HTML before it is shown.
        holder.summary.setText(Html.fromHtml(OrderSummaryFormatter.buildSummaryForCompleteOrder(mContext, goodsCount, formattedPrice)));
        holder.summary.setTag(order);

        return convertView;
    }
}
