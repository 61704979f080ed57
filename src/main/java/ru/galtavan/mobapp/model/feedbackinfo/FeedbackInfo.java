package ru.galtavan.mobapp.model.feedbackinfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply with one claim and its thread: {"data":{...claim...}}, the claim shaped as Data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackInfo {

    @JsonProperty("data")
    private Data data;

    @JsonProperty("data")
    public Data getData() {
        return data;
    }
}
