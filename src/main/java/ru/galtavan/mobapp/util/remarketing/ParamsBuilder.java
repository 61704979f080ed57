/*
 * Collects event parameters into one string-keyed map through chained setters that each return
 * this: a product id as text, an action type's code, and a value formatted to two decimals. Each
 * setter overwrites its key, so the last call wins. getParams returns the builder's own map rather
 * than a copy.
 */
package ru.galtavan.mobapp.util.remarketing;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {

    /**
     * For example, 5 becomes "5.00" and 3.456 becomes "3.46"; the separators follow the default
     * locale.
     */
    public static final NumberFormat VALUE_FORMATTER = new DecimalFormat("#0.00");

    public enum ActionType {
        PURCHASE("purchase"),
        VIEW_ITEM("page_view"),
        ADD_TO_BASKET("cart");

        private final String mValue;

        ActionType(final String string) {
            this.mValue = string;
        }

        public String getValue() {
            return mValue;
        }
    }

    private final Map<String, Object> mMap = new HashMap<String, Object>();

    public ParamsBuilder productId(Integer id) {
        mMap.put("product_id", String.valueOf(id));
        return this;
    }

    public ParamsBuilder actionType(ActionType actionType) {
        mMap.put("action_type", actionType.getValue());
        return this;
    }

    public ParamsBuilder value(double value) {
        mMap.put("value", VALUE_FORMATTER.format(value));
        return this;
    }

    public ParamsBuilder value(int value) {
        mMap.put("value", VALUE_FORMATTER.format(value));
        return this;
    }

    public Map<String, Object> getParams() {
        return mMap;
    }
}
