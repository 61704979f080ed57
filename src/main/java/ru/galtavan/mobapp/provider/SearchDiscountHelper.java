/*
 * Reuses SearchHistoryHelper's add, getAll and clear for discount searches by pointing getUri at
 * SearchDiscountProvider's authority and path.
 */
package ru.galtavan.mobapp.provider;

import android.content.Context;
import android.net.Uri;

public class SearchDiscountHelper extends SearchHistoryHelper {

    public SearchDiscountHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getUri() {
        return Uri.parse("content://" + SearchDiscountProvider.AUTHORITY + "/" + SearchDiscountProvider.PATH);
    }
}
