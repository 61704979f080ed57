/*
 * Turns a user's or contractor's type string into a display label. ContractorType matches the
 * exact raw string to a constant or throws UnknownContractorTypeException, and both public methods
 * catch that and fall back to the raw string. Both add a number equal to the constant's position
 * in the enum plus one, so reordering or inserting constants changes what users see.
 */
package ru.galtavan.mobapp.util;

import android.content.Context;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.User;

public class ContractorTypeProvider {
    public enum ContractorType {
        RETAIL_CUSTOMER("RETAIL_CUSTOMER"),
        REGULAR_CUSTOMER("REGULAR_CUSTOMER"),
        FRIEND("FRIEND"),
        BIG_WHOLESALE_CUSTOMER("BIG_WHOLESALE_CUSTOMER"),
        DEALER("DEALER"),
        SUPERDEALER("SUPERDEALER"),
        PURCHASE("PURCHASE");

        private String typeValue;

        ContractorType(String typeValue) {
            this.typeValue = typeValue;
        }

        public String getTypeValue() {
            return this.typeValue;
        }

        /**
         * Checks the constants in declaration order with a case-sensitive equals, so "dealer" or
         * null matches none and throws.
         */
        public static ContractorType getType(String contractorTypeValue) throws UnknownContractorTypeException {
            for (ContractorType c : ContractorType.values()) {
                if (c.getTypeValue().equals(contractorTypeValue)) {
                    return c;
                }
            }

            throw new UnknownContractorTypeException();
        }

        public static class UnknownContractorTypeException extends Exception {
            private static final long serialVersionUID = 1L;
        }
    }

    static public String getContractorType(User user, Context context) {
        try {
            ContractorType contractorType = ContractorType.getType(user.getUserType());
            String typeString;
            switch (contractorType) {
                case BIG_WHOLESALE_CUSTOMER:
                    typeString = context.getString(R.string.big_wholesale_customer);
                    break;
                case DEALER:
                    typeString = context.getString(R.string.dealer);
                    break;
                case REGULAR_CUSTOMER:
                    typeString = context.getString(R.string.regular_customer);
                    break;
                case RETAIL_CUSTOMER:
                    typeString = context.getString(R.string.retail_customer);
                    break;
                case SUPERDEALER:
                    typeString = context.getString(R.string.superdealer);
                    break;
                case PURCHASE:
                    typeString = context.getString(R.string.purchase);
                    break;
                case FRIEND:
                    typeString = context.getString(R.string.friend);
                    break;
                default:
                    typeString = "";
            }
            // The suffix is the 1-based position: RETAIL_CUSTOMER gives its label followed by 1,
            // and DEALER its label followed by 5.
            return typeString + (contractorType.ordinal() + 1);
        } catch (ContractorType.UnknownContractorTypeException e) {
            // An unknown type string is shown as it is, with no number.
            return user.getUserType();
        }
    }

    static public String getPriceAndId(Context context, Contractor contractor) {
        try {
            ContractorType contractorType = ContractorType.getType(contractor.getUserType());
            // The format string gets the 1-based position and the contractor id, in that order, so
            // SUPERDEALER gives 6.
            return String.format(context.getString(R.string.price_user_id),
                    contractorType.ordinal() + 1,
                    contractor.id);
        } catch (ContractorType.UnknownContractorTypeException e) {
            e.printStackTrace();
            return contractor.getUserType();
        }
    }
}
