/*
 * Checks the HTML summary line of an order: the count and the cost joined by "на сумму", with the
 * cost in bold for current orders and in a coloured font for complete ones.
 */
package ru.galtavan.mobapp.bl;

import android.app.Application;
import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The summary line of an order in the order lists: goods count, then the cost, marked as HTML. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderSummaryFormatterTest {

    @Test
    public void currentOrdersShowTheCostInBoldAndCompleteOnesInRed() {
        String current = OrderSummaryFormatter.buildSummaryForCurrentOrder(RuntimeEnvironment.getApplication(), "3 товара", "7 262 ₽");
        String complete = OrderSummaryFormatter.buildSummaryForCompleteOrder(RuntimeEnvironment.getApplication(), "1 товар", "990 ₽");

        assertEquals("3 товара на сумму <b>7 262 ₽</b>", current);
        // Html.fromHtml drops the tags, leaving plain text with the count and cost unchanged.
        assertEquals("3 товара на сумму 7 262 ₽", Html.fromHtml(current).toString());
        // A complete order wraps the cost in a font tag instead of b.
        assertEquals("1 товар на сумму <font color='#f02438'>990 ₽</font>", complete);
    }
}
