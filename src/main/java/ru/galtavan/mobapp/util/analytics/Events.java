/*
 * Builds the key/value maps handed to the Google Tag Manager data layer for analytics. Each event
 * is a HashMap with eventCategory, eventAction and eventLabel, plus optional context, content,
 * location and product fields, and a nested "ecommerce" map. Static helpers at the top fill
 * product fields or wrap a list name into an actionField map. EventMap and its subclasses supply
 * constructors and factory methods that combine those helpers with lists built by the package's
 * Arrays class. Besides its entries, each EventMap carries an isComplete flag; the inner Builder
 * and ProductBuilder write straight into the one map that created them, so build() returns that
 * same instance.
 */
package ru.galtavan.mobapp.util.analytics;

import android.util.Log;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.model.Banner;
import ru.galtavan.mobapp.model.ConfirmedOrder;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.Order;

public class Events {
    /**
     * Category values for eventCategory. The factories here pass only INTERACTIONS or CONVERSIONS;
     * mainScreenMap and deleteItemFormCart use literals instead.
     */
    public static final String INTERACTIONS = "Interactions";
    public static final String CONVERSIONS = "Conversions";
    /**
     * Action values for eventAction. ADD, REMOVE and REFUND also serve as keys of the nested
     * ecommerce map, and CLICK is the key for product-click payloads.
     */
    public static final String ADD = "add";
    public static final String REMOVE = "remove";
    public static final String CLICK = "click";
    public static final String CHOOSE = "choose";
    public static final String REFUND = "refund";
    public static final String OPEN = "open";
    public static final String SCROLL = "scroll";


    /**
     * Copies nine product fields from item into eventMap under event-prefixed keys, replacing any
     * values already stored under those keys. A null item throws NullPointerException on the first
     * getter. A caller that set eventPosition before this call ends up with item.getPosition()
     * under that key.
     */
    public static void addProductInfo(HashMap<String, Object> eventMap, Item item) {
        eventMap.put("eventPosition", item.getPosition());
        eventMap.put("eventProductTag", item.getTag());
        eventMap.put("eventProductId", item.getId());
        eventMap.put("eventProductName", item.getName());
        eventMap.put("eventVendorId", item.getVendorId());
        eventMap.put("eventVendorName", item.getVendorName());
        eventMap.put("eventProductPrice", item.getPrice());
        eventMap.put("eventCategoryName", item.getCategoryName());
        eventMap.put("eventCategoryId", item.getCategoryId());
    }

    /**
     * Reduced form used by the tab and price-policy events: only id and name are written, so the
     * event carries no vendor, price or category fields.
     */
    public static void addShortProductInfo(HashMap<String, Object> eventMap, Item item) {
        eventMap.put("eventProductId", item.getId());
        eventMap.put("eventProductName", item.getName());
    }

    /**
     * Wraps a list name as {"list": catalog}, the actionField shape used by the add, remove and
     * click payloads. Refund declares its own getActionField with an "id" key, which hides this
     * one inside Refund.
     */
    public static HashMap<String, Object> getActionField(String catalog) {
        HashMap<String, Object> actionField = new HashMap<>();
        actionField.put("list", catalog);
        return actionField;
    }

    /**
     * Builds a non-interaction "show" event with DataLayer.mapOf, which takes alternating keys and
     * values; the impressions list comes from Arrays.getImpressionsListFromMainScreen. It returns
     * a plain Map rather than an EventMap, so it has no isComplete flag.
     */
    public static Map<String, Object> mainScreenMap(List<Item> items) {
        return DataLayer.mapOf(
                "eventCategory", "Non-Interactions",
                "eventAction", "show",
                "eventLabel", "product",
                "ecommerce", DataLayer.mapOf("impressions", Arrays.getImpressionsListFromMainScreen(items)));
    }

