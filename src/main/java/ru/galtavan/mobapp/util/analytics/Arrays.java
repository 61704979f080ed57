/*
 * Turns catalog, basket, order and banner models into analytics payloads: Promotion, Impression
 * and ProductDescription are plain string-keyed HashMaps filled with readable keys such as "id",
 * "price", "position" and "list", plus numbered "dimensionNN" and "metricNN" keys. The list
 * helpers walk their input in iteration order. Many of them first write a zero-based position, and
 * sometimes a list name, onto each Item through its setters. The per-item factory then reads that
 * position back and adds one, so the reported positions start at 1. A lazily created singleton
 * holds a TagManagerHelper built from a Context.
 */
package ru.galtavan.mobapp.util.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.model.Banner;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.OrderInfo;

public class Arrays {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static Arrays instance;
    /**
     * Set once in the constructor from TagManagerHelper.getInstance; nothing in this class reads
     * it afterwards.
     */
    public TagManagerHelper sTagHelper;

    /**
     * The lock on Arrays.class makes concurrent first callers share one instance. The context only
     * matters on the first call; later calls return the existing instance and ignore their
     * argument.
     */
    public static Arrays getInstance(Context context) {
        synchronized (Arrays.class) {
            if (instance == null) {
                instance = new Arrays(context);
            }
            return instance;
        }
    }

    /**
     * Package-private rather than private, so code in this package can construct instances outside
     * getInstance.
     */
    Arrays(Context context) {
        sTagHelper = TagManagerHelper.getInstance(context);
    }

    /**
     * Numbers banners from one in list order, as strings: three banners give positions "1", "2"
     * and "3". A null list yields an empty list rather than an exception.
     */
    public static ArrayList<Promotion> getPromotions(List<Banner> bannerList) {
        ArrayList<Promotion> promotions = new ArrayList<>();
        if (bannerList != null) {
            int count = 0;
            for (Banner item : bannerList) {
                Promotion promotion = Promotion.from(item);
                // Incremented before the put, so the first banner is "1" and not "0".
                count++;
                promotion.put("position", "" + count);
                promotions.add(promotion);
            }
        }
        return promotions;
    }

    /**
     * Unlike the overload above, every banner gets the same caller-given position. For example,
     * position 4 puts "4" on each promotion.
     */
    public static ArrayList<Promotion> getPromotions(List<Banner> bannerList, int position) {
        ArrayList<Promotion> promotions = new ArrayList<>();
        if (bannerList != null) {
            for (Banner item : bannerList) {
                Promotion promotion = Promotion.from(item);
                promotion.put("position", Integer.toString(position));
                promotions.add(promotion);
            }
        }
        return promotions;
    }

    /**
     * Mutates each Item passed in: it stores the list argument and a zero-based index, and
     * fromToComparing reports that index plus one. fromToComparing writes the fixed list
     * "ComparingPage", so the list argument only changes the items' own state. A null list yields
     * an empty result.
     */
    public static ArrayList<Impression> getImpressionsListToComparing(List<Item> itemList, String list) {
        ArrayList<Impression> impression = new ArrayList<>();
        if (itemList != null) {
            int i = 0;
            for (Item item : itemList) {
                item.setList(list);
                item.setPosition(i);
                impression.add(Impression.fromToComparing(item));
                i++;
            }
        }
        return impression;
    }

    /**
     * Same stamping loop as the comparing helper, but each map comes from fromToMainCatalog, which
     * reports the list as "MainCatalog".
     */
    public static ArrayList<Impression> getImpressionsListToMainCatalog(List<Item> itemList, String list) {
        ArrayList<Impression> impression = new ArrayList<>();
        if (itemList != null) {
            int i = 0;
            for (Item item : itemList) {
                item.setList(list);
                item.setPosition(i);
                impression.add(Impression.fromToMainCatalog(item));
                i++;
            }
        }
        return impression;
    }

