/*
 * Treats a device as a tablet when its smallest screen width is at least 600dp: 600 counts, 599
 * does not.
 */
package ru.galtavan.mobapp.util;

import android.content.Context;

public class DeviceType {

    public static boolean isTablet(Context context) {
        int smallestScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        return smallestScreenWidthDp >= 600;
    }

}
