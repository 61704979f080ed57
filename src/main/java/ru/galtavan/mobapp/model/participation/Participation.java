/*
 * Models one participation record as Jackson reads it from JSON. It combines flags, ids, prices,
 * text dates and a status string with nested LoyaltyOptions, LoyaltyAdditionalServices,
 * Multipliers and Tariff objects. Two fields hold further Participation instances, so one JSON
 * document can carry records nested inside each other, each level bound by the same rules. Unknown
 * keys are ignored, primitive fields fall back to 0 or false when absent, and every field is
 * reached through its paired getter and setter.
 */
package ru.galtavan.mobapp.model.participation;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Participation implements Serializable {

    /**
     * Status names as string constants, each equal to its own identifier. Nothing in this class
     * checks the status field against them, so whatever text the JSON holds is stored.
     */
    public final static String ACTIVATED = "ACTIVATED";
    public static final String LIMIT = "LIMIT";
    public static final String TIMEOUT = "TIMEOUT";
    public static final String APPROVED = "APPROVED";
    public static final String CLOSED = "CLOSED";
    public static final String ON_AGREEMENT = "ON_AGREEMENT";

    @JsonProperty("active")
    private boolean active;
    @JsonProperty("agentId")
    private int agentId;
    @JsonProperty("agree")
    private boolean agree;
    /**
     * Object-typed fields keep the raw JSON value in Jackson's untyped form (map, list, string,
     * number, boolean or null); callers must inspect the runtime type before use.
     */
    @JsonProperty("basisLevel")
    private Object basisLevel;
    @JsonProperty("contractorId")
    private int contractorId;
    @JsonProperty("coordination")
    private boolean coordination;
    @JsonProperty("fromDate")
    private String fromDate;
    @JsonProperty("ivLevelId")
    private String ivLevelId;
    @JsonProperty("jur")
    private boolean jur;
    /**
     * The only double field here; it keeps fractional values that the int price and period fields
     * would not.
     */
    @JsonProperty("limitUsage")
    private double limitUsage;
    @JsonProperty("loyaltyAdditionalServices")
    private LoyaltyAdditionalServices loyaltyAdditionalServices;
    @JsonProperty("loyaltyOptions")
    private LoyaltyOptions loyaltyOptions;
    @JsonProperty("loyaltyProgramId")
    private int loyaltyProgramId;
    @JsonProperty("multipliers")
    private Multipliers multipliers;
    @JsonProperty("name")
    private String name;
    /**
     * Self-typed field: Jackson builds a full nested Participation with the same rules, and the
     * field is null when the key is absent or null. Each nested JSON level becomes a new object.
     * However, code that links an instance back to itself, directly or through this chain, makes
     * Jackson serialization recurse without end.
     */
    @JsonProperty("notActiveNPL")
    private Participation notActiveNPL;
    @JsonProperty("persManager")
    private Object persManager;
    @JsonProperty("preConfId")
    private int preConfId;
    /**
     * Same nesting as notActiveNPL; the two links are independent and may point to different
     * records or both be null.
     */
    @JsonProperty("previousNPL")
    private Participation previousNPL;
    @JsonProperty("productId")
    private Object productId;
    @JsonProperty("programPeriod")
    private int programPeriod;
    @JsonProperty("programTotalPrice")
    private int programTotalPrice;
    @JsonProperty("recommendation")
    private String recommendation;
    /**
     * Integer rather than int, so unlike the other numeric fields it stays null when the key is
     * absent. Unboxing it without a null check throws NullPointerException.
     */
    @JsonProperty("releasedVal")
    private Integer releasedVal;
    /**
     * Free text as received, for example "ACTIVATED" or any other string; the constants above do
     * not restrict it.
     */
    @JsonProperty("status")
    private String status;
    @JsonProperty("tarifPay")
    private Object tarifPay;
    /**
     * Bound through the Tariff class; the field is null when the key is missing.
     */
    @JsonProperty("tariff")
    private Tariff tariff;
    /**
     * tariffDiscount, tariffPrice and programTotalPrice are each stored as sent; no method here
     * derives one from the others.
     */
    @JsonProperty("tariffDiscount")
    private int tariffDiscount;
    @JsonProperty("tariffPrice")
    private int tariffPrice;
    @JsonProperty("toDate")
    private String toDate;
    @JsonProperty("trial")
    private boolean trial;
    @JsonProperty("wishLevel")
    private Object wishLevel;

    @JsonProperty("preConfId")
    public int getPreConfId() {
        return preConfId;
    }

    @JsonProperty("preConfId")
    public void setPreConfId(int preConfId) {
        this.preConfId = preConfId;
    }

    @JsonProperty("agentId")
    public int getAgentId() {
        return agentId;
    }

    @JsonProperty("agentId")
    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    @JsonProperty("contractorId")
    public int getContractorId() {
        return contractorId;
    }

    @JsonProperty("contractorId")
    public void setContractorId(int contractorId) {
        this.contractorId = contractorId;
    }

    @JsonProperty("productId")
    public Object getProductId() {
        return productId;
    }

    @JsonProperty("productId")
    public void setProductId(Object productId) {
        this.productId = productId;
    }

    @JsonProperty("loyaltyProgramId")
    public int getLoyaltyProgramId() {
        return loyaltyProgramId;
    }

    @JsonProperty("loyaltyProgramId")
    public void setLoyaltyProgramId(int loyaltyProgramId) {
        this.loyaltyProgramId = loyaltyProgramId;
    }

    /**
     * Returns the nested object itself, or null when the key was absent; changes made through it
     * alter this Participation.
     */
    @JsonProperty("loyaltyOptions")
    public LoyaltyOptions getLoyaltyOptions() {
        return loyaltyOptions;
    }

    @JsonProperty("loyaltyOptions")
    public void setLoyaltyOptions(LoyaltyOptions loyaltyOptions) {
        this.loyaltyOptions = loyaltyOptions;
    }

    @JsonProperty("loyaltyAdditionalServices")
    public LoyaltyAdditionalServices getLoyaltyAdditionalServices() {
        return loyaltyAdditionalServices;
    }

    @JsonProperty("loyaltyAdditionalServices")
    public void setLoyaltyAdditionalServices(LoyaltyAdditionalServices loyaltyAdditionalServices) {
        this.loyaltyAdditionalServices = loyaltyAdditionalServices;
    }

    @JsonProperty("coordination")
    public boolean getCoordination() {
        return coordination;
    }

    @JsonProperty("coordination")
    public void setCoordination(boolean coordination) {
        this.coordination = coordination;
    }

    @JsonProperty("programPeriod")
    public int getProgramPeriod() {
        return programPeriod;
    }

    @JsonProperty("programPeriod")
    public void setProgramPeriod(int programPeriod) {
        this.programPeriod = programPeriod;
    }

    @JsonProperty("programTotalPrice")
    public int getProgramTotalPrice() {
        return programTotalPrice;
    }

    @JsonProperty("programTotalPrice")
    public void setProgramTotalPrice(int programTotalPrice) {
        this.programTotalPrice = programTotalPrice;
    }

    @JsonProperty("fromDate")
    public String getFromDate() {
        return fromDate;
    }

    @JsonProperty("fromDate")
    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    @JsonProperty("toDate")
    public String getToDate() {
        return toDate;
    }

    @JsonProperty("toDate")
    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    @JsonProperty("basisLevel")
    public Object getBasisLevel() {
        return basisLevel;
    }

    @JsonProperty("basisLevel")
    public void setBasisLevel(Object basisLevel) {
        this.basisLevel = basisLevel;
    }

    @JsonProperty("wishLevel")
    public Object getWishLevel() {
        return wishLevel;
    }

    @JsonProperty("wishLevel")
    public void setWishLevel(Object wishLevel) {
        this.wishLevel = wishLevel;
    }

    @JsonProperty("tarifPay")
    public Object getTarifPay() {
        return tarifPay;
    }

    @JsonProperty("tarifPay")
    public void setTarifPay(Object tarifPay) {
        this.tarifPay = tarifPay;
    }

    @JsonProperty("persManager")
    public Object getPersManager() {
        return persManager;
    }

    @JsonProperty("persManager")
    public void setPersManager(Object persManager) {
        this.persManager = persManager;
    }

    @JsonProperty("active")
    public boolean getActive() {
        return active;
    }

    @JsonProperty("active")
    public void setActive(boolean active) {
        this.active = active;
    }

    @JsonProperty("agree")
    public boolean getAgree() {
        return agree;
    }

    @JsonProperty("agree")
    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    @JsonProperty("releasedVal")
    public Integer getReleasedVal() {
        return releasedVal;
    }

    @JsonProperty("releasedVal")
    public void setReleasedVal(Integer releasedVal) {
        this.releasedVal = releasedVal;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    /**
     * Accepts any string, including null, without comparing it to the status constants.
     */
    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("multipliers")
    public Multipliers getMultipliers() {
        return multipliers;
    }

    @JsonProperty("multipliers")
    public void setMultipliers(Multipliers multipliers) {
        this.multipliers = multipliers;
    }

    @JsonProperty("ivLevelId")
    public String getIvLevelId() {
        return ivLevelId;
    }

    @JsonProperty("ivLevelId")
    public void setIvLevelId(String ivLevelId) {
        this.ivLevelId = ivLevelId;
    }

    @JsonProperty("tariffDiscount")
    public int getTariffDiscount() {
        return tariffDiscount;
    }

    @JsonProperty("tariffDiscount")
    public void setTariffDiscount(int tariffDiscount) {
        this.tariffDiscount = tariffDiscount;
    }

    @JsonProperty("tariffPrice")
    public int getTariffPrice() {
        return tariffPrice;
    }

    @JsonProperty("tariffPrice")
    public void setTariffPrice(int tariffPrice) {
        this.tariffPrice = tariffPrice;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the nested record or null; walking the whole chain means calling this again on each
     * returned object until null is reached.
     */
    @JsonProperty("notActiveNPL")
    public Participation getNotActiveNPL() {
        return notActiveNPL;
    }

    @JsonProperty("notActiveNPL")
    public void setNotActiveNPL(Participation notActiveNPL) {
        this.notActiveNPL = notActiveNPL;
    }

    @JsonProperty("previousNPL")
    public Participation getPreviousNPL() {
        return previousNPL;
    }

    @JsonProperty("previousNPL")
    public void setPreviousNPL(Participation previousNPL) {
        this.previousNPL = previousNPL;
    }

    @JsonProperty("tariff")
    public Tariff getTariff() {
        return tariff;
    }

    @JsonProperty("tariff")
    public void setTariff(Tariff tariff) {
        this.tariff = tariff;
    }

    @JsonProperty("recommendation")
    public String getRecommendation() {
        return recommendation;
    }

    @JsonProperty("recommendation")
    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    @JsonProperty("jur")
    public boolean getJur() {
        return jur;
    }

    @JsonProperty("jur")
    public void setJur(boolean jur) {
        this.jur = jur;
    }

    @JsonProperty("trial")
    public boolean getTrial() {
        return trial;
    }

    @JsonProperty("trial")
    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    /**
     * Returns 0.0 both when limitUsage was absent and when it was sent as zero.
     */
    @JsonProperty("limitUsage")
    public double getLimitUsage() {
        return limitUsage;
    }

    @JsonProperty("limitUsage")
    public void setLimitUsage(double limitUsage) {
        this.limitUsage = limitUsage;
    }
}