    /**
     * Same stamping loop, with each map from fromToBookmarks, which reports the list as
     * "Favorites" and a smaller key set.
     */
    public static ArrayList<Impression> getImpressionsListToBookmarks(List<Item> itemList, String list) {
        ArrayList<Impression> impression = new ArrayList<>();
        if (itemList != null) {
            int i = 0;
            for (Item item : itemList) {
                item.setList(list);
                item.setPosition(i);
                impression.add(Impression.fromToBookmarks(item));
                i++;
            }
        }
        return impression;
    }

    /**
     * Same stamping loop, with each map from fromItemToDiscountCatalog, which reports the list as
     * "DiscountCatalog".
     */
    public static ArrayList<Impression> getImpressionsListForDiscountCatalog(List<Item> itemList, String list) {
        ArrayList<Impression> impression = new ArrayList<>();
        if (itemList != null) {
            int i = 0;
            for (Item item : itemList) {
                item.setList(list);
                item.setPosition(i);
                impression.add(Impression.fromItemToDiscountCatalog(item));
                i++;
            }
        }
        return impression;
    }

    /**
     * Does not set positions or lists, so each map reflects whatever position and list the items
     * already hold. Iterating a null list throws NullPointerException.
     */
    public static List<Map<String, Object>> getImpressionsList(List<Item> itemsList) {
        List<Map<String, Object>> impressions = new ArrayList<>();
        for (Item item : itemsList) {
            impressions.add(Impression.from(item));
        }
        return impressions;
    }

    /**
     * Uses the reduced main-screen key set and relies on positions and lists already stored on the
     * items. There is no null check.
     */
    public static List<Map<String, Object>> getImpressionsListFromMainScreen(List<Item> itemsList) {
        List<Map<String, Object>> impressions = new ArrayList<>();
        for (Item item : itemsList) {
            impressions.add(Impression.fromMainScreen(item));
        }
        return impressions;
    }

    /**
     * Builds each map with Impression.from, not fromLoadMore. The output therefore equals
     * getImpressionsList(List) for the same items.
     */
    public static List<Map<String, Object>> getImpressionsListFromLoadMore(List<Item> itemsList) {
        List<Map<String, Object>> impressions = new ArrayList<>();
        for (Item item : itemsList) {
            impressions.add(Impression.from(item));
        }
        return impressions;
    }

    /**
     * Each map comes from fromOpenProduct, so price is truncated to an int and position is a
     * string. There is no null check.
     */
    public static List<Map<String, Object>> getImpressionsListFromOpenProduct(List<Item> itemsList) {
        List<Map<String, Object>> impressions = new ArrayList<>();
        for (Item item : itemsList) {
            impressions.add(Impression.fromOpenProduct(item));
        }
        return impressions;
    }

    /**
     * Relies on the items' existing positions; fromItemToProductPage adds one to each.
     */
    public static List<Map<String, Object>> getImpressionsListFromProductPage(List<Item> itemsList) {
        List<Map<String, Object>> impressions = new ArrayList<>();
        for (Item item : itemsList) {
            impressions.add(Impression.fromItemToProductPage(item));
        }
        return impressions;
    }

    /**
     * Renumbers the items 0..n-1 in iteration order before mapping, overwriting any earlier
     * position. Three items therefore report positions 1, 2 and 3 under the "SearchResults" list.
     */
    public static List<Map<String, Object>> getImpressionsListFromSearchResult(List<Item> itemsList) {
        List<Map<String, Object>> impressions = new ArrayList<>();
        int counter = 0;
        for (Item item : itemsList) {
            item.setPosition(counter);
            impressions.add(Impression.fromItemToSearchResult(item));
            counter++;
        }
        return impressions;
    }

    /**
     * Wraps one item in a single-element list. The put below replaces the Integer position from
     * from(item) with the given value as a string, without adding one: position 0 becomes "0".
     */
    public static ArrayList<Impression> getImpressionsList(Item item, int position) {
        ArrayList<Impression> impressions = new ArrayList<>();

        Impression impression = Impression.from(item);
        impression.put("position", Integer.toString(position));

        impressions.add(impression);

        return impressions;
    }

