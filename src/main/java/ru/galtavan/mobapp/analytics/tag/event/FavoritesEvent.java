/*
 * Builds flat data-layer maps recording a product being added to or removed from favorites. Each
 * map carries the caller's tag as eventLocation, plus the item's position, id, name, tag,
 * category, vendor and price. Add is categorised as Conversions and remove as Interactions.
 */
package ru.galtavan.mobapp.analytics.tag.event;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.Map;

import ru.galtavan.mobapp.model.Item;

public class FavoritesEvent {
    /**
     * Reads every product field from item, so a null item fails here before anything is returned.
     */
    public static Map<String, Object> add(String tag, Item item) {
        return DataLayer.mapOf(
                "eventCategory", "Conversions",
                "eventAction", "add",
                "eventLabel", "favorites",
                "eventLocation", tag,
                "eventPosition", item.getPosition(),
                "eventProductId", item.getId(),
                "eventProductName", item.getName(),
                "eventProductTag", item.getTag(),
                "eventCategoryId", item.getCategoryId(),
                "eventCategoryName", item.getCategoryName(),
                "eventVendorId", item.getVendorId(),
                "eventVendorName", item.getVendorName(),
                "eventProductPrice", item.getPrice()
        );
    }

    /**
     * The key list matches add exactly, with only eventCategory and eventAction changed; keep the
     * two in step when adding fields.
     */
    public static Map<String, Object> remove(String tag, Item item) {
        return DataLayer.mapOf(
                "eventCategory", "Interactions",
                "eventAction", "remove",
                "eventLabel", "favorites",
                "eventLocation", tag,
                "eventPosition", item.getPosition(),
                "eventProductId", item.getId(),
                "eventProductName", item.getName(),
                "eventProductTag", item.getTag(),
                "eventCategoryId", item.getCategoryId(),
                "eventCategoryName", item.getCategoryName(),
                "eventVendorId", item.getVendorId(),
                "eventVendorName", item.getVendorName(),
                "eventProductPrice", item.getPrice()
        );
    }
}