    /**
     * Returns a cart-remove event whose ecommerce → remove entry holds an actionField map and a
     * one-element products list, all built from literal values. Unlike CartEventMap.remove, it is
     * a plain Map built with DataLayer.mapOf and takes no arguments.
     */
    public static Map<String, Object> deleteItemFormCart() {
        return DataLayer.mapOf(
                "eventCategory", "Interactions",
                "eventAction", "remove",
                "eventLabel", "cart",
                "eventLocation", "Cart",
                "ecommerce",
                        DataLayer.mapOf("remove",
                                DataLayer.mapOf(
                                        "actionField", DataLayer.mapOf("list", "MainCatalog"),
                                        "products", DataLayer.listOf(
                                                DataLayer.mapOf(
                                                        "name", "Мобильный телефон Philips E320 gold",
                                                        "id", "1234",
                                                        "price", "8000.00",
                                                        "metric3", "8000.00",
                                                        "brand", "Philips",
                                                        "position", "1",
                                                        "dimension49", "Мобильные телефоны",
                                                        "dimension54", "superPrice",
                                                        "quantity", 1,
                                                        "category", "1234"
                                                )
                                        )
                                )
                        )
        );
    }


    /**
     * A HashMap keyed by event field names; the constants below are the keys written by the
     * constructors, setters and Builder. isComplete is a field, not an entry, so putAll, equals
     * and entrySet never see it.
     */
    public static class EventMap extends HashMap<String, Object> {
        public static final String EVENT_CATEGORY = "eventCategory";
        public static final String EVENT_ACTION = "eventAction";
        public static final String EVENT_LABEL = "eventLabel";
        public static final String EVENT_CONTEXT = "eventContext";
        public static final String EVENT_CONTENT = "eventContent";

        /**
         * Starts false. The banner, social, catalog, search, popular-category, city, refund and
         * order subclasses set it true in their constructors, while cart and product events set it
         * only in certain factories.
         */
        private boolean isComplete = false;

        /**
         * Leaves the map empty. It is reached through newBuilder and through ProductEventMap's
         * no-argument constructor; classes nested in Events may call it even though it is private.
         */
        private EventMap() {

        }

        /**
         * Writes the three base keys. A null argument is stored as a null value, since HashMap
         * permits null values.
         */
        public EventMap(String category, String action, String label) {
            this.put(EVENT_CATEGORY, category);
            this.put(EVENT_ACTION, action);
            this.put(EVENT_LABEL, label);
        }

        /**
         * Same as the three-argument form, plus eventContext.
         */
        public EventMap(String category, String action, String label, String context) {
            this.put(EVENT_CATEGORY, category);
            this.put(EVENT_ACTION, action);
            this.put(EVENT_LABEL, label);
            this.put(EVENT_CONTEXT, context);
        }

        public boolean isComplete() {
            return isComplete;
        }

        public void setComplete(boolean complete) {
            isComplete = complete;
        }

        /**
         * Builder is an inner class, so "new EventMap().new Builder()" binds the builder to a
         * fresh empty map, and every Builder call changes that map.
         */
        public static Builder newBuilder() {
            return new EventMap().new Builder();
        }

        /**
         * These void setters put values directly into the map; a later call for the same key
         * replaces the earlier value.
         */
        public void category(String value) {
            put(EVENT_CATEGORY, value);
        }

        public void label(String value) {
            put(EVENT_LABEL, value);
        }

        public void action(String value) {
            put(EVENT_ACTION, value);
        }

        public void context(String value) {
            put(EVENT_CONTEXT, value);
        }

        public void content(String value) {
            put(EVENT_CONTENT, value);
        }

        /**
         * Delegates to setComplete, so both names change the same flag.
         */
        public void complete(boolean complete) {
            setComplete(complete);
        }

        /**
         * Fluent wrapper over its enclosing EventMap. Each method writes through EventMap.this and
         * returns the builder, so calls chain in any order and the last call for a key wins.
         */
        public class Builder {
            private Builder() {

            }

            public Builder category(String value) {
                EventMap.this.put(EVENT_CATEGORY, value);
                return this;
            }

            public Builder label(String value) {
                EventMap.this.put(EVENT_LABEL, value);
                return this;
            }

            public Builder action(String value) {
                EventMap.this.put(EVENT_ACTION, value);
                return this;
            }

            public Builder context(String value) {
                EventMap.this.put(EVENT_CONTEXT, value);
                return this;
            }

            public Builder content(String value) {
                EventMap.this.put(EVENT_CONTENT, value);
                return this;
            }

            public Builder complete(boolean complete) {
                EventMap.this.setComplete(complete);
                return this;
            }

            /**
             * Returns the enclosing map itself, not a copy. Calling build twice yields the same
             * instance, and later builder calls keep changing it.
             */
            public EventMap build() {
                return EventMap.this;
            }
        }
    }

