package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply to a sent claim or claim message: {"data":"<claim id>"}, the id of the claim the message
 * was filed under. The screens only need the reply to arrive; a reply must carry this key, since a
 * body of only "exception"/"message" keys (or an empty one) is read as a server error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackSend {

    @JsonProperty("data")
    private String data;
}
