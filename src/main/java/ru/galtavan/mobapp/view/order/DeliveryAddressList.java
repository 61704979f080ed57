/*
 * ListView subclass adding no behaviour; its two constructors allow creation from XML or from
 * code.
 */
package ru.galtavan.mobapp.view.order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DeliveryAddressList extends ListView {

    public DeliveryAddressList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeliveryAddressList(Context context) {
        super(context);
    }
}
