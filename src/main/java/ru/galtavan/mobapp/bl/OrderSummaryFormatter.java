/*
 * Fills the goods_for_amount string resource with a goods count and a cost wrapped in HTML markup.
 * The cost is bold for the current order and in a red font for a completed one.
 */
package ru.galtavan.mobapp.bl;

import android.content.Context;

import java.util.Locale;

import ru.galtavan.mobapp.R;

public class OrderSummaryFormatter {

	public static String buildSummaryForCurrentOrder(Context context,
													 String goodsCount,
													 String totalCost) {
		String costFormatted = String.format(Locale.US, "<b>%s</b>", totalCost);
		// The resource serves as the format pattern and receives the count first, then the
		// marked-up cost.
		return String.format(context.getString(R.string.goods_for_amount), goodsCount, costFormatted);
	}

	public static String buildSummaryForCompleteOrder(Context context,
											   String goodsCount,
											   String totalCost) {
		String costFormatted = String.format(Locale.US, "<font color='#f02438'>%s</font>", totalCost);
		return String.format(context.getString(R.string.goods_for_amount), goodsCount, costFormatted);
	}
}
