/*
 * Plain JSON-mapped record for one product shown on the main page, with public fields filled by
 * Jackson and unknown keys ignored. ItemList.from reads only id, goodName and price. Price is a
 * Double and stays null when the key is absent.
 */
package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MainPageItem {
    public int id;
    public int vendorId;
    public int photoId;
    public String vendorName;
    public String goodName;
    public Double price;
    public String categoryName;
    public String portalName;
    public String imageUrl;
    public int categoryId;
    public int categoryGroupId;
    public String categoryGroupName;
    public String label;
    public String labelStyle;
    public String blockName;
    public boolean action;
    public int reasonId;
    public String comment;
    public String commentAuthor;
    public String commentCity;
    public boolean superPrice;
    public int xxlBonus;
    public int loyaltyPrice;
    public String marketingProductColorType;
    public boolean recommended;
}