    /**
     * Positions follow the collection's iteration order. Each row's Item is renumbered in place,
     * and fromBasketRows then reports index plus one. A null collection throws
     * NullPointerException.
     */
    public static ArrayList<Map> getImpressionsListFromBasketRows(Collection<BasketRow> basketRows) {
        ArrayList<Map> impressions = new ArrayList<>();
        int position = 0;

        for (BasketRow basketRow : basketRows) {
            basketRow.getItem().setPosition(position);
            // Incremented after setPosition, so the item keeps the pre-increment index, and
            // fromBasketRows still adds one.
            position++;
            impressions.add(fromBasketRows(basketRow));
        }

        return impressions;

    }

    /**
     * Builds a basket-row map with prices as strings. A price of 1299.5 gives "1299.5" for price
     * and "1299" for metric3.
     */
    public static Map fromBasketRows(BasketRow item) {
        ProductDescription impression;
        impression = new ProductDescription();
        impression.put("name", item.getItem().getName());
        impression.put("id", item.getItem().getId());
        impression.put("price", "" + item.getItem().getPrice());
        // The int cast truncates toward zero before string conversion, so 99.99 becomes "99".
        impression.put("metric3", "" + (int)item.getItem().getPrice());
        impression.put("brand", item.getItem().getBrandName());
        impression.put("dimension58", item.getItem().getTag());

        // If getCategoryId throws NumberFormatException, category is stored as null and the rest
        // of the map is still built; HashMap accepts null values.
        try {
            impression.put("category", item.getItem().getCategoryId());
        } catch (NumberFormatException e) {
            impression.put("category", null);
        }

        impression.put("dimension49", item.getItem().getCategoryName());
        // A nonzero start price marks the row "superPrice"; zero gives "none".
        impression.put("productTag", item.getItem().getStartPrice() != 0 ? "superPrice" : "none");
        // intValue drops any fraction, so an amount of 2.7 is reported as 2 for both quantity and
        // metric4.
        impression.put("quantity", item.getAmount().intValue());
        impression.put("metric4", item.getAmount().intValue());
        // Reads the index stamped by getImpressionsListFromBasketRows; index 0 is reported as 1.
        impression.put("position", item.getItem().getPosition() + 1);
        // This put replaces the tag written earlier under the same key, so the finished map
        // carries the article under dimension58.
        impression.put("dimension58", item.getItem().getArticle());


        return impression;
    }

    /**
     * Only goodList is null-checked; a null results argument throws. Position is a zero-based
     * string from indexOf, which returns the first equal element, so items equal under equals
     * share that first index. Each lookup also rescans the list.
     */
    public static ArrayList<Impression> getImpressions(ItemListSearch results) {
        ArrayList<Impression> impressions = new ArrayList<>();
        if (results.goodList != null) {
            for (Item item : results.goodList) {
                Impression impression = Impression.from(item, "SearchResults");
                // Overrides the one-based Integer position that from(item, list) had already
                // written.
                impression.put("position", Integer.toString(results.goodList.indexOf(item)));
                impression.put("categoryName", item.getCategoryName());
                impression.put("category", item.getCategoryId());
                impressions.add(impression);
            }
        }
        return impressions;
    }

    /**
     * For an argument typed as List, Java picks this overload over the Collection one because it
     * is more specific. This version has no null check, so a null List throws.
     */
    public static List<ProductDescription> getProductsDescriptionList(List<BasketRow> items) {
        List<ProductDescription> products = new ArrayList<>();
        for (BasketRow item : items) {
            products.add(ProductDescription.from(item));
        }
        return products;
    }

