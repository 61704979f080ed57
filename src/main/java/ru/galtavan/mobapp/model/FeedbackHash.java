package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A one-time hash for the next message of a claim thread, e.g. {"data":"9f2c..."}; nextFeedback
 * sends it back with the message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackHash {

    @JsonProperty("data")
    private String data;

    @JsonProperty("data")
    public String getData() {
        return data;
    }
}