    /**
     * Fixes eventLabel to "cart". isComplete stays false, because neither factory sets it.
     */
    public static class CartEventMap extends EventMap {
        public CartEventMap(String category, String action) {
            super(category, action, "cart");
        }

        /**
         * Nests the products under ecommerce → "remove" with actionField {"list": "Cart"}. This
         * factory uses category CONVERSIONS, while add below uses INTERACTIONS.
         */
        public static CartEventMap remove(List<BasketRow> basketRows) {
            CartEventMap eventMap = new CartEventMap(CONVERSIONS, REMOVE);
            HashMap<String, Object> ecommerceMap = new HashMap<>();
            HashMap<String, Object> remove = new HashMap<>();
            remove.put("actionField", getActionField("Cart"));
            remove.put("products", Arrays.getImpressionsListFromBasketRows(basketRows));
            ecommerceMap.put(REMOVE, remove);
            eventMap.put("ecommerce", ecommerceMap);
            return eventMap;
        }

        /**
         * Same nesting as remove, but under the key "add"; it accepts any Collection of basket
         * rows.
         */
        public static CartEventMap add(Collection<BasketRow> basketRowCollection){
            CartEventMap eventMap = new CartEventMap(INTERACTIONS, ADD);
            HashMap<String, Object> ecommerceMap = new HashMap<>();
            HashMap<String, Object> add = new HashMap<>();
            add.put("actionField", getActionField("Cart"));
            add.put("products", Arrays.getImpressionsListFromBasketRows(basketRowCollection));
            ecommerceMap.put("add", add);
            eventMap.put("ecommerce", ecommerceMap);
            return eventMap;
        }
    }

    /**
     * Marks every banner event complete in the constructor, so both factories return finished
     * maps.
     */
    public static class BannerEventMap extends EventMap {
        public BannerEventMap(String category, String action, String label) {
            super(category, action, label);
            setComplete(true);
        }

        /**
         * Puts the promotions list under ecommerce → promoClick. itemPosition is passed on plus
         * one, so a tap at position 0 is reported as 1. The finished map is written to the debug
         * log.
         */
        public static BannerEventMap click(List<Banner> banners, int itemPosition) {
            BannerEventMap eventMap = new BannerEventMap(INTERACTIONS, CLICK, "banner");
            HashMap<String, Object> ecommerceMap = new HashMap<>();
            HashMap<String, Object> promoClick = new HashMap<>();
            promoClick.put("promotions", Arrays.getPromotions(banners, itemPosition + 1));
            ecommerceMap.put("promoClick", promoClick);
            eventMap.put("ecommerce", ecommerceMap);
            Log.d("GoogleTagManagerHelper", eventMap.entrySet().toString());
            return eventMap;
        }

        /**
         * Same as click, but under promoView and with itemPosition passed unchanged, so position 0
         * stays 0.
         */
        public static BannerEventMap scroll(List<Banner> banners, int itemPosition) {
            BannerEventMap eventMap = new BannerEventMap(INTERACTIONS, SCROLL, "banner");
            HashMap<String, Object> ecommerceMap = new HashMap<>();
            HashMap<String, Object> promoView = new HashMap<>();
            promoView.put("promotions", Arrays.getPromotions(banners, itemPosition));
            ecommerceMap.put("promoView", promoView);
            eventMap.put("ecommerce", ecommerceMap);
            Log.d("GoogleTagManagerHelper", eventMap.entrySet().toString());
            return eventMap;
        }
    }

    public static class SocialMap extends EventMap {
        public SocialMap(String category, String action, String label) {
            super(category, action, label);
            setComplete(true);
        }

        /**
         * An open-social event whose only variable part is eventContent.
         */
        public static SocialMap from(String value) {
            SocialMap eventMap = new SocialMap(INTERACTIONS, OPEN, "social");
            eventMap.put(EVENT_CONTENT, value);
            return eventMap;
        }
    }

    public static class CatalogEventMap extends EventMap {
        public CatalogEventMap(String category, String action, String label) {
            super(category, action, label);
            setComplete(true);
        }

        /**
         * click and subCatalogClick differ only in eventLabel ("mainCatalog" versus "subCatalog");
         * both store the id in eventContent.
         */
        public static CatalogEventMap click(String id) {
            CatalogEventMap eventMap = new CatalogEventMap(INTERACTIONS, CLICK, "mainCatalog");
            eventMap.put(EVENT_CONTENT, id);
            return eventMap;
        }