    /**
     * Reached for non-List collections, such as a Set or a map's values; a null collection yields
     * an empty list.
     */
    public static List<ProductDescription> getProductsDescriptionList(Collection<BasketRow> basketRows) {
        List<ProductDescription> products = new ArrayList<>();
        if (basketRows != null) {
            for (BasketRow item : basketRows) {
                products.add(ProductDescription.from(item));
            }
        }
        return products;
    }

    /**
     * Uses the thank-you-page mapping, which reports quantity and category details but no metrics.
     */
    public static List<ProductDescription> getProductsDescriptionListToThankYouPage(Collection<BasketRow> basketRows) {
        List<ProductDescription> products = new ArrayList<>();
        if (basketRows != null) {
            for (BasketRow item : basketRows) {
                products.add(ProductDescription.fromBasketRowToThankYouPage(item));
            }
        }
        return products;
    }

    /**
     * Wraps a single item's description in a one-element list.
     */
    public static List<ProductDescription> getProductsDescriptionList(Item item) {
        List<ProductDescription> products = new ArrayList<>();
        products.add(ProductDescription.from(item));
        return products;
    }

    /**
     * A missing cart info yields an empty list. The goods collection from getCartInfo is iterated
     * without a null check.
     */
    public static List<ProductDescription> getProductsDescriptionList(Order order) {
        List<ProductDescription> products = new ArrayList<>();
        if (order.getCartInfo() != null)
            for (OrderInfo orderInfo : order.getCartInfo().getGoods()) {
                products.add(ProductDescription.from(orderInfo));
            }

        return products;
    }

    /**
     * Fills each map directly instead of through a factory and does not modify the items.
     * Positions start at 1 here rather than being index plus one. id and price keep the getters'
     * own types instead of being converted to strings. A null list throws at size().
     */
    public static ArrayList<Impression> getImpressionsListToViewedProducts(List<Item> items) {
        ArrayList<Arrays.Impression> impressions = new ArrayList<>(items.size());
        int position = 1;
        for (Item item : items) {
            Impression impression = new Impression();
            impression.put("id", item.getId());
            impression.put("category", item.getCategoryId());
            impression.put("brand", item.getBrandName());
            impression.put("dimension49", item.getCategoryName());
            impression.put("dimension58", item.getTag());
            impression.put("price", item.getPrice());
            impression.put("position", position);
            impression.put("list", "ViewedProducts");
            impressions.add(impression);
            position++;
        }
        return impressions;
    }

    /**
     * Shared base for all payload types. Being a HashMap, it keeps no key order, and a second put
     * under the same key replaces the first value.
     */
    public static class Entity extends HashMap<String, Object> {
    }

    /**
     * Product payloads for order, item, thank-you-page, cart and checkout contexts. Each factory
     * chooses its own key set and price representation.
     */
    public static final class ProductDescription extends Entity {
        /**
         * Maps an order line with only id, name, price and quantity.
         */
        public static ProductDescription from(OrderInfo orderInfo) {
            ProductDescription productDescription = new ProductDescription();

            productDescription.put("id", orderInfo.getItemId());
            productDescription.put("name", orderInfo.getName());
            // Passes the price through Integer and then double, so 1500 is reported as 1500.0.
            productDescription.put("price", Integer.valueOf(orderInfo.getPrice()).doubleValue());
            productDescription.put("quantity", orderInfo.getAmount());

            return productDescription;
        }

        /**
         * Keeps price as returned by getPrice and writes the category data twice, under the
         * dimension keys and under readable names. The tag goes under dimension58.
         */
        public static ProductDescription from(Item item) {
            ProductDescription productDescription = new ProductDescription();

            productDescription.put("id", item.getId());
            productDescription.put("name", item.getName());
            productDescription.put("price", item.getPrice());
            productDescription.put("brand", item.getBrandName());
            productDescription.put("dimension47", item.getCategoryGroupId());
            productDescription.put("dimension48", item.getCategoryGroupName());
            productDescription.put("dimension49", item.getCategoryName());
            productDescription.put("dimension56", item.getPortalName());
            productDescription.put("category", item.getCategoryId());
            productDescription.put("categoryName", item.getCategoryName());
            productDescription.put("portalName", item.getPortalName());
            productDescription.put("categoryGroupName", item.getCategoryGroupName());
            productDescription.put("categoryGroupId", item.getCategoryGroupId());
            productDescription.put("dimension58", item.getTag());

            return productDescription;
        }

