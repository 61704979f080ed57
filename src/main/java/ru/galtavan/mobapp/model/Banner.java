package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One home-screen banner: its picture and the in-app link it opens (parsed by ULinkEntity).
 * Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {

    @JsonProperty("id")
    private int id;
    @JsonProperty("url")
    private String url;
    /**
     * As sent; BannersMapper normalises it (scheme, encoded file name) after parsing.
     */
    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("imageUrl")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("imageUrl")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
