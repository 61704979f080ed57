package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A reply holding one text result, e.g. {"result":"success"}; the String twin of IntegerResponse.
 * Values the screens compare with: success, blocked, no_phone, invalid_sms_code, error, ok.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StringResult {

    @JsonProperty("result")
    private String result;

    @JsonProperty("result")
    public String getResult() {
        return result;
    }
}
