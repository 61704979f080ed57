/*
 * Checks the Russian noun form picked for a count of goods or of days.
 */
package ru.galtavan.mobapp.util.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Russian plural forms for the counts the basket, orders and loyalty screens show. */
public class ConjugationUtilsTest {

    @Test
    public void goodsAndDays() {
        // The form follows the last two digits: 21 and 101 end in 1, 2 and 3 in 2 to 4, while 11
        // and 112 are teens and take the same form as 5.
        assertEquals("товар", ConjugationUtils.getPluralForGoods(21));
        assertEquals("товара", ConjugationUtils.getPluralForGoods(3));
        assertEquals("товаров", ConjugationUtils.getPluralForGoods(5));
        assertEquals("товаров", ConjugationUtils.getPluralForGoods(112));
        assertEquals("день", ConjugationUtils.getPluralForDays(101));
        assertEquals("дня", ConjugationUtils.getPluralForDays(2));
        assertEquals("дней", ConjugationUtils.getPluralForDays(11));
    }
}
