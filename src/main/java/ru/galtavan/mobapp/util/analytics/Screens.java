/*
 * Builds the key-value maps that describe each app screen for the Google Tag Manager data layer.
 * Every map is a ScreenMap: a HashMap seeded with a screen name and page type, to which each
 * subclass adds its own keys and a nested "ecommerce" map holding impressions, product detail,
 * checkout or purchase data. The catalog and product screens are filled through an inner Builder
 * whose setters write straight into the enclosing map, so build() returns that same instance. The
 * other screens are built by static from() factories. The per-product lists come from the Arrays
 * helper in this package, the checkout screens wrap arrays with DataLayer.listOf, and building the
 * delivery thank-you map also posts an event that clears the basket.
 */
package ru.galtavan.mobapp.util.analytics;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.tagmanager.DataLayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.model.Banner;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.ConfirmedOrder;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.MD5Utils;

/**
 * Groups the nested screen-map types and has no members of its own; the only shared state is the
 * static fields inside some nested classes.
 */
public class Screens {
    /**
     * Both constructors put the screen name under "screenName" and the type under "pageType", so
     * every subclass starts with those two keys and adds the rest with put().
     */
    public static class ScreenMap extends HashMap<String, Object> {
        public static final String SCREEN_NAME_KEY = "screenName";
        public static final String SCREEN_TYPE_KEY = "pageType";
        /**
         * Kept as a field rather than a map entry, so it never appears in the key-value data. It
         * is false unless the three-argument constructor or setComplete changes it.
         * SearchResultMap.from, CheckoutMap.from and the ArrayList overload of
         * ConfirmOrderMap.from set it to true.
         */
        private boolean isComplete = false;

        public ScreenMap(String screenName, String screenType) {
            this.put(SCREEN_NAME_KEY, screenName);
            this.put(SCREEN_TYPE_KEY, screenType);
        }

        public ScreenMap(String screenName, String screenType, boolean isComplete) {
            this.put(SCREEN_NAME_KEY, screenName);
            this.put(SCREEN_TYPE_KEY, screenType);
            this.isComplete = isComplete;
        }

        public boolean isComplete() {
            return isComplete;
        }

        public void setComplete(boolean complete) {
            isComplete = complete;
        }
    }

    /**
     * Discount catalog screen; the constructor also fixes "list" to "DiscountCatalog" before any
     * builder call.
     */
    public static class DiscountCategoryMap extends ScreenMap {
        public DiscountCategoryMap(String screenName, String screenType) {
            super(screenName, screenType);
            this.put("list", "DiscountCatalog");
        }

        /**
         * Creates the map and returns a Builder bound to it through the inner-class syntax, so
         * every setter writes into that one map and build() returns it without copying.
         */
        public static Builder newBuilder() {
            return new DiscountCategoryMap("DiscountCatalog", "DiscountCatalog").new Builder();
        }

        /**
         * Non-static inner class, so each instance is tied to the map that created it. Every
         * method mutates that map and returns this for chaining, and a setter called after build()
         * still changes the map already handed out.
         */
        public class Builder {
            private Builder() {
            }

            /**
             * Logs the category's items, then stores them as impressions under ecommerce. A second
             * call replaces the whole ecommerce entry.
             */
            public Builder from(CategoryInfo categoryInfo) {
                Log.d("DiscountItems", categoryInfo.getItems().toString());
                HashMap<String, Object> ecommerce = new HashMap<>();
                ecommerce.put("impressions", Arrays.getImpressionsListForDiscountCatalog(categoryInfo.getItems(), "DiscountCatalog"));
                DiscountCategoryMap.this.put("ecommerce", ecommerce);
                return this;
            }

            public Builder portalName(String portalName) {
                DiscountCategoryMap.this.put("portalName", portalName);
                return this;
            }

            /**
             * Ids are stored as decimal strings, e.g. 12 becomes "12".
             */
            public Builder categoryGroupId(int categoryGroupId) {
                DiscountCategoryMap.this.put("categoryGroupId", Integer.toString(categoryGroupId));
                return this;
            }

            public Builder categoryGroupName(String categoryGroupName) {
                DiscountCategoryMap.this.put("categoryGroupName", categoryGroupName);
                return this;
            }

            public Builder categoryId(int categoryId) {
                DiscountCategoryMap.this.put("categoryId", Integer.toString(categoryId));
                return this;
            }