        public static CatalogEventMap subCatalogClick(String id) {
            CatalogEventMap eventMap = new CatalogEventMap(INTERACTIONS, CLICK, "subCatalog");
            eventMap.put(EVENT_CONTENT, id);
            return eventMap;
        }
    }

    public static class SearchMap extends EventMap {
        public SearchMap(String category, String action, String label) {
            super(category, action, label);
            setComplete(true);
        }

        /**
         * Unlike the other small factories, the search value goes into eventContext, not
         * eventContent.
         */
        public static SearchMap click(String value) {
            SearchMap eventMap = new SearchMap(INTERACTIONS, CLICK, "search");
            eventMap.put(EVENT_CONTEXT, value);
            return eventMap;
        }
    }

    public static class PopularCategoryMap extends EventMap {
        public PopularCategoryMap(String category, String action, String label) {
            super(category, action, label);
            setComplete(true);
        }

        /**
         * Open event for a popular category; the id goes into eventContent.
         */
        public static PopularCategoryMap open(String id) {
            PopularCategoryMap eventMap = new PopularCategoryMap(INTERACTIONS, OPEN, "popularCategory");
            eventMap.put(EVENT_CONTENT, id);
            return eventMap;
        }
    }

    public static class CityChooseMap extends EventMap {
        public CityChooseMap(String category, String action, String label) {
            super(category, action, label);
            setComplete(true);
        }

        /**
         * Choose event for the visitor's city; the id goes into eventContent.
         */
        public static CityChooseMap from(String id) {
            CityChooseMap eventMap = new CityChooseMap(INTERACTIONS, CHOOSE, "visitorCity");
            eventMap.put(EVENT_CONTENT, id);
            return eventMap;
        }
    }

    /**
     * The refund id fills both eventLabel and the actionField.
     */
    public static class Refund extends EventMap {
        public Refund(String category, String action, String label) {
            super(category, action, label);
            setComplete(true);
        }

        /**
         * getActionField here resolves to Refund's own static method, giving {"id": id} instead of
         * the outer {"list": ...}. The payload is ecommerce → refund → actionField only, with no
         * products list.
         */
        public static Refund from(String id) {
            Refund eventMap = new Refund(INTERACTIONS, REFUND, id);
            HashMap<String, Object> ecommerceMap = new HashMap<>();
            HashMap<String, Object> refund = new HashMap<>();
            refund.put("actionField", getActionField(id));
            ecommerceMap.put(REFUND, refund);
            eventMap.put("ecommerce", ecommerceMap);
            return eventMap;
        }

        /**
         * Hides Events.getActionField only for calls made inside Refund; callers elsewhere still
         * get the "list" form.
         */
        public static HashMap<String, Object> getActionField(String id) {
            HashMap<String, Object> actionField = new HashMap<>();
            actionField.put("id", id);
            return actionField;
        }
    }

    public static class MakeAnOrder extends EventMap {
        public MakeAnOrder(String category, String action, String label) {
            super(category, action, label);
            setComplete(true);
        }

        /**
         * Stores the shop id from the order's cart info as eventContext. It throws
         * NullPointerException if order or getCartInfo() is null. The Order and ConfirmedOrder
         * overloads produce identical maps.
         */
        public static MakeAnOrder makeAnOrder(Order order) {
            MakeAnOrder makeAnOrder = new MakeAnOrder(CONVERSIONS, CLICK, "makeAnOrder");
            makeAnOrder.put(EVENT_CONTEXT, order.getCartInfo().getShopId());
            return makeAnOrder;
        }

        public static MakeAnOrder makeAnOrder(ConfirmedOrder order) {
            MakeAnOrder makeAnOrder = new MakeAnOrder(CONVERSIONS, CLICK, "makeAnOrder");
            makeAnOrder.put(EVENT_CONTEXT, order.getCartInfo().getShopId());
            return makeAnOrder;
        }
    }

    /**
     * Product-level events, offered both as static factories that return a finished map and as
     * ProductBuilder steps that fill one map in place. Among these, only share, removeFromCart,
     * addToCart, pricePoliceClick, newReview and builder addToCart with non-null rows mark the map
     * complete.
     */
    public static class ProductEventMap extends EventMap {
        public ProductEventMap(String category, String action, String label) {
            super(category, action, label);
        }

