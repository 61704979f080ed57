/*
 * Renders rows for orders still in progress: order number, storage deadline, status, shop address,
 * shop phone and an HTML summary of goods and price. Each row's views carry the data their click
 * listeners need in view tags: the order for the summary block, the shop id for the address and
 * the phone number for the call block. The listeners are attached once, when a row is inflated,
 * and read those tags at click time, so getItemView must rebind every tag for each position. The
 * constructor requires the context to be a MainActivity.
 */
package ru.galtavan.mobapp.fragment.orders.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alretor.utility.CommunicationUtils;

import java.util.ArrayList;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.bl.OrderSummaryFormatter;
import ru.galtavan.mobapp.fragment.ShopInfoDialogFragment;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.model.ConjugationUtils;

public class CurrentOrdersListAdapter extends MyOrdersListAdapter {

    /**
     * Opens the dialer with the tag's text; a row whose phone tag is null does nothing when
     * tapped.
     */
    private View.OnClickListener phoneClickListener = v -> {
        if(v.getTag() != null)
           CommunicationUtils.openDial((MainActivity)mContext, v.getTag().toString());
    };

    /**
     * Passes true as the active flag, unlike the completed-orders adapter.
     */
    private View.OnClickListener showOrderDetailsClickListener = v -> showOrderDetails((Order) v.getTag(), true);

    /**
     * The address tag holds the shop id, which is parsed back to an int to open the shop info
     * dialog.
     */
    private View.OnClickListener showShopDetailsClickListener = v -> ShopInfoDialogFragment.getInstance(Integer.parseInt(v.getTag().toString()))
            .show(((MainActivity)mContext).getSupportFragmentManager(), ShopInfoDialogFragment.TAG);

    /**
     * Adds the views specific to current orders to the base header and summary.
     */
    private static class CurrentOrdersHolder extends MyOrdersListAdapter.BaseMyOrdersHolder {
        public TextView available_for;
        public TextView status;
        public TextView address;
        public TextView phone;
        public LinearLayout phone_layout;
        public LinearLayout summary_layout;
    }

    private GlobalState globals;
    private boolean mHasDialer;

    public CurrentOrdersListAdapter(Context c, ArrayList<Order> orderList, OrderClickListener listener) {
        super(c, orderList, listener);
        // Dialer availability is checked once here; without a dialer the call block never gets a
        // click listener.
        mHasDialer = CommunicationUtils.hasDialer(c);
        globals = ((MainActivity) c).getGlobals();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v_current_orders, parent, false);

            CurrentOrdersHolder holder = new CurrentOrdersHolder();

            holder.header = (TextView) convertView.findViewById(R.id.label);
            holder.available_for = (TextView) convertView.findViewById(R.id.available_for);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.summary = (TextView) convertView.findViewById(R.id.summary);
            holder.summary_layout = (LinearLayout) convertView.findViewById(R.id.summary_layout);
            holder.summary_layout.setOnClickListener(showOrderDetailsClickListener);
            holder.address = (TextView) convertView.findViewById(R.id.order_address);
            holder.address.setOnClickListener(showShopDetailsClickListener);

            holder.phone_layout = (LinearLayout) convertView.findViewById(R.id.call_me);
            if (mHasDialer) {
                holder.phone_layout.setOnClickListener(phoneClickListener);
            }
            holder.phone = (TextView) convertView.findViewById(R.id.phone);


            convertView.setTag(holder);
        }

        CurrentOrdersHolder holder = (CurrentOrdersHolder) convertView.getTag();

        Order order = mOrderList.get(position);
        holder.header.setText(mContext.getString(R.string.order_no_template,order.getFormattedId()));
        // Fills the storage-until date into the format string, then parses the result as HTML.
        holder.available_for.setText(Html.fromHtml(String.format(mContext.getString(R.string.order_available_for), order.getFormattedStorageUntilDate())));
        holder.status.setText(order.getFormattedStatus());
        // Confirmed or paid orders get the highlight colour. The else branch resets the colour to
        // black so a recycled row does not keep the previous order's colour.
        if (order.isConfirmed() || order.isPaid()) {
            holder.status.setTextColor(mContext.getResources().getColor(R.color.confirmed_order));
        } else {
            holder.status.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }

        holder.address.setText(order.getCartInfo().getWarehouseName());
        holder.address.setTag(order.getCartInfo().getShopId());

        holder.summary_layout.setTag(order);

        holder.phone.setText(order.getShopPhone());
        // This tag is the value phoneClickListener dials.
        holder.phone_layout.setTag(order.getShopPhone());

        String formattedPrice = PriceFormatter.getFormattedPrice(order.getPrice());
        String goodsCount = order.getCartInfo().getGoods().size() + " " + ConjugationUtils.getPluralForGoods(order.getCartInfo().getGoods().size());

        holder.summary.setText(Html.fromHtml(OrderSummaryFormatter.buildSummaryForCurrentOrder(mContext, goodsCount, formattedPrice)));

        return convertView;
    }
}
