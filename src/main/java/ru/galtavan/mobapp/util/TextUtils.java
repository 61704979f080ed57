/*
 * Regex checks on the letters and digits in a string, each using Pattern.matches against the whole
 * input, plus a helper that turns null into an empty string.
 */
package ru.galtavan.mobapp.util;

import java.util.regex.Pattern;

public class TextUtils {

    public static boolean isContainsCyrillicLetters(String expression) {
        String pattern = ".*\\p{InCyrillic}.*";
        return Pattern.matches(pattern, expression);
    }

    public static boolean isContainsLatinLetters(String expression) {
        // Non-letters are stripped first, so digits and punctuation from the basic Latin block
        // can't count. "12-ab" becomes "ab" and matches; "12-34" becomes empty and fails.
        String res = expression.replaceAll("[^\\p{L}]+", "");
        return Pattern.matches(".*\\p{InBASIC_LATIN}.*", res);
    }

    public static boolean isContainsOnlyNumbers(String expression, boolean ignoreSpaces){
        if (ignoreSpaces) {
            // Only the space character is removed; tabs and other whitespace still make the check
            // fail.
            String res = expression.replaceAll(" ","");
            // [0-9]+ needs at least one digit, so an empty or all-space string gives false.
            return Pattern.matches("[0-9]+", res);
        } else {
            return Pattern.matches("[0-9]+", expression);
        }
    }

    public static boolean isContainsLetters(String expression) {
        String pattern = ".*[\\p{L}]+.*";
        return Pattern.matches(pattern, expression);

    }
    public static String emptyIfNull(String input) {
        return input == null ? "" : input;
    }
}