        /**
         * Starts with an empty map, so a map made this way has no category, action or label until
         * ProductBuilder fills them.
         */
        public ProductEventMap() {
            super();
        }

        /**
         * Binds a fresh ProductBuilder to a new empty ProductEventMap; its build() returns the
         * ProductEventMap type rather than plain EventMap.
         */
        public static ProductBuilder newProductBuilder() {
            return new ProductEventMap().new ProductBuilder();
        }

        /**
         * With a null item, only the three base keys are set, with no ecommerce or eventLocation.
         * Otherwise the item is wrapped in a one-element list, passed to
         * Arrays.getImpressionsListFromOpenProduct, and nested under ecommerce → click.
         */
        public static ProductEventMap open(Item item, String catalog) {
            ProductEventMap productEventMap = new ProductEventMap(INTERACTIONS, OPEN, "productPage");
            if (item != null) {
                List<Item> items = new ArrayList<>();
                items.add(item);
                HashMap<String, Object> ecommerceMap = new HashMap<>();
                HashMap<String, Object> click = new HashMap<>();
                click.put("actionField", getActionField(catalog));
                click.put("products", Arrays.getImpressionsListFromOpenProduct(items));
                ecommerceMap.put(CLICK, click);
                productEventMap.put("ecommerce", ecommerceMap);
                productEventMap.put("eventLocation", catalog);
            }
            return productEventMap;
        }

        /**
         * The list form uses Arrays.getImpressionsList instead of the open-product variant, and
         * eventLocation also serves as the actionField list name. A null list leaves only the
         * three base keys.
         */
        public static ProductEventMap open(List<Item> items, String eventLocation) {
            ProductEventMap productEventMap = new ProductEventMap(INTERACTIONS, OPEN, "productPage");
            if (items != null) {
                productEventMap.put("eventLocation", eventLocation);
                HashMap<String, Object> ecommerceMap = new HashMap<>();
                HashMap<String, Object> click = new HashMap<>();
                click.put("actionField", getActionField(eventLocation));
                click.put("products", Arrays.getImpressionsList(items));
                ecommerceMap.put(CLICK, click);
                productEventMap.put("ecommerce", ecommerceMap);
            }
            return productEventMap;
        }

        /**
         * The position argument is stored first, but addProductInfo runs afterwards and writes
         * item.getPosition() to the same eventPosition key, so the map keeps the item's own
         * position. The same order of steps applies in addToCompare, removeFromCompare and the
         * bookmark factories.
         */
        public static ProductEventMap share(Item item, String catalog, int position) {
            ProductEventMap productClickEventMap = new ProductEventMap(CONVERSIONS, CLICK, "share");
            productClickEventMap.put("eventLocation", catalog);
            productClickEventMap.put("eventPosition", position);
            addProductInfo(productClickEventMap, item);
            productClickEventMap.setComplete(true);
            return productClickEventMap;
        }

        /**
         * Impressions go directly under ecommerce, with no actionField or click wrapper, and the
         * map is left incomplete.
         */
        public static ProductEventMap loadMore(List<Item> items) {
            ProductEventMap productClickEventMap = new ProductEventMap(INTERACTIONS, CLICK, "loadMoreProducts");
            HashMap<String, Object> ecommerceMap = new HashMap<>();
            ecommerceMap.put("impressions", Arrays.getImpressionsList(items));
            productClickEventMap.put("ecommerce", ecommerceMap);
            return productClickEventMap;
        }

        public static ProductEventMap addToCompare(Item item, String catalog, int position) {
            ProductEventMap productClickEventMap = new ProductEventMap(CONVERSIONS, ADD, "compare");
            productClickEventMap.put("eventLocation", catalog);
            productClickEventMap.put("eventPosition", position);
            addProductInfo(productClickEventMap, item);
            return productClickEventMap;
        }

        /**
         * After the product fields are added, the finished map is written to the debug log.
         */
        public static ProductEventMap removeFromCompare(Item item, String catalog, int position) {
            ProductEventMap productClickEventMap = new ProductEventMap(INTERACTIONS, REMOVE, "compare");
            productClickEventMap.put("eventLocation", catalog);
            productClickEventMap.put("eventPosition", position);
            addProductInfo(productClickEventMap, item);
            Log.d("GoogleTagManagerHelper", productClickEventMap.entrySet().toString());
            return productClickEventMap;
        }

