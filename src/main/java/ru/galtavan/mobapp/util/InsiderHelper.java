package ru.galtavan.mobapp.util;

import android.app.Activity;

import com.dordatec.android.insider.Insider;

import java.util.HashMap;
import java.util.Map;

import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.User;

/**
 * Sends the app's events and user data to Insider. Every method does nothing when the activity is
 * null (a fragment may call it while detached).
 */
public class InsiderHelper {

    static final String EVENT_REGISTRATION = "registration";
    static final String EVENT_PRODUCT_DETAIL = "product_detail";
    static final String EVENT_ADD_TO_CART = "product_add_to_cart";
    static final String EVENT_ADD_TO_WISH = "product_add_to_wish";
    static final String EVENT_ORDER_DETAILS = "order_details";
    static final String EVENT_CATEGORY_VIEWED = "category_viewed";
    static final String EVENT_PURCHASE = "purchase_made";

    /**
     * Stores the logged-in user's id, login and names as Insider user attributes. Absent values are
     * skipped by Insider; a null user (guest) sends nothing.
     */
    public static void setUserAttributes(Activity activity, User user) {
        if (activity == null || user == null) {
            return;
        }
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("user_id", user.getUserId());
        attributes.put("email", user.getLogin());
        attributes.put("name", user.firstName);
        attributes.put("surname", user.lastName);
        attributes.put("phone_number", user.getPhone());
        Insider.getUserAttributes(attributes, activity);
    }

    /**
     * Records the sale (order id and price) and tags the purchase event.
     */
    public static void purchaseMadeEvent(Activity activity, Order order) {
        if (activity == null) {
            return;
        }
        if (order != null) {
            Insider.trackSales(activity, order.getId(), (float) order.getPrice());
        }
        Insider.tagEvent(EVENT_PURCHASE, activity);
    }

    public static void registrationEvent(Activity activity) {
        tag(activity, EVENT_REGISTRATION);
    }

    /**
     * Tags the product view; the item itself is not sent, Insider counts events by name.
     */
    public static void productDetailEvent(Activity activity, Item item) {
        tag(activity, EVENT_PRODUCT_DETAIL);
    }

    public static void productAddToCart(Activity activity) {
        tag(activity, EVENT_ADD_TO_CART);
    }

    public static void productAddToWish(Activity activity) {
        tag(activity, EVENT_ADD_TO_WISH);
    }

    public static void orderDetailsEvent(Activity activity) {
        tag(activity, EVENT_ORDER_DETAILS);
    }

    public static void categoryViewedEvent(Activity activity) {
        tag(activity, EVENT_CATEGORY_VIEWED);
    }

    private static void tag(Activity activity, String event) {
        if (activity != null) {
            Insider.tagEvent(event, activity);
        }
    }
}
