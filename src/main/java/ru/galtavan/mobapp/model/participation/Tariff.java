/*
 * Holds one tariff's pricing and limit values as a plain bean that Jackson 1.x fills from JSON and
 * writes back under the same property names. Every field has a getter and a setter, and each
 * carries the same @JsonProperty name as its field, so the JSON keys stay fixed even if a Java
 * name changes. Values missing from the input keep Java defaults: 0 for numbers, false for flags
 * and null for name. Serializable lets instances also go through Java serialization.
 */
package ru.galtavan.mobapp.model.participation;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of failing the parse, so a response carrying extra fields
 * still maps onto this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tariff implements Serializable {

    /**
     * cartPrice and maxVolume are whole numbers, and this class enforces no unit or range on them.
     */
    @JsonProperty("cartPrice")
    private int cartPrice;

    @JsonProperty("maxVolume")
    private int maxVolume;

    /**
     * Declared double, unlike the other three discount fields, which are int, so this one alone
     * keeps a fractional value such as 2.5.
     */
    @JsonProperty("greenDiscount")
    private double greenDiscount;

    @JsonProperty("yellowDiscount")
    private int yellowDiscount;

    @JsonProperty("redDiscount")
    private int redDiscount;

    @JsonProperty("maxDiscount")
    private int maxDiscount;

    /**
     * Stays null when the JSON has no name key.
     */
    @JsonProperty("name")
    private String name;

    @JsonProperty("level")
    private int level;

    /**
     * level, productId and period are plain ints with no range check here, and a missing key
     * leaves 0.
     */
    @JsonProperty("productId")
    private int productId;

    @JsonProperty("period")
    private int period;

    @JsonProperty("notEmpty")
    private boolean notEmpty;

    @JsonProperty("trial")
    private boolean trial;

    /**
     * @return The period
     */
    @JsonProperty("period")
    public int getPeriod() {
        return period;
    }

    /**
     * @param period The period
     */
    @JsonProperty("period")
    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * @return The cartPrice
     */
    @JsonProperty("cartPrice")
    public int getCartPrice() {
        return cartPrice;
    }

    /**
     * @param cartPrice The cartPrice
     */
    @JsonProperty("cartPrice")
    public void setCartPrice(int cartPrice) {
        this.cartPrice = cartPrice;
    }

    /**
     * @return The maxVolume
     */
    @JsonProperty("maxVolume")
    public int getMaxVolume() {
        return maxVolume;
    }

    /**
     * @param maxVolume The maxVolume
     */
    @JsonProperty("maxVolume")
    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    /**
     * @return The greenDiscount
     */
    @JsonProperty("greenDiscount")
    public double getGreenDiscount() {
        return greenDiscount;
    }

    /**
     * @param greenDiscount The greenDiscount
     */
    @JsonProperty("greenDiscount")
    public void setGreenDiscount(double greenDiscount) {
        this.greenDiscount = greenDiscount;
    }

    /**
     * @return The yellowDiscount
     */
    @JsonProperty("yellowDiscount")
    public int getYellowDiscount() {
        return yellowDiscount;
    }

    /**
     * @param yellowDiscount The yellowDiscount
     */
    @JsonProperty("yellowDiscount")
    public void setYellowDiscount(int yellowDiscount) {
        this.yellowDiscount = yellowDiscount;
    }

    /**
     * @return The redDiscount
     */
    @JsonProperty("redDiscount")
    public int getRedDiscount() {
        return redDiscount;
    }

    /**
     * @param redDiscount The redDiscount
     */
    @JsonProperty("redDiscount")
    public void setRedDiscount(int redDiscount) {
        this.redDiscount = redDiscount;
    }

    /**
     * @return The maxDiscount
     */
    @JsonProperty("maxDiscount")
    public int getMaxDiscount() {
        return maxDiscount;
    }

    /**
     * @param maxDiscount The maxDiscount
     */
    @JsonProperty("maxDiscount")
    public void setMaxDiscount(int maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    /**
     * @return The level
     */
    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    /**
     * @param level The level
     */
    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @return The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The productId
     */
    @JsonProperty("productId")
    public int getProductId() {
        return productId;
    }

    /**
     * @param productId The productId
     */
    @JsonProperty("productId")
    public void setProductId(int productId) {
        this.productId = productId;
    }


    /**
     * @return The notEmpty
     */
    @JsonProperty("notEmpty")
    public boolean getNotEmpty() {
        // Named getNotEmpty rather than isNotEmpty; the explicit @JsonProperty on it is what ties
        // this accessor to the notEmpty key.
        return notEmpty;
    }

    /**
     * @param notEmpty The notEmpty
     */
    @JsonProperty("notEmpty")
    public void setNotEmpty(boolean notEmpty) {
        this.notEmpty = notEmpty;
    }

    /**
     * @return The trial
     */
    @JsonProperty("trial")
    public boolean getTrial() {
        // Like getNotEmpty, it is bound to the trial key by its annotation rather than by bean
        // naming.
        return trial;
    }

    /**
     * @param trial The trial
     */
    @JsonProperty("trial")
    public void setTrial(boolean trial) {
        this.trial = trial;
    }

}
