/*
 * Carries two loosely typed JSON values. Both are declared Object, so Jackson stores whatever the
 * JSON holds: a map for an object, a list for an array, or a string, number, boolean or null.
 * Callers must check the runtime type before casting, and unknown keys are ignored.
 */
package ru.galtavan.mobapp.model.participation;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoyaltyAdditionalServices implements Serializable {

    @JsonProperty("orderPreAssembly")
    private Object orderPreAssembly;
    @JsonProperty("receiptTimeId")
    private Object receiptTimeId;

    @JsonProperty("orderPreAssembly")
    public Object getOrderPreAssembly() {
        return orderPreAssembly;
    }

    @JsonProperty("orderPreAssembly")
    public void setOrderPreAssembly(Object orderPreAssembly) {
        this.orderPreAssembly = orderPreAssembly;
    }

    @JsonProperty("receiptTimeId")
    public Object getReceiptTimeId() {
        return receiptTimeId;
    }

    @JsonProperty("receiptTimeId")
    public void setReceiptTimeId(Object receiptTimeId) {
        this.receiptTimeId = receiptTimeId;
    }
}
