/*
 * Shows fixed confirmation and error messages as short toasts. Each method reads one string
 * resource through the given context and shows it at once.
 */
package ru.galtavan.mobapp.util;

import android.content.Context;
import android.widget.Toast;

import ru.galtavan.mobapp.R;

public class ToastUtils {

    public static void showBasketAddSuccess(Context context) {
        // Toast.makeText needs a thread with a Looper, so callers must run on one, normally the
        // main thread.
        Toast.makeText(context, context.getString(R.string.added_in_basket), Toast.LENGTH_SHORT).show();
    }

    public static void showBasketDeleteSuccess(Context context) {
        Toast.makeText(context, context.getString(R.string.basket_delete_success), Toast.LENGTH_SHORT).show();
    }

    public static void showBasketUpdateError(Context context) {
        // context.getResources().getString and context.getString return the same resource text.
        Toast.makeText(context, context.getResources().getString(R.string.basket_update_error), Toast.LENGTH_SHORT).show();
    }

    public static void showBookmarkAddSuccess(Context context) {
        Toast.makeText(context, context.getString(R.string.added_in_bookmarks), Toast.LENGTH_SHORT).show();
    }

    public static void showBookmarkDeleteSuccess(Context context) {
        Toast.makeText(context, context.getString(R.string.removed_from_bookmarks), Toast.LENGTH_SHORT).show();
    }

    public static void showBookmarksUpdateError(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.bookmark_update_error), Toast.LENGTH_SHORT).show();
    }

    public static void showOrderSuccess(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.order_sent_success), Toast.LENGTH_SHORT).show();
    }
}
