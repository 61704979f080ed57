package ru.galtavan.mobapp.util;

/**
 * Checks of a Russian taxpayer number (INN), as the contractor lookup form uses them.
 */
public class InnUtils {

    private static final int[] WEIGHTS_10 = {2, 4, 10, 3, 5, 9, 4, 6, 8};
    private static final int[] WEIGHTS_11 = {7, 2, 4, 10, 3, 5, 9, 4, 6, 8};
    private static final int[] WEIGHTS_12 = {3, 7, 2, 4, 10, 3, 5, 9, 4, 6, 8};

    /**
     * True for a well-formed INN: 10 digits for an organisation or 12 for an individual, with the
     * check digits right. For 10 digits the last digit must equal (sum of the first nine times
     * 2, 4, 10, 3, 5, 9, 4, 6, 8) mod 11 mod 10. For 12 digits the 11th digit is computed the same
     * way from the first ten (weights 7, 2, 4, 10, 3, 5, 9, 4, 6, 8) and the 12th from the first
     * eleven (weights 3, 7, 2, 4, 10, 3, 5, 9, 4, 6, 8). Anything else (other lengths, spaces,
     * letters, null) is invalid. "7707083893" is valid, "7707083894" is not.
     */
    public static boolean isInnValueValid(String inn) {
        if (inn == null || !inn.matches("\\d+")) {
            return false;
        }
        if (inn.length() == 10) {
            return checkDigit(inn, WEIGHTS_10) == digit(inn, 9);
        }
        if (inn.length() == 12) {
            return checkDigit(inn, WEIGHTS_11) == digit(inn, 10)
                    && checkDigit(inn, WEIGHTS_12) == digit(inn, 11);
        }
        return false;
    }

    private static int checkDigit(String inn, int[] weights) {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += weights[i] * digit(inn, i);
        }
        return sum % 11 % 10;
    }

    private static int digit(String s, int index) {
        return s.charAt(index) - '0';
    }
}