        /**
         * The price is a dot-decimal string with two places; there are no metrics and no product
         * tag.
         */
        public static ProductDescription fromBasketRowToThankYouPage(BasketRow basketRow) {
            ProductDescription productDescription = new ProductDescription();

            productDescription.put("name", basketRow.getItem().getName());
            productDescription.put("id", basketRow.getItem().getId());
            // %.2f follows the default locale, which may use a comma decimal separator. Replacing
            // commas normalises the result, so 12.5 becomes "12.50" in any locale. No grouping
            // flag is given, so no thousands separator appears.
            productDescription.put("price", String.format("%.2f", basketRow.getItem().getPrice()).replace(',', '.'));
            productDescription.put("brand", basketRow.getItem().getBrandName());
            productDescription.put("category", basketRow.getItem().getCategoryId());
            productDescription.put("dimension56", basketRow.getItem().getPortalName());
            productDescription.put("dimension47", basketRow.getItem().getCategoryGroupId());
            productDescription.put("dimension48", basketRow.getItem().getCategoryGroupName());
            productDescription.put("dimension49", basketRow.getItem().getCategoryName());
            productDescription.put("dimension58", basketRow.getItem().getTag());
            productDescription.put("quantity", basketRow.getAmount());

            return productDescription;
        }

        /**
         * Formats price and metric3 identically as two-decimal strings and copies the amount into
         * both quantity and metric4.
         */
        public static ProductDescription from(BasketRow basketRow) {
            ProductDescription productDescription = new ProductDescription();

            productDescription.put("name", basketRow.getItem().getName());
            productDescription.put("id", basketRow.getItem().getId());
            productDescription.put("price", String.format("%.2f", basketRow.getItem().getPrice()).replace(',', '.'));
            productDescription.put("metric3", String.format("%.2f", basketRow.getItem().getPrice()).replace(',', '.'));
            productDescription.put("brand", basketRow.getItem().getBrandName());
            productDescription.put("dimension47", basketRow.getItem().getCategoryGroupId());
            productDescription.put("dimension48", basketRow.getItem().getCategoryGroupName());
            productDescription.put("dimension49", basketRow.getItem().getCategoryName());
            productDescription.put("dimension56", basketRow.getItem().getPortalName());
            // Here dimension58 holds the start-price flag rather than the tag. It is "superPrice"
            // when the start price is nonzero, matching productTag below.
            productDescription.put("dimension58", basketRow.getItem().getStartPrice() != 0 ? "superPrice" : "none");
            productDescription.put("category", basketRow.getItem().getCategoryId());
            productDescription.put("categoryName", basketRow.getItem().getCategoryName());
            productDescription.put("portalName", basketRow.getItem().getPortalName());
            productDescription.put("categoryGroupName", basketRow.getItem().getCategoryGroupName());
            productDescription.put("categoryGroupId", basketRow.getItem().getCategoryGroupId());
            productDescription.put("quantity", basketRow.getAmount());
            productDescription.put("metric4", basketRow.getAmount());
            // The inverted test gives the same result as the dimension58 check: zero means "none".
            productDescription.put("productTag", basketRow.getItem().getStartPrice() == 0 ? "none" : "superPrice");

            return productDescription;
        }