            public Builder categoryName(String categoryName) {
                DiscountCategoryMap.this.put("categoryName", categoryName);
                return this;
            }

            /**
             * Stores the depth shifted to zero-based as an Integer, e.g. depth 3 gives
             * catalogLevel 2. MainCategoryMap stores the same value as a string.
             */
            public Builder depth(int depth) {
                DiscountCategoryMap.this.put("catalogLevel", depth - 1);
                return this;
            }

            public DiscountCategoryMap build() {
                return DiscountCategoryMap.this;
            }

            /**
             * Adds the total and available product counts from the same CategoryInfo under two
             * keys.
             */
            public Builder productsQuantityTotal(CategoryInfo categoryInfo) {
                DiscountCategoryMap.this.put("productsQuantityTotal", categoryInfo.getGoodsCount());
                DiscountCategoryMap.this.put("productsQuantityAvailable", categoryInfo.getAvailable());
                return this;
            }
        }
    }

    /**
     * Same shape as DiscountCategoryMap, but tagged "MainCatalog", with impressions built by the
     * main-catalog helper and debug logging on two setters.
     */
    public static class MainCategoryMap extends ScreenMap {
        public MainCategoryMap(String screenName, String screenType) {
            super(screenName, screenType);
            this.put("list", "MainCatalog");
        }

        public static Builder newBuilder() {
            // Same inner-builder binding as DiscountCategoryMap: the returned Builder writes into
            // the new map, and build() returns it.
            return new MainCategoryMap("MainCatalog", "MainCatalog").new Builder();
        }

        public class Builder {
            private Builder() {
            }

            public Builder from(CategoryInfo categoryInfo) {
                HashMap<String, Object> ecommerce = new HashMap<>();
                ecommerce.put("impressions", Arrays.getImpressionsListToMainCatalog(categoryInfo.getItems(), "MainCatalog"));
                MainCategoryMap.this.put("ecommerce", ecommerce);
                return this;
            }

            public Builder portalName(String portalName) {
                Logger.logD("TagEvent", "portal name = " + portalName);
                MainCategoryMap.this.put("portalName", portalName);
                return this;
            }

            public Builder categoryGroupId(int categoryGroupId) {
                MainCategoryMap.this.put("categoryGroupId", Integer.toString(categoryGroupId));
                return this;
            }

            public Builder categoryGroupName(String categoryGroupName) {
                MainCategoryMap.this.put("categoryGroupName", categoryGroupName);
                return this;
            }

            public Builder categoryId(int categoryId) {
                Logger.logD("TagEvent", "categoryId = " + categoryId);
                MainCategoryMap.this.put("categoryId", Integer.toString(categoryId));
                return this;
            }

            public Builder categoryName(String categoryName) {
                MainCategoryMap.this.put("categoryName", categoryName);
                return this;
            }

            /**
             * Here catalogLevel is a string, e.g. depth 1 gives "0".
             */
            public Builder depth(int depth) {
                MainCategoryMap.this.put("catalogLevel", Integer.toString(depth - 1));
                return this;
            }

            public Builder productsQuantityTotal(CategoryInfo categoryInfo) {
                MainCategoryMap.this.put("productsQuantityTotal", categoryInfo.getGoodsCount());
                MainCategoryMap.this.put("productsQuantityAvailable", categoryInfo.getAvailable());
                return this;
            }

            public MainCategoryMap build() {
                return MainCategoryMap.this;
            }
        }
    }

    /**
     * Product page screen; unlike the catalog maps, "list" is set only when from(Item) runs.
     */
    public static class ItemScreenMap extends ScreenMap {
        public ItemScreenMap(String screenName, String screenType) {
            super(screenName, screenType);
        }

        public static Builder newBuilder() {
            return new ItemScreenMap("ProductPage", "ProductPage").new Builder();
        }

        public class Builder {
            private Builder() {
            }

