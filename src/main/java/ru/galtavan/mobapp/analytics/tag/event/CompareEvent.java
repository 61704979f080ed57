/*
 * Builds flat data-layer maps recording a product being added to or removed from comparison. Both
 * methods copy the same Item fields (position, id, name, tag, category, vendor, price) into
 * eventProduct-style keys. They differ only in category and action: Conversions and add, or
 * Interactions and remove.
 */
package ru.galtavan.mobapp.analytics.tag.event;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.Map;

import ru.galtavan.mobapp.model.Item;

public class CompareEvent {
    /**
     * Every getter on item is called, so a null item fails here; the caller's tag becomes
     * eventLocation.
     */
    public static Map<String, Object> add(String tag, Item item) {
        return DataLayer.mapOf(
                "eventCategory", "Conversions",
                "eventAction", "add",
                "eventLabel", "compare",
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
     * Mirrors add key for key with only eventCategory and eventAction changed; keep the two key
     * lists identical when adding fields.
     */
    public static Map<String, Object> remove(String tag, Item item) {
        return DataLayer.mapOf(
                "eventCategory", "Interactions",
                "eventAction", "remove",
                "eventLabel", "compare",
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
