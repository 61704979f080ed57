package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A proof-of-work task before the e-mail login: find a key made of the allowed characters that,
 * appended to base, hashes to the given hash (PowManager does the search).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FindHashTask {

    /**
     * The characters the key may be made of.
     */
    @JsonProperty("allowed")
    private String allowed;
    @JsonProperty("base")
    private String base;
    /**
     * The target hash.
     */
    @JsonProperty("hash")
    private String hash;

    @JsonProperty("allowed")
    public String getAllowed() {
        return allowed;
    }

    @JsonProperty("base")
    public String getBase() {
        return base;
    }

    @JsonProperty("hash")
    public String getHash() {
        return hash;
    }
}