            /**
             * Copies product fields under descriptive keys (productId, productPrice, categoryId
             * and so on) and again under short ecommerce-style keys (id, price, category, name),
             * so tags can read either form. It also writes categoryId, categoryName, portalName
             * and the group keys, so calling it after those setters overwrites them. Call the
             * setters afterwards to override the item's own values.
             */
            public Builder from(Item item) {

                ItemScreenMap.this.put("list", "ProductPage");

                ItemScreenMap.this.put("productName", item.getName());
                ItemScreenMap.this.put("name", item.getName());

                ItemScreenMap.this.put("id", item.getId());

                ItemScreenMap.this.put("price", item.getPrice());

                ItemScreenMap.this.put("brand", item.getBrandName());

                ItemScreenMap.this.put("category", item.getCategoryId());

                // dimension49 carries the category name and is written again further down with the
                // same value.
                ItemScreenMap.this.put("dimension49", item.getCategoryName());


                ItemScreenMap.this.put("productId", item.getId());
                ItemScreenMap.this.put("productPrice", item.getPrice());
                // The old price is the larger of start price and current price: start 900 with
                // price 1000 gives 1000, and start 1200 with price 1000 gives 1200.
                ItemScreenMap.this.put("productPriceOld", (item.getStartPrice() < item.getPrice()) ? item.getPrice() : item.getStartPrice());
                ItemScreenMap.this.put("productRating", item.getMark());
                // Review and discussion counts are widened to long before being stored.
                ItemScreenMap.this.put("reviewsQuantity", (long) item.getReviewCount());
                ItemScreenMap.this.put("discussionsQuantity", (long) item.getDiscussionCount());
                ItemScreenMap.this.put("vendorName", item.getVendorName());
                ItemScreenMap.this.put("vendorId", item.getVendorId());

                // productAvailability is left out when the item has no status; otherwise it holds
                // the status's toString().
                if (item.getStatus() != null)
                    ItemScreenMap.this.put("productAvailability", item.getStatus().toString());

                ItemScreenMap.this.put("bonusesPerProduct", item.getXxlBonus());

                ItemScreenMap.this.put("categoryId", item.getCategoryId());
                ItemScreenMap.this.put("categoryName", item.getCategoryName());
                ItemScreenMap.this.put("dimension49", item.getCategoryName());
                ItemScreenMap.this.put("portalName", item.getPortalName());
                ItemScreenMap.this.put("categoryGroupName", item.getCategoryGroupName());
                ItemScreenMap.this.put("categoryGroupId", item.getCategoryGroupId());

                return this;
            }

            /**
             * Works in the opposite direction to from(): it reads the category, group and portal
             * values already in this map and writes them into the item. It then wraps that single
             * item in a products list under ecommerce.detail, with actionField list "ProductPage".
             * A key not yet put reads as null and is written into the item as null. Each value is
             * cast to String, so a key holding another type throws ClassCastException.
             */
            public Builder ecommerce(Item item) {
                item.setCategoryId((String) ItemScreenMap.this.get("categoryId"));
                item.setCategoryName((String) ItemScreenMap.this.get("categoryName"));
                item.setCategoryGroupId((String) ItemScreenMap.this.get("categoryGroupId"));
                item.setCategoryGroupName((String) ItemScreenMap.this.get("categoryGroupName"));
                item.setPortalName((String) ItemScreenMap.this.get("portalName"));

                // Resulting nesting is ecommerce, then detail, then products plus actionField.
                HashMap actionField = new HashMap();
                HashMap products = new HashMap();
                HashMap detail = new HashMap();
                actionField.put("list", "ProductPage");
                ArrayList<Item> itemList = new ArrayList<>();
                itemList.add(item);
                products.put("products", Arrays.getImpressionsListFromProductPage(itemList));
                products.put("actionField", actionField);
                detail.put("detail", products);
                ItemScreenMap.this.put("ecommerce", detail);
                return this;
            }

            /**
             * The tag is written twice, also under dimension58; the Item overload below writes
             * only productTag.
             */
            public Builder productTag(String productTag) {
                ItemScreenMap.this.put("productTag", productTag);
                ItemScreenMap.this.put("dimension58", productTag);
                return this;
            }

            public Builder productTag(Item item) {
                ItemScreenMap.this.put("productTag", item.getTag());
                return this;
            }

            /**
             * Mirrored into dimension56, just as the group setters mirror into dimension47 and
             * dimension48.
             */
            public Builder portalName(String portalName) {
                ItemScreenMap.this.put("portalName", portalName);
                ItemScreenMap.this.put("dimension56", portalName);
                return this;
            }

            public Builder categoryGroupId(int categoryGroupId) {
                ItemScreenMap.this.put("categoryGroupId", Integer.toString(categoryGroupId));
                ItemScreenMap.this.put("dimension47", Integer.toString(categoryGroupId));
                return this;
            }