        /**
         * Checkout payload. metric3 is the truncated price as a string, while price keeps full
         * string precision: 99.99 yields "99" and "99.99".
         */
        public static Map fromToOrderCheckout(BasketRow basketRow) {
            ProductDescription productDescription = new ProductDescription();

            productDescription.put("id", basketRow.getItem().getId());
            productDescription.put("metric3", "" + (int) basketRow.getItem().getPrice());

            productDescription.put("name", basketRow.getItem().getName());
            productDescription.put("price", "" + basketRow.getItem().getPrice());
            productDescription.put("brand", basketRow.getItem().getBrandName());

            // A NumberFormatException from getCategoryId leaves category as null instead of
            // failing the whole map.
            try {
                productDescription.put("category", basketRow.getItem().getCategoryId());
            } catch (NumberFormatException e) {
                productDescription.put("category", null);
            }

            productDescription.put("dimension49", basketRow.getItem().getCategoryName());
            // Each row carries the constant 1 under metric19.
            productDescription.put("metric19", 1);
            productDescription.put("dimension58", basketRow.getItem().getTag());
            // quantity and metric4 both take getAmount's value unconverted, unlike fromBasketRows,
            // which truncates it to an int.
            productDescription.put("quantity", basketRow.getAmount());
            productDescription.put("metric4", basketRow.getAmount());

            return productDescription;
        }
    }

    /**
     * Banner payload. creative is always "bigPromo", name is the banner URL and id is the numeric
     * id as a string. Position is added by the getPromotions helpers.
     */
    public static final class Promotion extends Entity {
        /**
         * Does not set a position; both getPromotions overloads add it afterwards.
         */
        public static Promotion from(Banner item) {
            Promotion promotion = new Promotion();

            promotion.put("creative", "bigPromo");
            promotion.put("name", item.getUrl());
            promotion.put("id", Integer.toString(item.getId()));
            return promotion;
        }
    }

    /**
     * Item impression factories, one per screen or list. They differ in which keys they fill, how
     * price is represented and where the list name comes from.
     */
    public static class Impression extends Entity {
        /**
         * The list name comes from the argument, price keeps its getter value, and the tag is
         * replaced by the start-price flag under productTag. The position is the item's stored
         * index plus one.
         */
        public static Impression from(Item item, String list) {
            Impression impression = new Impression();

            impression.put("id", Integer.toString(item.getId()));
            impression.put("brand", item.getBrandName());
            impression.put("price", item.getPrice());
            impression.put("position", item.getPosition() + 1);
            impression.put("list", list);
            impression.put("category", item.getCategoryId());
            impression.put("categoryName", item.getCategoryName());
            impression.put("dimension47", item.getCategoryGroupId());
            impression.put("dimension48", item.getCategoryGroupName());
            impression.put("dimension49", item.getCategoryName());
            impression.put("dimension56", item.getPortalName());
            impression.put("portalName", item.getPortalName());
            impression.put("categoryGroupName", item.getCategoryGroupName());
            impression.put("categoryGroupId", item.getCategoryGroupId());
            impression.put("productTag", item.getStartPrice() != 0 ? "superPrice" : "none");

            return impression;
        }

        /**
         * The list value is whatever the item holds, so callers that want a specific list must
         * call setList first. Price is a dot-decimal two-place string.
         */
        public static Impression from(Item item) {
            Impression impression = new Impression();

            impression.put("id", Integer.toString(item.getId()));
            impression.put("brand", item.getBrandName());
            impression.put("price", String.format("%.2f", item.getPrice()).replace(',', '.'));
            impression.put("position", item.getPosition() + 1);
            impression.put("list", item.getList());
            impression.put("category", item.getCategoryId());
            impression.put("categoryName", item.getCategoryName());
            impression.put("dimension47", item.getCategoryGroupId());
            impression.put("dimension48", item.getCategoryGroupName());
            impression.put("dimension49", item.getCategoryName());
            impression.put("dimension56", item.getPortalName());
            impression.put("portalName", item.getPortalName());
            impression.put("categoryGroupName", item.getCategoryGroupName());
            impression.put("categoryGroupId", item.getCategoryGroupId());
            impression.put("dimension58", item.getTag());

            return impression;
        }

