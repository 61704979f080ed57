/*
 * Turns basket rows into the products list used by the cart events, with one data-layer map per
 * row in the collection's iteration order.
 */
package ru.galtavan.mobapp.analytics.tag.event;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.model.Item;

public class EventHelper {
    public static List<Object> listOf(Collection<BasketRow> rows) {
        List<Object> products = new ArrayList();
        // Positions are 1-based and follow iteration order; rows taken from a HashMap's values do
        // not come in the order items were added.
        int position = 1;
        for (BasketRow row : rows) {
            Item item = row.getItem();
            // Price is sent under both price and metric3, and quantity is the row's amount; empty
            // input yields an empty list.
            products.add(
                    DataLayer.mapOf(
                            "name", item.getName(),
                            "id", item.getId(),
                            "price", item.getPrice(),
                            "metric3", item.getPrice(),
                            "brand", item.getBrandName(),
                            "position", position,
                            "dimension49", item.getCategoryName(),
                            "dimension54", item.getTag(),
                            "quantity", row.getAmount(),
                            "category", item.getCategoryId()
                    )
            );
            ++position;
        }

        return products;
    }
}
