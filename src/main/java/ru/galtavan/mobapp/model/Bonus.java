/*
 * Immutable entry that Jackson builds through the annotated constructor rather than by setting
 * fields afterwards. Each constructor parameter is bound to the JSON key named in its
 * @JsonProperty, and unknown keys are ignored, so extra fields in the input do not break parsing.
 * The nested cartInfo object is deserialized using CartInfo's own field annotations. Date values
 * are kept as the strings received and are never parsed or reformatted here.
 */
package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Bonus {

    /**
     * All fields are public and final, so an instance is read-only after construction and needs no
     * getters.
     */
    public final long id;
    
    public final String orderDate;

    public final CartInfo cartInfo;
    
    public final long acquiredXxlBonus;
    
    public final boolean complete;
    
    public final String serviceType;
    
    /**
     * Two price values are kept side by side, priceKopecks as a long and price as an int, each
     * filled from its own JSON key; this class never converts one into the other.
     */
    public final long priceKopecks;
    
    public final String formattedOrderDate;
    
    public final String formattedStorageDueToDate;

    public final String bonusTypeName;
    
    public final String formattedId;

    public final String shortFormattedStorageDueToDate;

    public final boolean availablePrintDocument;
    
    public final String shortFormattedStorageUntilDate;

    public final String shortFormattedStorageUntilDateMobile;
    
    public final String formattedStorageUntilDate;
    
    public final String formattedStorageDueToDateForCheck;
    
    public final String invoiceDateStr;
    
    public final int price;
    
    @JsonCreator
    public Bonus(
    		@JsonProperty("id")	                                    long id,
    		@JsonProperty("orderDate")                              String orderDate,
    		@JsonProperty("cartInfo")                               CartInfo cartInfo,
    		@JsonProperty("acquiredXxlBonus")						long acquiredXxlBonus,
    		@JsonProperty("complete")	                            boolean complete,
    		@JsonProperty("serviceType")							String serviceType,
        	@JsonProperty("priceKopecks")							long priceKopecks,
        	@JsonProperty("formattedOrderDate")						String formattedOrderDate,
        	@JsonProperty("formattedStorageDueToDate")				String formattedStorageDueToDate,
        	@JsonProperty("bonusTypeName")							String bonusTypeName,
        	@JsonProperty("formattedId")                            String formattedId,
        	@JsonProperty("shortFormattedStorageDueToDate")         String shortFormattedStorageDueToDate,
        	@JsonProperty("availablePrintDocument") 				boolean availablePrintDocument,
            @JsonProperty("shortFormattedStorageUntilDate")         String shortFormattedStorageUntilDate,
            @JsonProperty("shortFormattedStorageUntilDateMobile")   String shortFormattedStorageUntilDateMobile,
            @JsonProperty("formattedStorageUntilDate")              String formattedStorageUntilDate,
            @JsonProperty("formattedStorageDueToDateForCheck")      String formattedStorageDueToDateForCheck,
            @JsonProperty("invoiceDateStr")							String invoiceDateStr,
            @JsonProperty("price")									int price
    ) {
        // Each argument is copied straight into its field with no validation or null checks, so
        // null strings and a null cartInfo are stored as given.
        this.id =                               id;
        this.orderDate =                        orderDate;
        this.cartInfo = 						cartInfo;
        this.acquiredXxlBonus =					acquiredXxlBonus;
        this.complete = 						complete;
        this.serviceType =						serviceType;
        this.priceKopecks =						priceKopecks;
        this.formattedOrderDate =				formattedOrderDate;
        this.formattedStorageDueToDate =		formattedStorageDueToDate;
        this.bonusTypeName =					bonusTypeName;
        this.formattedId = 	                    formattedId;
        this.shortFormattedStorageDueToDate =   shortFormattedStorageDueToDate;
        this.availablePrintDocument = 			availablePrintDocument;
        this.shortFormattedStorageUntilDate =   shortFormattedStorageUntilDate;
        this.shortFormattedStorageUntilDateMobile = shortFormattedStorageUntilDateMobile;
        this.formattedStorageUntilDate = 		formattedStorageUntilDate;
        this.formattedStorageDueToDateForCheck = formattedStorageDueToDateForCheck;
        this.invoiceDateStr =					invoiceDateStr;
        this.price = price;
    }
}