        /**
         * A conversion-category add to favorites; like removeFromCompare, it logs the finished map
         * at debug level.
         */
        public static ProductEventMap addToBookmarks(Item item, String catalog, int position) {
            ProductEventMap productClickEventMap = new ProductEventMap(CONVERSIONS, ADD, "favorites");
            productClickEventMap.put("eventLocation", catalog);
            productClickEventMap.put("eventPosition", position);
            addProductInfo(productClickEventMap, item);
            Log.d("GoogleTagManagerHelper", productClickEventMap.entrySet().toString());
            return productClickEventMap;
        }

        public static ProductEventMap removeFromBookmarks(Item item, String catalog, int position) {
            ProductEventMap productClickEventMap = new ProductEventMap(INTERACTIONS, REMOVE, "favorites");
            productClickEventMap.put("eventLocation", catalog);
            productClickEventMap.put("eventPosition", position);
            addProductInfo(productClickEventMap, item);
            return productClickEventMap;
        }

        /**
         * Passes positions to the single-item overload starting at 0 and rising by one per item.
         * Each result's entries are copied in with putAll, which carries entries but not the
         * isComplete flag.
         */
        public static ProductEventMap removeFromBookmarks(List<Item> items, String catalog) {
            ProductEventMap productEventMap = new ProductEventMap(INTERACTIONS, REMOVE, "favorites");
            int position = 0;
            for (Item item : items) {
                productEventMap.putAll(removeFromBookmarks(item, catalog, position++));
            }
            return productEventMap;
        }

        /**
         * Wraps the item as a BasketRow with quantity 1 so it can go through the basket-row list
         * builder. The payload lands under ecommerce → remove, with an actionField built from
         * catalog.
         */
        public static ProductEventMap removeFromCart(Item item, String catalog, int position) {
            ProductEventMap productEventMap = new ProductEventMap(INTERACTIONS, REMOVE, "cart");
            productEventMap.put("eventLocation", catalog);
            HashMap<String, Object> ecommerceMap = new HashMap<>();
            HashMap<String, Object> add = new HashMap<>();
            add.put("actionField", getActionField(catalog));
            List<BasketRow> items = new ArrayList<>();
            items.add(new BasketRow(item, 1));
            add.put("products", Arrays.getImpressionsListFromBasketRows(items));
            ecommerceMap.put(REMOVE, add);
            productEventMap.put("ecommerce", ecommerceMap);
            productEventMap.setComplete(true);
            return productEventMap;
        }

        /**
         * Uses the same one-row wrapping as removeFromCart, but under ecommerce → add and with
         * category CONVERSIONS.
         */
        public static ProductEventMap addToCart(Item item, String catalog, int position) {
            ProductEventMap productEventMap = new ProductEventMap(CONVERSIONS, ADD, "cart");
            productEventMap.put("eventLocation", catalog);
            HashMap<String, Object> ecommerceMap = new HashMap<>();
            HashMap<String, Object> add = new HashMap<>();
            add.put("actionField", getActionField(catalog));
            List<BasketRow> items = new ArrayList<>();
            items.add(new BasketRow(item, 1));
            add.put("products", Arrays.getImpressionsListFromBasketRows(items));
            ecommerceMap.put(ADD, add);
            productEventMap.put("ecommerce", ecommerceMap);
            productEventMap.setComplete(true);
            return productEventMap;
        }

        /**
         * Takes the product id and name directly instead of an Item, so no other product fields
         * are added.
         */
        public static ProductEventMap photoClick(int id, String value) {
            ProductEventMap productEventMap = new ProductEventMap(INTERACTIONS, CLICK, "photo");
            productEventMap.put("eventProductId", id);
            productEventMap.put("eventProductName", value);
            return productEventMap;
        }

        /**
         * The label argument becomes eventLabel, so the caller decides which tab is reported.
         */
        public static ProductEventMap tabClick(Item item, String label) {
            ProductEventMap productEventMap = new ProductEventMap(INTERACTIONS, CLICK, label);
            addShortProductInfo(productEventMap, item);
            return productEventMap;
        }

