/*
 * Holds the boolean that Jackson reads from the JSON key result, exposed through isResult.
 */
package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class ProlongResponse {
    
    @JsonProperty("result") boolean mResult;
    
    public boolean isResult() {
        return mResult;
    }
}