            public Builder categoryGroupName(String categoryGroupName) {
                ItemScreenMap.this.put("categoryGroupName", categoryGroupName);
                ItemScreenMap.this.put("dimension48", categoryGroupName);
                return this;
            }

            public Builder categoryId(int categoryId) {
                ItemScreenMap.this.put("categoryId", Integer.toString(categoryId));
                return this;
            }

            public Builder categoryName(String categoryName) {
                ItemScreenMap.this.put("categoryName", categoryName);
                return this;
            }

            /**
             * Returns null instead of the map when no product name was put or the product id
             * equals 1, so callers must check for null. The name check runs first and
             * short-circuits, so the Integer cast on productId runs only after from() has stored
             * both values.
             */
            public ItemScreenMap build() {
                return ItemScreenMap.this.get("productName") != null && ((Integer) ItemScreenMap.this.get("productId")).intValue() != 1
                        ? ItemScreenMap.this : null;
            }
        }
    }

    /**
     * Main screen: holds banners, highlighted goods and campaign attribution taken from a link.
     */
    public static class MainScreenMap extends ScreenMap {
        /**
         * Query parameters copied into the map, each under its own name, when a link contains
         * them.
         */
        private static final String[] UTM_METRICS = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};

        public MainScreenMap(String screenName, String screenType) {
            super(screenName, screenType);
        }

        private static final String MAIN = "Main";

        /**
         * The activity is not used. This delegates with a null deeplink, so no gclid or UTM keys
         * are added.
         */
        public static MainScreenMap from(FragmentActivity fragmentActivity, List<Item> highlightedGoods, List<Banner> banners) {
            return from(highlightedGoods, banners, null);
        }

        /**
         * Builds a map carrying only attribution data: gclid plus a gclidIsPresent flag, and each
         * of the five UTM parameters that appears. A link with only ?utm_source=push yields a map
         * with just that key besides name and type. A link with none of these parameters yields
         * null, so callers must check.
         */
        public static ScreenMap from(Uri uriToParse) {
            MainScreenMap mainScreenMap = new MainScreenMap(MAIN, MAIN);
            boolean isValid = false;
            //validate and include gclid
            if (uriToParse.getQueryParameter("gclid") != null) {
                isValid = true;
                mainScreenMap.put("gclidIsPresent", "true");
                mainScreenMap.put("gclid", uriToParse.getQueryParameter("gclid"));
            }
            //validate and include utm
            for (String utmMetric : UTM_METRICS) {
                if (uriToParse.getQueryParameter(utmMetric) != null) {
                    isValid = true;
                    mainScreenMap.put(utmMetric, uriToParse.getQueryParameter(utmMetric));
                }
            }
            return isValid ? mainScreenMap : null;
        }


