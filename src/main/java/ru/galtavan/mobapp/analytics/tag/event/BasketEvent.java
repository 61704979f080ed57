/*
 * Builds Google Tag Manager data-layer maps for adding products to the cart and removing them from
 * it, with the product list built by EventHelper.listOf. Add events use category Conversions and
 * remove events use Interactions. Both mark the list as MainCatalog and put the caller's tag in
 * eventLocation. The single-row overloads wrap the row in a one-element list, so that product gets
 * position 1.
 */
package ru.galtavan.mobapp.analytics.tag.event;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.model.Item;

public class BasketEvent {
    /**
     * DataLayer.mapOf takes alternating keys and values; the ecommerce block nests add, then
     * actionField and products.
     */
    public static Map<String, Object> add(String tag, BasketRow row) {
        Collection<BasketRow> rows = new ArrayList();
        rows.add(row);

        return DataLayer.mapOf(
                "eventCategory", "Conversions",
                "eventAction", "add",
                "eventLabel", "cart",
                "eventLocation", tag,
                "ecommerce", DataLayer.mapOf(
                        "add", DataLayer.mapOf(
                                "actionField", DataLayer.mapOf(
                                        "list", "MainCatalog"
                                ),
                                "products", EventHelper.listOf(rows)
                        )
                )
        );
    }

    /**
     * Reports the item as a row of amount 1, whatever amount is already in the basket.
     */
    public static Map<String, Object> add(String tag, Item item) {
        return add(tag, new BasketRow(item, 1));
    }

    public static Map<String, Object> remove(String tag, Collection<BasketRow> rows) {
        return DataLayer.mapOf(
                "eventCategory", "Interactions",
                "eventAction", "remove",
                "eventLabel", "cart",
                "eventLocation", tag,
                "ecommerce", DataLayer.mapOf(
                        "remove", DataLayer.mapOf(
                                "actionField", DataLayer.mapOf(
                                        "list", "MainCatalog"
                                ),
                                "products", EventHelper.listOf(rows)
                        )
                )
        );
    }

    public static Map<String, Object> remove(String tag, BasketRow row) {
        Collection<BasketRow> rows = new ArrayList();
        rows.add(row);

        return remove(tag, rows);
    }
}
