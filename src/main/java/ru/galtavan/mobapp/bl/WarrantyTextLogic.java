/*
 * Builds an item's warranty text from its month or day count. Months are preferred over days, and
 * the service-center note is appended when either is set.
 */
package ru.galtavan.mobapp.bl;

import android.content.Context;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Item;

public class WarrantyTextLogic {
	public static String getWarranty(Item item, Context c, int resId) {
		StringBuilder resultBuilder = new StringBuilder();
		String warranty;
		// A null or "0" value skips that unit. When neither unit is set, the fallback resource
		// resId is returned with a leading space and without the service-center note.
		if (item.getWarrantyMonth() != null && !item.getWarrantyMonth().equalsIgnoreCase("0")) {
			warranty = " " + item.getWarrantyMonth() + c.getString(R.string.month_suffix);
		} else if (item.getWarrantyDays() != null && !item.getWarrantyDays().equalsIgnoreCase("0")) {
			warranty = " " + item.getWarrantyDays() + c.getString(R.string.days_suffix);
		} else {
			return " " + c.getString(resId);
		}
		resultBuilder.append(warranty);
		if (item.isWarrantyHasServiceCenter()) {
			resultBuilder.append(c.getString(R.string.rostest));
		}
		return resultBuilder.toString();
	}
}
