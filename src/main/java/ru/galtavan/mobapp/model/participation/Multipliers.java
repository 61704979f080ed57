/*
 * Holds three float factors keyed in JSON by the upper-case names GREEN, ORANGE and PURPLE. The
 * explicit @JsonProperty names bind those keys to the lower-case fields and to the getGREEN-style
 * accessors, where Jackson's default bean naming would otherwise derive a lower-case key from the
 * accessor names. A missing key leaves 0.0f.
 */
package ru.galtavan.mobapp.model.participation;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Multipliers implements Serializable {

    @JsonProperty("GREEN")
    private float green;
    @JsonProperty("ORANGE")
    private float orange;
    @JsonProperty("PURPLE")
    private float purple;

    @JsonProperty("GREEN")
    public float getGREEN() {
        return green;
    }

    @JsonProperty("GREEN")
    public void setGREEN(float green) {
        this.green = green;
    }

    @JsonProperty("ORANGE")
    public float getORANGE() {
        return orange;
    }

    @JsonProperty("ORANGE")
    public void setORANGE(float orange) {
        this.orange = orange;
    }

    @JsonProperty("PURPLE")
    public float getPURPLE() {
        return purple;
    }

    @JsonProperty("PURPLE")
    public void setPURPLE(float purple) {
        this.purple = purple;
    }
}
