/*
 * Periods describing how long a product has been used. Each stores its name as a string value, and
 * a lookup returns the localized label.
 */
package ru.galtavan.mobapp.bl;

import android.content.Context;

import ru.galtavan.mobapp.R;

public enum UsageDuration {
	RECENTLY("RECENTLY"),
	LESS_THAN_MONTH("LESS_THAN_MONTH"),
	FEW_MONTHS("FEW_MONTHS"),
	OVER_A_YEAR("OVER_A_YEAR");

	private final String mValue;

	UsageDuration(String value){
		 mValue = value;
	}

	/**
	 * Any value that matches none of the first three branches, null included, falls through to the
	 * over-a-year label.
	 */
	public static String getString(UsageDuration duration, Context context) {
		if(duration == RECENTLY) {
			return	context.getString(R.string.recently);
		} else if (duration == LESS_THAN_MONTH) {
			return 	context.getString(R.string.less_than_month);
		} else if (duration == FEW_MONTHS) {
			return 	context.getString(R.string.few_months);
		} else {
			return 	context.getString(R.string.over_a_year);
		}
	}
}
