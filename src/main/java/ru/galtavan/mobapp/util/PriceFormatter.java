package ru.galtavan.mobapp.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices as the screens show them: thousands separated by a space, a comma before kopecks, and
 * the rouble sign after a space, e.g. 12990 gives "12 990 ₽" and 99.5 gives "99,50 ₽". Every
 * space is a no-break space (U+00A0), so a price never wraps inside a TextView. The separators are
 * fixed, not taken from the device locale, because the prices are roubles.
 */
public class PriceFormatter {

    static final char SPACE = '\u00A0';
    static final String CURRENCY_SUFFIX = SPACE + "\u20BD";

    public static String getFormattedPrice(int price) {
        return getFormattedPriceWithoutSuffix(price) + CURRENCY_SUFFIX;
    }

    /**
     * Rounded to kopecks. A whole amount has no fractional part ("1 500 ₽"), any other amount
     * shows two digits ("1 500,05 ₽"). Negative amounts keep their minus sign ("-300 ₽").
     */
    public static String getFormattedPrice(double price) {
        BigDecimal amount = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP);
        BigDecimal whole = amount.setScale(0, RoundingMode.DOWN);
        String result = groupThousands(whole.toBigInteger().toString());
        if (amount.compareTo(whole) != 0) {
            String fraction = amount.abs().toPlainString();
            result += "," + fraction.substring(fraction.length() - 2);
            if (whole.signum() == 0 && amount.signum() < 0) {
                // -0.5 has a whole part of "0", which has lost the sign.
                result = "-" + result;
            }
        }
        return result + CURRENCY_SUFFIX;
    }

    /**
     * The grouped number alone, for texts that add the currency themselves: 1500 gives "1 500".
     */
    public static String getFormattedPriceWithoutSuffix(int price) {
        return groupThousands(Integer.toString(price));
    }

    private static String groupThousands(String digits) {
        String sign = "";
        if (digits.startsWith("-")) {
            sign = "-";
            digits = digits.substring(1);
        }
        StringBuilder result = new StringBuilder(digits);
        for (int i = digits.length() - 3; i > 0; i -= 3) {
            result.insert(i, SPACE);
        }
        return sign + result;
    }
}
