/*
 * Maps a discount photo record from JSON: a good id, a photo id and a photo count, with
 * JsonPropertyOrder fixing their order when serialized. Keys not declared here are not rejected.
 * JsonAnySetter stores them in a map, and JsonAnyGetter writes them back out alongside the
 * declared properties.
 */
package ru.galtavan.mobapp.model;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({
    "goodId",
    "discountPhotoId",
    "discountPhotoCount"
})
public class ItemDiscountPhoto {

    @JsonProperty("goodId")
    private int goodId;
    @JsonProperty("discountPhotoId")
    private int discountPhotoId;
    @JsonProperty("discountPhotoCount")
    private int discountPhotoCount;
    // Excluded from normal property handling; filled and read only through the any-setter and
    // any-getter below.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The goodId
     */
    @JsonProperty("goodId")
    public int getGoodId() {
        return goodId;
    }

    /**
     * 
     * @param goodId
     *     The goodId
     */
    @JsonProperty("goodId")
    public void setGoodId(Integer goodId) {
        // The Integer argument is unboxed into an int field, so a null argument throws
        // NullPointerException here; the same holds for the other two setters.
        this.goodId = goodId;
    }

    /**
     * 
     * @return
     *     The discountPhotoId
     */
    @JsonProperty("discountPhotoId")
    public int getDiscountPhotoId() {
        return discountPhotoId;
    }

    /**
     * 
     * @param discountPhotoId
     *     The discountPhotoId
     */
    @JsonProperty("discountPhotoId")
    public void setDiscountPhotoId(Integer discountPhotoId) {
        this.discountPhotoId = discountPhotoId;
    }

    /**
     * 
     * @return
     *     The discountPhotoCount
     */
    @JsonProperty("discountPhotoCount")
    public int getDiscountPhotoCount() {
        return discountPhotoCount;
    }

    /**
     * 
     * @param discountPhotoCount
     *     The discountPhotoCount
     */
    @JsonProperty("discountPhotoCount")
    public void setDiscountPhotoCount(Integer discountPhotoCount) {
        this.discountPhotoCount = discountPhotoCount;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes made by the caller show up in later serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