        /**
         * contextValue is stored as an Integer under eventContext, while EventMap's own context
         * setters take Strings.
         */
        public static ProductEventMap availabilityClick(int id, String eventProductName, int contextValue) {
            ProductEventMap productEventMap = new ProductEventMap(INTERACTIONS, OPEN, "storeLocation");
            productEventMap.put("eventContext", contextValue);
            productEventMap.put("eventProductId", id);
            productEventMap.put("eventProductName", eventProductName);
            return productEventMap;
        }

        /**
         * Setting the flag before the product fields makes no difference, since the flag is not
         * one of the map's entries.
         */
        public static ProductEventMap pricePoliceClick(Item item) {
            ProductEventMap productEventMap = new ProductEventMap(INTERACTIONS, OPEN, "pricePolicy");
            productEventMap.setComplete(true);
            addShortProductInfo(productEventMap, item);
            return productEventMap;
        }

        /**
         * An add event labelled "review", carrying the product id and name passed in, and marked
         * complete.
         */
        public static ProductEventMap newReview(int id, String value) {
            ProductEventMap productEventMap = new ProductEventMap(INTERACTIONS, ADD, "review");
            productEventMap.setComplete(true);
            productEventMap.put("eventProductId", id);
            productEventMap.put("eventProductName", value);
            return productEventMap;
        }

        /**
         * Each step sets category, action and label on the enclosing map and adds its payload.
         * Steps never clear keys left by earlier steps, so chaining two event types keeps the
         * later labels alongside the earlier payload keys.
         */
        public class ProductBuilder {
            private ProductBuilder() {

            }

            /**
             * Differs from the static open(Item, String) by using Arrays.getImpressionsList rather
             * than getImpressionsListFromOpenProduct.
             */
            public ProductBuilder open(Item item, String catalog) {
                ProductEventMap.this.category(INTERACTIONS);
                ProductEventMap.this.action(OPEN);
                ProductEventMap.this.label("productPage");
                if (item != null) {
                    List<Item> items = new ArrayList<>();
                    items.add(item);
                    HashMap<String, Object> ecommerceMap = new HashMap<>();
                    HashMap<String, Object> click = new HashMap<>();
                    click.put("actionField", getActionField(catalog));
                    click.put("products", Arrays.getImpressionsList(items));
                    ecommerceMap.put(CLICK, click);
                    ProductEventMap.this.put("ecommerce", ecommerceMap);
                    ProductEventMap.this.put("eventLocation", catalog);
                }
                return this;
            }

            public ProductBuilder open(List<Item> items, String eventLocation) {
                ProductEventMap.this.category(INTERACTIONS);
                ProductEventMap.this.action(OPEN);
                ProductEventMap.this.label("productPage");
                if (items != null) {
                    ProductEventMap.this.put("eventLocation", eventLocation);
                    HashMap<String, Object> ecommerceMap = new HashMap<>();
                    HashMap<String, Object> click = new HashMap<>();
                    click.put("actionField", getActionField(eventLocation));
                    click.put("products", Arrays.getImpressionsList(items));
                    ecommerceMap.put(CLICK, click);
                    ProductEventMap.this.put("ecommerce", ecommerceMap);
                }
                return this;
            }

            /**
             * Adds only eventLocation, the tag and the item's position, not the full product
             * fields written by the static share, and it does not mark the map complete.
             */
            public ProductBuilder share(Item item, String catalog) {
                ProductEventMap.this.category(CONVERSIONS);
                ProductEventMap.this.action(CLICK);
                ProductEventMap.this.label("share");
                ProductEventMap.this.put("eventLocation", catalog);
                ProductEventMap.this.put("eventProductTag", item.getTag());
                ProductEventMap.this.put("eventPosition", item.getPosition());
                return this;
            }

            public ProductBuilder loadMore(Collection<Item> items) {
                ProductEventMap.this.category(INTERACTIONS);
                ProductEventMap.this.action(CLICK);
                ProductEventMap.this.label("loadMoreProducts");
                HashMap<String, Object> ecommerceMap = new HashMap<>();
                // Copies the collection into an ArrayList before passing it on; the static
                // loadMore hands its List over directly. The result goes under the key "impressions".
                ecommerceMap.put("impressions", Arrays.getImpressionsList(new ArrayList<>(items)));
                ProductEventMap.this.put("ecommerce", ecommerceMap);
                return this;
            }