        /**
         * Reduced key set: id, category, brand, category name, tag, price, position and list, with
         * no group or portal fields.
         */
        public static Impression fromMainScreen(Item item) {
            Impression impression = new Impression();

            impression.put("id", Integer.toString(item.getId()));
            impression.put("category", item.getCategoryId());
            impression.put("brand", item.getBrandName());
            impression.put("dimension49", item.getCategoryName());
            impression.put("dimension58", item.getTag());
            impression.put("price", String.format("%.2f", item.getPrice()).replace(',', '.'));
            impression.put("position", item.getPosition() + 1);
            impression.put("list", item.getList());

            return impression;
        }

        /**
         * Writes the same keys and values as from(Item), including the list taken from the item.
         */
        public static Impression fromLoadMore(Item item) {
            Impression impression = new Impression();

            impression.put("id", Integer.toString(item.getId()));
            impression.put("brand", item.getBrandName());
            impression.put("price", String.format("%.2f", item.getPrice()).replace(',', '.'));
            impression.put("position", item.getPosition() + 1);
            impression.put("list", item.getList());
            impression.put("category", item.getCategoryId());
            impression.put("categoryName", item.getCategoryName());
            impression.put("dimension47", item.getCategoryGroupId());
            impression.put("dimension48", item.getCategoryGroupName());
            impression.put("dimension49", item.getCategoryName());
            impression.put("dimension56", item.getPortalName());
            impression.put("portalName", item.getPortalName());
            impression.put("categoryGroupName", item.getCategoryGroupName());
            impression.put("categoryGroupId", item.getCategoryGroupId());
            impression.put("dimension58", item.getTag());

            return impression;
        }

        /**
         * Price and metric3 are truncated ints, position is a string, and the tag goes under
         * dimension54 rather than dimension58. No list key is written. For price 49.9 at index 2,
         * price is 49 and position is "3".
         */
        public static Impression fromOpenProduct(Item item) {
            Impression impression = new Impression();

            impression.put("name", item.getName());
            impression.put("id", Integer.toString(item.getId()));
            impression.put("price", (int) item.getPrice());
            impression.put("metric3", (int) item.getPrice());
            impression.put("brand", item.getBrandName());
            impression.put("position", "" + (item.getPosition() + 1));
            impression.put("dimension49", item.getCategoryName());
            impression.put("dimension54", item.getTag());
            impression.put("category", item.getCategoryId());

            return impression;
        }

        /**
         * Same keys as from(Item), but the list is always "ComparingPage" regardless of the item's
         * stored list.
         */
        public static Impression fromToComparing(Item item) {
            Impression impression = new Impression();

            impression.put("id", Integer.toString(item.getId()));
            impression.put("brand", item.getBrandName());
            impression.put("price", String.format("%.2f", item.getPrice()).replace(',', '.'));
            impression.put("position", item.getPosition() + 1);
            impression.put("list", "ComparingPage");
            impression.put("category", item.getCategoryId());
            impression.put("categoryName", item.getCategoryName());
            impression.put("dimension47", item.getCategoryGroupId());
            impression.put("dimension48", item.getCategoryGroupName());
            impression.put("dimension49", item.getCategoryName());
            impression.put("dimension56", item.getPortalName());
            impression.put("portalName", item.getPortalName());
            impression.put("categoryGroupName", item.getCategoryGroupName());
            impression.put("categoryGroupId", item.getCategoryGroupId());
            impression.put("dimension58", item.getTag());

            return impression;
        }

