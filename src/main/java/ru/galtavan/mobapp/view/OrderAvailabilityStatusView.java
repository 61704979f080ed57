/*
 * Maps an order availability status to a label with a leading space and a left icon. AVAILABLE,
 * ON_REQUEST and UNAVAILABLE each have their own string and drawable. Any other value, including
 * null, leaves the view unchanged. Neither the text color nor the text size is touched.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.OrderAvailabilityStatus;

public class OrderAvailabilityStatusView extends TextView {

    /**
     * Kept so setStatus can look up strings and drawables.
     */
    private Context mContext;

    public OrderAvailabilityStatusView(Context context) {
        super(context);
        mContext = context;
    }

    public OrderAvailabilityStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public OrderAvailabilityStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
    }

    public void setStatus(OrderAvailabilityStatus status) {
        if (status == OrderAvailabilityStatus.AVAILABLE) {
            setText(" " + mContext.getString(R.string.status_available));
            // The icon is drawn at its intrinsic size; the nulls clear the other three drawable
            // slots.
            setCompoundDrawablesWithIntrinsicBounds(
                    mContext.getResources().getDrawable(R.drawable.availability_green), null, null, null);
        } else if (status == OrderAvailabilityStatus.ON_REQUEST) {
            setText(" " + mContext.getString(R.string.status_order));
            setCompoundDrawablesWithIntrinsicBounds(
                    mContext.getResources().getDrawable(R.drawable.availability_orange), null, null, null);
        } else if (status == OrderAvailabilityStatus.UNAVAILABLE) {
            setText(" " + mContext.getString(R.string.status_not_available));
            setCompoundDrawablesWithIntrinsicBounds(
                    mContext.getResources().getDrawable(R.drawable.availability_gray), null, null, null);
        }
    }

}
