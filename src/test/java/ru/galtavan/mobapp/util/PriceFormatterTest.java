/*
 * Checks PriceFormatter's int and double output. Thousands are grouped with no-break spaces and
 * the rouble sign follows a space. Two kopeck digits after a comma appear only for amounts with a
 * fraction.
 */
package ru.galtavan.mobapp.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PriceFormatterTest {

    /** Expected text with the no-break spaces written as plain ones, for readability. */
    private static String price(String text) {
        // Every plain space in an expected literal becomes U+00A0, the character the formatter
        // emits.
        return text.replace(' ', '\u00A0');
    }

    @Test
    public void wholeRoublesAreGroupedByThousandsWithTheRoubleSign() {
        assertEquals(price("12 990 ₽"), PriceFormatter.getFormattedPrice(12990));
        assertEquals(price("1 000 000 ₽"), PriceFormatter.getFormattedPrice(1000000));
        assertEquals(price("0 ₽"), PriceFormatter.getFormattedPrice(0));
        // Negatives keep their sign and the suffix.
        assertEquals(price("-300 ₽"), PriceFormatter.getFormattedPrice(-300));
    }

    @Test
    public void kopecksAreShownOnlyWhenThereAreAny() {
        assertEquals(price("1 500 ₽"), PriceFormatter.getFormattedPrice(1500.0));
        assertEquals(price("1 999,90 ₽"), PriceFormatter.getFormattedPrice(1999.9));
        // 100.049 is rounded to two places, giving 100,05.
        assertEquals(price("100,05 ₽"), PriceFormatter.getFormattedPrice(Double.valueOf(100.049)));
        // A fraction below one keeps its sign and leading zero.
        assertEquals(price("-0,50 ₽"), PriceFormatter.getFormattedPrice(-0.5));
    }

    @Test
    public void withoutSuffixLeavesTheCurrencyToTheText() {
        assertEquals(price("2 500"), PriceFormatter.getFormattedPriceWithoutSuffix(2500));
        // 999 needs no grouping, so the text has no no-break space.
        assertEquals("999", PriceFormatter.getFormattedPriceWithoutSuffix(999));
    }
}