        /**
         * Banners go under promoView.promotions and up to 29 highlighted goods under
         * ecommerce.impressions. When deeplinkUrl is given, its gclid and UTM parameters are
         * copied as in from(Uri), but here the map is returned even when none are found.
         * highlightedGoods must not be null, since its size is read.
         */
        public static MainScreenMap from(List<Item> highlightedGoods, List<Banner> banners, String deeplinkUrl) {
            MainScreenMap mainScreenMap = new MainScreenMap(MAIN, MAIN);
            final String ECOMMERCE_KEY = "ecommerce";
            Map<String, Object> ecommerce = new HashMap<>();
            Map<String, Object> promoView = new HashMap<>();
            promoView.put("promotions", Arrays.getPromotions(banners));

            if (deeplinkUrl != null) {
                //parse deeplinkUri for utm external
                Uri uriToParse = Uri.parse(deeplinkUrl);
                //transfer gclid external
                if (uriToParse.getQueryParameter("gclid") != null) {
                    mainScreenMap.put("gclidIsPresent", "true");
                    mainScreenMap.put("gclid", uriToParse.getQueryParameter("gclid"));
                }
                //transfer utm external
                for (String utmMetric : UTM_METRICS) {
                    if (uriToParse.getQueryParameter(utmMetric) != null) {
                        mainScreenMap.put(utmMetric, uriToParse.getQueryParameter(utmMetric));
                    }
                }
            }

            // only the first 29 goods are reported as impressions
            List<Item> itemList = new LinkedList<>();
            // The bound is the smaller of the list size and 29: 40 goods give indices 0 to 28, and
            // 5 goods give all five, in their original order.
            for (int i = 0; i < ((highlightedGoods.size() < 29) ? highlightedGoods.size() : 29); i++) {
                itemList.add(highlightedGoods.get(i));
            }
            ecommerce.put("impressions", Arrays.getImpressionsListFromMainScreen(itemList));
            mainScreenMap.put(ECOMMERCE_KEY, ecommerce);
            mainScreenMap.put("promoView", promoView);
            return mainScreenMap;
        }


    }

    /**
     * Search results screen, always flagged complete by its factory.
     */
    public static class SearchResultMap extends ScreenMap {

        public SearchResultMap(String screenName, String screenType) {
            super(screenName, screenType);
        }


        /**
         * With a non-null search, adds total and available counts and an ecommerce.impressions
         * entry, which holds null when goodList is null. With a null search, only name and type
         * remain. The info argument does not affect the result.
         */
        public static SearchResultMap from(ItemListSearch search, CategoryInfo info) {
            SearchResultMap map = new SearchResultMap("SearchResults", "SearchResults");
            if (search != null) {
                map.put("productsQuantityTotal", search.goodsAmount);
                map.put("productsQuantityAvailable", search.getAvailableCount());
                HashMap<String, Object> commerce = new HashMap<>();
                commerce.put("impressions", search.goodList != null ? Arrays.getImpressionsListFromSearchResult(search.goodList) : null);
                map.put("ecommerce", commerce);
            }
            map.setComplete(true);
            return map;
        }
    }

    public static class ComparisonMap extends ScreenMap {
        /**
         * Replaced on every from() call, so it always refers to the map built last, which is also
         * the object returned.
         */
        private static ComparisonMap comparisonMap;

        public ComparisonMap(String screenName, String screenType) {
            super(screenName, screenType);
        }

        /**
         * Wraps the comparison list's impressions, tagged "ComparingPage", under ecommerce.
         */
        public static ComparisonMap from(ItemList goodList) {
            comparisonMap = new ComparisonMap("ComparingPage", "ComparingPage");
            HashMap<String, Object> ecommerce = new HashMap<>();
            ecommerce.put("impressions", Arrays.getImpressionsListToComparing(goodList, "ComparingPage"));
            comparisonMap.put("ecommerce", ecommerce);
            return comparisonMap;
        }
    }

    public static class BookmarksMap extends ScreenMap {
        /**
         * Like ComparisonMap's field, overwritten by each from() call and pointing at the map just
         * returned.
         */
        private static BookmarksMap bookmarksMap;

        public BookmarksMap(String screenName, String screenType) {
            super(screenName, screenType);
        }

        /**
         * Wraps impressions for the favorites list, tagged "Favorites", under ecommerce.
         */
        public static BookmarksMap from(List<Item> productsToBookmarks) {
            bookmarksMap = new BookmarksMap("Favorites", "Favorites");
            HashMap<String, Object> ecommerce = new HashMap<>();
            ecommerce.put("impressions", Arrays.getImpressionsListToBookmarks(productsToBookmarks, "Favorites"));
            bookmarksMap.put("ecommerce", ecommerce);
            return bookmarksMap;
        }
    }

    public static class DeliveryThankYouMap extends ScreenMap {
        public DeliveryThankYouMap(String screenName, String screenType) {
            super(screenName, screenType);
        }

        /**
         * Purchase map for delivery orders. Hashes of the user's phone and login are added only
         * when a user is set and that value is non-null. Payment type and shipping method are
         * fixed strings, while city and earned bonus come from the confirmed order. The product
         * list is built from the current basket rows before BasketClearEvent is posted on the
         * default EventBus, and that event is posted on every call, whether or not the map is
         * later pushed.
         */
        public static DeliveryThankYouMap from(GlobalState globalState, ConfirmedOrder confirmedOrder, ArrayList<Item> goodList, String actionListValue) {
            DeliveryThankYouMap map = new DeliveryThankYouMap("ThankYouPage", "ThankYouPage");
            if (globalState.getUser() != null) {
                if (globalState.getUser().getPhone() != null)
                    map.put("userPhoneHash", MD5Utils.getMD5(globalState.getUser().getPhone()));
                if (globalState.getUser().getLogin() != null)
                    map.put("userEmailHash", MD5Utils.getMD5(globalState.getUser().getLogin()));
            }
            map.put("paymentType", "CASH");
            map.put("shippingMethod", "Доставка");
            map.put("transactionCity", confirmedOrder.getCartInfo().getDeliveryInfo().getCity());
            map.put("bonusesPerTransactionAdd", confirmedOrder.getAcquiredXxlBonus());
            Map<String, Object> ecommerce = new HashMap<>();
            Map<String, Object> purchase = new HashMap<>();
            purchase.put("actionField", getActionField(confirmedOrder, actionListValue));
            purchase.put("products", Arrays.getProductsDescriptionList(globalState.getBasket().getBasketRows()));
            ecommerce.put("purchase", purchase);
            map.put("ecommerce", ecommerce);

            //clear basket
            EventBus.getDefault().post(new BasketEvents.BasketClearEvent());
            return map;
        }

        /**
         * revenue is the order price as a double string, e.g. 1499 gives "1499.0". shipping
         * carries the caller's value unchanged, and coupon is added only when the cart has a promo
         * code.
         */
        private static HashMap<String, Object> getActionField(ConfirmedOrder order, String actionListValue) {
            HashMap<String, Object> actionField = new HashMap<>();
            actionField.put("id", order.getId());
            actionField.put("affiliation", "app");
            actionField.put("revenue", Double.toString(order.getPrice().doubleValue()));
            actionField.put("shipping", actionListValue);
            if (order.getCartInfo().getPromoCode() != null)
                actionField.put("coupon", order.getCartInfo().getPromoCode());
            return actionField;
        }


    }

    /**
     * Purchase map for the other shipping method. User hashes and the fixed payment type are set
     * in the constructor, so every instance has them before from() adds anything.
     */
    public static class ThankYouMap extends ScreenMap {
        public static final String ECOMMERCE_KEY = "ecommerce";
        public Order screenOrder;

        public ThankYouMap(String screenName, String screenType, GlobalState globalState) {
            super(screenName, screenType);
            if (globalState.getUser() != null) {
                if (globalState.getUser().getPhone() != null)
                    this.put("userPhoneHash", MD5Utils.getMD5(globalState.getUser().getPhone()));
                if (globalState.getUser().getLogin() != null)
                    this.put("userEmailHash", MD5Utils.getMD5(globalState.getUser().getLogin()));
            }
            this.put("paymentType", "CASH");
        }

        /**
         * Uses a fixed shipping string that differs from DeliveryThankYouMap's and builds products
         * from the current basket rows with the thank-you-page helper. Unlike the delivery map, it
         * posts no basket-clear event.
         */
        public static ThankYouMap from(Order order, GlobalState globalState) {
            ThankYouMap map = new ThankYouMap("ThankYouPage", "ThankYouPage", globalState);
            map.put("shippingMethod", "Самовывоз");
            Map<String, Object> ecommerce = new HashMap<>();
            Map<String, Object> purchase = new HashMap<>();
            purchase.put("actionField", getActionField(order));
            purchase.put("products", Arrays.getProductsDescriptionListToThankYouPage(globalState.getBasket().getBasketRows()));
            ecommerce.put("purchase", purchase);
            map.put(ECOMMERCE_KEY, ecommerce);
            return map;
        }

        /**
         * The int price is boxed and converted to double, e.g. 2500 gives "2500.0". Cart info and
         * promo code are both null-checked before coupon is added.
         */
        private static HashMap<String, Object> getActionField(Order order) {
            HashMap<String, Object> actionField = new HashMap<>();
            actionField.put("id", order.getId());
            actionField.put("affiliation", "app");
            actionField.put("revenue", Double.toString(new Integer(order.getPrice()).doubleValue()));
            if (order.getCartInfo() != null && order.getCartInfo().getPromocode() != null)
                actionField.put("coupon", order.getCartInfo().getPromocode());
            return actionField;
        }


    }

    public static class ConfirmOrderMap extends ScreenMap {
        /**
         * Set only by the List overload of from(). screenShippingMethod is set by both overloads
         * and keeps the last method passed.
         */
        private static ConfirmOrderMap screenMap;
        private static String screenShippingMethod;


        public static final String ECOMMERCE_KEY = "ecommerce";

        public ConfirmOrderMap(String screenName, String screenType) {
            super(screenName, screenType);
        }

        /**
         * Checkout step 2, with the shipping method as the action option. Java picks this overload
         * when the argument's static type is List. An argument typed as ArrayList goes to the
         * overload below, which builds products row by row, wraps them with DataLayer.listOf and
         * flags the map complete; this one does neither.
         */
        public static ConfirmOrderMap from(List<BasketRow> goodList, String shippingMethod) {
            screenMap = new ConfirmOrderMap("OrderConfirmation", "Checkout");
            screenShippingMethod = shippingMethod;
            screenMap.put("shippingMethod", shippingMethod);
            screenMap.put("checkoutStepName", "Подтверждение");
            Map<String, Object> commerce = new HashMap<>();
            Map<String, Object> checkout = new HashMap<>();
            checkout.put("actionField", getActionField(screenShippingMethod));
            checkout.put("products", Arrays.getProductsDescriptionList(goodList));
            commerce.put("checkout", checkout);
            screenMap.put(ECOMMERCE_KEY, commerce);
            return screenMap;
        }

        public static ConfirmOrderMap from(ArrayList<BasketRow> goodList, String shippingMethod) {
            ConfirmOrderMap map = new ConfirmOrderMap("OrderConfirmation", "Checkout");
            screenShippingMethod = shippingMethod;
            map.put("shippingMethod", shippingMethod);
            map.put("checkoutStepName", "Подтверждение");
            Map<String, Object> commerce = new HashMap<>();
            Map<String, Object> checkout = new HashMap<>();
            checkout.put("actionField", getActionField(screenShippingMethod));
            // One product description per basket row, in basket order; an empty list gives an
            // empty products list.
            HashMap<String, Object>[] productsArray = new HashMap[goodList.size()];
            for (int i = 0; i < goodList.size(); i++) {
                productsArray[i] = (HashMap<String, Object>) Arrays.ProductDescription.fromToOrderCheckout(goodList.get(i));
            }
            checkout.put("products", DataLayer.listOf(productsArray));
            commerce.put("checkout", checkout);
            map.put(ECOMMERCE_KEY, commerce);
            map.setComplete(true);
            return map;
        }

        /**
         * Step 2 marks the second checkout step, while CheckoutMap reports step 1 with the
         * delivery city as its option.
         */
        private static HashMap<String, Object> getActionField(String shipping) {
            HashMap<String, Object> actionField = new HashMap<>();
            actionField.put("step", 2);
            actionField.put("option", shipping);
            return actionField;
        }


    }

    public static class CheckoutMap extends ScreenMap {
        public static final String ECOMMERCE_KEY = "ecommerce";
        /**
         * Per-instance copy of the delivery city, read only to fill the action field option.
         */
        private String screenCity;

        public CheckoutMap(String screenName, String screenType) {
            super(screenName, screenType);
        }

        /**
         * Checkout step 1. The action field carries the delivery city as option, products are
         * built one per basket row in order and wrapped with DataLayer.listOf, and the map is
         * flagged complete.
         */
        public static CheckoutMap from(ArrayList<BasketRow> goodList, String deliveryCity) {
            CheckoutMap map = new CheckoutMap("Checkout", "Checkout");
            map.screenCity = deliveryCity;
            map.put("checkoutStepName", "Способ получения");
            Map<String, Object> commerce = new HashMap<>();
            Map<String, Object> checkout = new HashMap<>();
            checkout.put("actionField", getActionField(map.screenCity));
            HashMap<String, Object>[] productsArray = new HashMap[goodList.size()];
            for (int i = 0; i < goodList.size(); i++) {
                productsArray[i] = (HashMap<String, Object>) Arrays.ProductDescription.fromToOrderCheckout(goodList.get(i));
            }
            checkout.put("products", DataLayer.listOf(productsArray));
            commerce.put("checkout", checkout);
            map.put(ECOMMERCE_KEY, commerce);
            map.setComplete(true);
            return map;
        }

        private static HashMap<String, Object> getActionField(String city) {
            HashMap<String, Object> actionField = new HashMap<>();
            actionField.put("step", 1);
            actionField.put("option", city);
            return actionField;
        }

    }

    public static class ViewedProducts extends ScreenMap {
        public ViewedProducts() {
            super("ViewedProducts", "ViewedProducts");
        }

        /**
         * Only impressions for the viewed products go under ecommerce; no other keys are added
         * beyond name and type.
         */
        public static ScreenMap from(List<Item> viewedProducts) {
            ViewedProducts map = new ViewedProducts();
            HashMap<String, Object> ecommerce = new HashMap<>();
            ecommerce.put("impressions", Arrays.getImpressionsListToViewedProducts(viewedProducts));
            map.put("ecommerce", ecommerce);
            return map;
        }
    }

}
