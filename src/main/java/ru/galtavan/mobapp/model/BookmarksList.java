package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One list (group) of bookmarks: its id, name and the ids of its goods. List 0 is the root list.
 * Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookmarksList {

    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;
    /**
     * Starts empty, so a list sent without "goodsIds" has no goods rather than null.
     */
    @JsonProperty("goodsIds")
    private List<Integer> goodsIds = new ArrayList<>();

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("goodsIds")
    public List<Integer> getGoodsIds() {
        return goodsIds;
    }

    @JsonProperty("goodsIds")
    public void setGoodsIds(List<Integer> goodsIds) {
        this.goodsIds = goodsIds;
    }
}
