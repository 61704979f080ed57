/*
 * Shows an order set's availability as an icon and a text line: setStatus asks
 * OrderAvailabilityUtils for the combined status of the orders and picks one of three
 * presentations. The on-request and unavailable texts are built as HTML so parts can be formatted
 * or coloured.
 */
package ru.galtavan.mobapp.view.order;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.OrderAvailabilityUtils;
import ru.galtavan.mobapp.bl.OrderStatusDetails;
import ru.galtavan.mobapp.model.OrderInfo;
import ru.galtavan.mobapp.util.model.ConjugationUtils;

public class AvailabilityStatusView extends LinearLayout {

    private ImageView mStatusImage;
    private TextView mStatusText;
    private Context mContext;

    public AvailabilityStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attaching the inflated layout to this view makes its image and text children findable
        // right after.
        LayoutInflater.from(mContext).inflate(R.layout.v_order_availiability_status, this, true);
        mStatusImage = (ImageView) findViewById(R.id.image);
        mStatusText = (TextView) findViewById(R.id.text);
    }

    public void setStatus(List<OrderInfo> orders, boolean isShop) {
        OrderStatusDetails orderStatusDetails = OrderAvailabilityUtils.getOrderStatusDetails(orders, isShop);
        switch (orderStatusDetails.getStatus()) {
            // Any status other than the two cases below lands here and shows full availability.
            default:
                mStatusImage.setImageResource(R.drawable.ic_available_full);
                mStatusText.setText(R.string.order_available);
                break;
            case ON_REQUEST:
                mStatusImage.setImageResource(R.drawable.ic_available_partial);
                // The on-request text is followed by the expected availability date from the same
                // utility class.
                mStatusText.setText(Html.fromHtml(mContext.getString(R.string.only_for_order) + OrderAvailabilityUtils.getOrderAvailabilityDate(getContext(), orders)));
                break;
            case UNAVAILABLE:
                mStatusImage.setImageResource(R.drawable.ic_available_none);
                // E.g. a count of 2 gives the number, a space and the matching plural noun, all in
                // red, then the unavailable-goods phrase.
                mStatusText.setText(Html.fromHtml(setRedText(orderStatusDetails.getCount() + " " + ConjugationUtils.getPluralForNamedGoods(orderStatusDetails.getCount())) + mContext.getString(R.string.some_goods_unavailable)));
                break;
        }
    }

    private String setRedText(String str) {
        // getColor returns a packed ARGB int, so the colour attribute holds its decimal digits.
        return "<font color='" + mContext.getResources().getColor(R.color.galtavan_red) + "'>" + str + "</font>";
    }
}
