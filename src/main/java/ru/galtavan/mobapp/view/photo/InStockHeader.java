/*
 * Fills a header TextView with text saying how many shops hold an item and when it is available:
 * now, tomorrow, the day after, or in N days; or it shows a reserved notice. setDayDelta must be
 * called before setStatus for the SUBORDER case, since setStatus reads the stored delta.
 */
package ru.galtavan.mobapp.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.ItemStatus;
import ru.galtavan.mobapp.util.model.ConjugationUtils;

public class InStockHeader extends LinearLayout{
    
    private static final String TAG = "InStockHeader";
    
    private TextView mHeaderText;
    private Context mContext;
    private int mDayDelta;

    public InStockHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context ;
    }

    public void setDayDelta(int dayDelta) {
        this.mDayDelta = dayDelta;
    }
    
    public void setStatus(ItemStatus status, int itemCount) {
        // The text view is looked up once on first use, so the inflated layout must already
        // contain in_stock_header.
        if(mHeaderText == null) mHeaderText = (TextView)findViewById(R.id.in_stock_header);
        int suffix = R.string.shop_singular_suffix;
        
        // Counts ending in 1 use the singular suffix, except those ending in 11: 1 and 21 are
        // singular, while 2, 11 and 15 are plural.
        if(itemCount % 10 != 1 || itemCount % 100 == 11) 
            suffix = R.string.shop_plural_suffix;
        
        if(status == ItemStatus.AVAILABLE)
            mHeaderText.setText(String.format(mContext.getString(R.string.currently_available_in),
                    itemCount,
                    mContext.getString(suffix)));
        
        else if(status == ItemStatus.SUBORDER)
            switch (mDayDelta) {
                case 1: 
                    mHeaderText.setText(String.format(mContext.getString(R.string.tomorrow_available_in),
                                    itemCount,
                                    mContext.getString(suffix)));
                    break;
    
                case 2:
                    mHeaderText.setText(String.format(mContext.getString(R.string.day_after_tomorrow_available_in),
                            itemCount,
                            mContext.getString(suffix)));
                    break;
    
                default:
                    mHeaderText.setText(String.format(mContext.getString(R.string.available_in_n_days),
                                    mDayDelta,
                                    ConjugationUtils.getPluralForDays(mDayDelta),
                                    itemCount,
                                    mContext.getString(suffix)));
            }
        else if(status == ItemStatus.RESERVED)
            mHeaderText.setText(mContext.getString(R.string.status_reserved));
    }
}
