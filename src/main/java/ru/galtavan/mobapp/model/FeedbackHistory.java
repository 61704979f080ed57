/*
 * Wraps the list of Feedback records under the JSON key data. The list starts empty, but setData
 * stores whatever is passed, including null when the key holds null.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackHistory {

    @JsonProperty("data")
    private List<Feedback> data = new ArrayList<Feedback>();

    @JsonProperty("data")
    public List<Feedback> getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(List<Feedback> data) {
        this.data = data;
    }

}