            /**
             * Unlike the static variants, there is no position argument; eventPosition comes only
             * from the item, through addProductInfo.
             */
            public ProductBuilder addToCompare(Item item, String catalog) {
                ProductEventMap.this.category(CONVERSIONS);
                ProductEventMap.this.action(ADD);
                ProductEventMap.this.label("compare");
                ProductEventMap.this.put("eventLocation", catalog);
                addProductInfo(ProductEventMap.this, item);
                return this;
            }

            public ProductBuilder removeFromCompare(Item item, String catalog) {
                ProductEventMap.this.category(INTERACTIONS);
                ProductEventMap.this.action(REMOVE);
                ProductEventMap.this.label("compare");
                ProductEventMap.this.put("eventLocation", catalog);
                addProductInfo(ProductEventMap.this, item);
                return this;
            }

            public ProductBuilder addToBookmarks(Item item, String catalog) {
                ProductEventMap.this.category(CONVERSIONS);
                ProductEventMap.this.action(ADD);
                ProductEventMap.this.label("favorites");
                ProductEventMap.this.put("eventLocation", catalog);
                addProductInfo(ProductEventMap.this, item);
                return this;
            }

            public ProductBuilder removeFromBookmarks(Item item, String catalog) {
                ProductEventMap.this.category(INTERACTIONS);
                ProductEventMap.this.action(REMOVE);
                ProductEventMap.this.label("favorites");
                ProductEventMap.this.put("eventLocation", catalog);
                addProductInfo(ProductEventMap.this, item);
                return this;
            }

            /**
             * Takes the rows as given, so quantities come from the caller's BasketRow objects
             * rather than the fixed 1 used by the static removeFromCart; the map is not marked
             * complete.
             */
            public ProductBuilder removeFromCart(Collection<BasketRow> rows, String catalog) {
                ProductEventMap.this.category(INTERACTIONS);
                ProductEventMap.this.action(REMOVE);
                ProductEventMap.this.label("cart");
                ProductEventMap.this.put("eventLocation", catalog);
                HashMap<String, Object> ecommerceMap = new HashMap<>();
                HashMap<String, Object> remove = new HashMap<>();
                remove.put("actionField", getActionField(catalog));
                remove.put("products", Arrays.getImpressionsListFromBasketRows(rows));
                ecommerceMap.put(REMOVE, remove);
                ProductEventMap.this.put("ecommerce", ecommerceMap);
                return this;
            }

            /**
             * The base keys and eventLocation are written even when rows is null. Only a non-null
             * collection adds the ecommerce → add payload and marks the map complete.
             */
            public ProductBuilder addToCart(Collection<BasketRow> rows, String catalog) {
                ProductEventMap.this.category(CONVERSIONS);
                ProductEventMap.this.action(ADD);
                ProductEventMap.this.label("cart");
                ProductEventMap.this.put("eventLocation", catalog);
                if (rows != null) {

                    HashMap<String, Object> ecommerceMap = new HashMap<>();
                    HashMap<String, Object> add = new HashMap<>();
                    add.put("actionField", getActionField(catalog));
                    add.put("products", Arrays.getImpressionsListFromBasketRows(rows));
                    ecommerceMap.put(ADD, add);
                    ProductEventMap.this.put("ecommerce", ecommerceMap);
                    ProductEventMap.this.setComplete(true);
                }
                return this;
            }

            /**
             * Stores the id as a String so both overloads leave the same type under
             * eventCategoryId; for example, 42 becomes "42".
             */
            public ProductBuilder categoryId(int id) {
                ProductEventMap.this.put("eventCategoryId", Integer.toString(id));
                return this;
            }

            public ProductBuilder categoryId(String id) {
                ProductEventMap.this.put("eventCategoryId", id);
                return this;
            }

            /**
             * Replaces any eventCategoryName written by an earlier addProductInfo step when called
             * after it.
             */
            public ProductBuilder categoryName(String value) {
                ProductEventMap.this.put("eventCategoryName", value);
                return this;
            }

            /**
             * Returns the enclosing ProductEventMap itself; the builder stays bound to it, so
             * later steps still change the returned map.
             */
            public ProductEventMap build() {
                return ProductEventMap.this;
            }
        }
    }
}
