package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An address suggestion: a street of a city, or a house of a street (the house list uses the same
 * shape). zipCode is null when the suggestion has no postal code. Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Street {

    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("zipCode")
    private String zipCode;

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("zipCode")
    public String getZipCode() {
        return zipCode;
    }

    /**
     * The text a picked suggestion puts into its field: the autocomplete adapters' filters leave
     * the conversion to toString.
     */
    @Override
    public String toString() {
        return name;
    }
}
