/*
 * Shows an item availability status as 12sp text with a matching color and a left icon, chosen
 * from four ItemStatus values. AVAILABLE and SUBORDER each get their own look. RESERVED and
 * NOT_AVAILABLE share the gray color and icon and differ only in wording. Any other value,
 * including null, leaves the previous text, color and icon in place.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.ItemStatus;

public class ItemAvailabilityStatusView extends TextView {

    /**
     * Kept so setStatus can read strings, colors and drawables.
     */
    private Context mContext;

    public ItemAvailabilityStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }


    public void setStatus(ItemStatus status) {
        // The size is set on every call; setTextSize(float) takes sp units.
        setTextSize(12f);

        if (status == ItemStatus.AVAILABLE) {
            // The leading space separates the text from the icon placed on its left.
            setText(" " + mContext.getString(R.string.status_available));
            setTextColor(ContextCompat.getColor(mContext,R.color.availability_green));
            // The icon is drawn at its intrinsic size; the nulls clear the top, right and bottom
            // drawables.
            setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext,R.drawable.available), null, null, null);
        } else if (status == ItemStatus.SUBORDER) {
            setText(" " + mContext.getString(R.string.status_order));
            setTextColor(ContextCompat.getColor(mContext,R.color.availability_orange));
            setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext,R.drawable.for_custom), null, null, null);
        } else  if (status == ItemStatus.RESERVED || status == ItemStatus.NOT_AVAILABLE) {
            setText(" " + (status == ItemStatus.RESERVED ? mContext.getString(R.string.status_reserved) : mContext.getString(R.string.status_not_available)));
            setTextColor(ContextCompat.getColor(mContext,R.color.availability_gray));
            setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext,R.drawable.ic_available_none), null, null, null);
        }
    }

}