        /**
         * Same keys as from(Item), but the list is always "MainCatalog".
         */
        public static Impression fromToMainCatalog(Item item) {
            Impression impression = new Impression();

            impression.put("id", Integer.toString(item.getId()));
            impression.put("brand", item.getBrandName());
            impression.put("price", String.format("%.2f", item.getPrice()).replace(',', '.'));
            impression.put("position", item.getPosition() + 1);
            impression.put("list", "MainCatalog");
            impression.put("category", item.getCategoryId());
            impression.put("categoryName", item.getCategoryName());
            impression.put("dimension47", item.getCategoryGroupId());
            impression.put("dimension48", item.getCategoryGroupName());
            impression.put("dimension49", item.getCategoryName());
            impression.put("dimension56", item.getPortalName());
            impression.put("portalName", item.getPortalName());
            impression.put("categoryGroupName", item.getCategoryGroupName());
            impression.put("categoryGroupId", item.getCategoryGroupId());
            impression.put("dimension58", item.getTag());

            return impression;
        }

        /**
         * Short key set, with the category name under categoryName and the list fixed to
         * "Favorites".
         */
        public static Impression fromToBookmarks(Item item) {
            Impression impression = new Impression();

            impression.put("id", Integer.toString(item.getId()));
            impression.put("category", item.getCategoryId());
            impression.put("brand", item.getBrandName());
            impression.put("categoryName", item.getCategoryName());
            impression.put("dimension58", item.getTag());
            impression.put("price", String.format("%.2f", item.getPrice()).replace(',', '.'));
            impression.put("position", item.getPosition() + 1);
            impression.put("list", "Favorites");

            return impression;
        }

        /**
         * Short key set, with the category name under dimension49 and the list fixed to
         * "DiscountCatalog".
         */
        public static Impression fromItemToDiscountCatalog(Item item) {
            Impression impression = new Impression();

            impression.put("id", Integer.toString(item.getId()));
            impression.put("category", item.getCategoryId());
            impression.put("brand", item.getBrandName());
            impression.put("dimension49", item.getCategoryName());
            impression.put("dimension58", item.getTag());
            impression.put("price", String.format("%.2f", item.getPrice()).replace(',', '.'));
            impression.put("position", item.getPosition() + 1);
            impression.put("list", "DiscountCatalog");

            return impression;
        }

        /**
         * The tag is stored under productTag here, and the list is fixed to "SearchResults".
         */
        public static Impression fromItemToSearchResult(Item item) {
            Impression impression = new Impression();

            impression.put("id", Integer.toString(item.getId()));
            impression.put("category", item.getCategoryId());
            impression.put("brand", item.getBrandName());
            impression.put("categoryName", item.getCategoryName());
            impression.put("productTag", item.getTag());
            impression.put("price", String.format("%.2f", item.getPrice()).replace(',', '.'));
            impression.put("position", item.getPosition() + 1);
            impression.put("list", "SearchResults");

            return impression;
        }

        /**
         * No list key. Price and metric3 keep the raw getter value.
         */
        public static Impression fromItemToProductPage(Item item) {
            Impression impression = new Impression();

            impression.put("id", Integer.toString(item.getId()));
            impression.put("name", item.getName());
            impression.put("brand", item.getBrandName());
            impression.put("price", item.getPrice());
            impression.put("metric3", item.getPrice());
            // Stores the larger of start price and price. Start price 0 with price 500 gives 500;
            // start price 700 with price 500 gives 700. When they are equal, the start price is
            // used, which is the same number.
            impression.put("metric16", item.getStartPrice() < item.getPrice() ? item.getPrice() : item.getStartPrice());
            impression.put("position", item.getPosition() + 1);
            impression.put("category", item.getCategoryId());
            impression.put("categoryName", item.getCategoryName());
            impression.put("dimension47", item.getCategoryGroupId());
            impression.put("dimension48", item.getCategoryGroupName());
            impression.put("dimension49", item.getCategoryName());
            impression.put("dimension56", item.getPortalName());
            impression.put("portalName", item.getPortalName());
            impression.put("categoryGroupName", item.getCategoryGroupName());
            impression.put("categoryGroupId", item.getCategoryGroupId());
            impression.put("dimension58", item.getTag());

            return impression;
        }
    }
}
