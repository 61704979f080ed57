/*
 * Groups loyalty option values as a flat JSON object that Jackson binds field by field. Four
 * option kinds (payment method, reservation period, bonus, subscription) appear as an ...Id field
 * paired by name with a ...DiscountValue field, and two carry titles. Int fields become 0 when
 * their key is absent, so 0 cannot be told apart from a missing value; the Object fields keep
 * whatever JSON shape arrives. Unknown keys are skipped, and the class is Serializable so it can
 * travel inside a serialized Participation.
 */
package ru.galtavan.mobapp.model.participation;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoyaltyOptions implements Serializable {

    /**
     * Declared Object, so Jackson fills it with whatever type the JSON value has; a caller's cast
     * must match that runtime type or fail with ClassCastException.
     */
    @JsonProperty("approveId")
    private Object approveId;
    /**
     * Primitive int: an absent key leaves 0 and the getter can never return null, so "no discount"
     * and "not sent" look the same to callers.
     */
    @JsonProperty("bonusDiscountValue")
    private int bonusDiscountValue;
    @JsonProperty("bonusId")
    private int bonusId;
    @JsonProperty("bonusTitle")
    private String bonusTitle;
    /**
     * moneyBackId has no same-named discount partner; the moneyDiscountValue field below is stored
     * independently and nothing here ties the two together.
     */
    @JsonProperty("moneyBackId")
    private int moneyBackId;
    @JsonProperty("moneyDiscountValue")
    private int moneyDiscountValue;
    @JsonProperty("paymentMethodDiscountValue")
    private int paymentMethodDiscountValue;
    @JsonProperty("paymentMethodId")
    private int paymentMethodId;
    @JsonProperty("paymentMethodTitle")
    private String paymentMethodTitle;
    @JsonProperty("reservationPeriodDiscountValue")
    private int reservationPeriodDiscountValue;
    @JsonProperty("reservationPeriodId")
    private int reservationPeriodId;
    /**
     * subscription is an untyped Object while subscriptionId is an int; they are set separately
     * and nothing here keeps them consistent.
     */
    @JsonProperty("subscription")
    private Object subscription;
    @JsonProperty("subscriptionDiscountValue")
    private int subscriptionDiscountValue;
    @JsonProperty("subscriptionId")
    private int subscriptionId;

    @JsonProperty("paymentMethodId")
    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    @JsonProperty("paymentMethodId")
    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    @JsonProperty("paymentMethodTitle")
    public String getPaymentMethodTitle() {
        return paymentMethodTitle;
    }

    @JsonProperty("paymentMethodTitle")
    public void setPaymentMethodTitle(String paymentMethodTitle) {
        this.paymentMethodTitle = paymentMethodTitle;
    }

    @JsonProperty("moneyBackId")
    public int getMoneyBackId() {
        return moneyBackId;
    }

    @JsonProperty("moneyBackId")
    public void setMoneyBackId(int moneyBackId) {
        this.moneyBackId = moneyBackId;
    }

    @JsonProperty("reservationPeriodId")
    public int getReservationPeriodId() {
        return reservationPeriodId;
    }

    @JsonProperty("reservationPeriodId")
    public void setReservationPeriodId(int reservationPeriodId) {
        this.reservationPeriodId = reservationPeriodId;
    }

    @JsonProperty("bonusId")
    public int getBonusId() {
        return bonusId;
    }

    @JsonProperty("bonusId")
    public void setBonusId(int bonusId) {
        this.bonusId = bonusId;
    }

    @JsonProperty("subscriptionId")
    public int getSubscriptionId() {
        return subscriptionId;
    }

    @JsonProperty("subscriptionId")
    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /**
     * Returns the stored reference unchanged, so a map or list that Jackson put here can be
     * modified by whoever holds it.
     */
    @JsonProperty("approveId")
    public Object getApproveId() {
        return approveId;
    }

    @JsonProperty("approveId")
    public void setApproveId(Object approveId) {
        this.approveId = approveId;
    }

    @JsonProperty("paymentMethodDiscountValue")
    public int getPaymentMethodDiscountValue() {
        return paymentMethodDiscountValue;
    }

    @JsonProperty("paymentMethodDiscountValue")
    public void setPaymentMethodDiscountValue(int paymentMethodDiscountValue) {
        this.paymentMethodDiscountValue = paymentMethodDiscountValue;
    }

    @JsonProperty("moneyDiscountValue")
    public int getMoneyDiscountValue() {
        return moneyDiscountValue;
    }

    @JsonProperty("moneyDiscountValue")
    public void setMoneyDiscountValue(int moneyDiscountValue) {
        this.moneyDiscountValue = moneyDiscountValue;
    }

    @JsonProperty("reservationPeriodDiscountValue")
    public int getReservationPeriodDiscountValue() {
        return reservationPeriodDiscountValue;
    }

    @JsonProperty("reservationPeriodDiscountValue")
    public void setReservationPeriodDiscountValue(int reservationPeriodDiscountValue) {
        this.reservationPeriodDiscountValue = reservationPeriodDiscountValue;
    }

    @JsonProperty("bonusDiscountValue")
    public int getBonusDiscountValue() {
        return bonusDiscountValue;
    }

    @JsonProperty("bonusDiscountValue")
    public void setBonusDiscountValue(int bonusDiscountValue) {
        this.bonusDiscountValue = bonusDiscountValue;
    }

    @JsonProperty("subscriptionDiscountValue")
    public int getSubscriptionDiscountValue() {
        return subscriptionDiscountValue;
    }

    @JsonProperty("subscriptionDiscountValue")
    public void setSubscriptionDiscountValue(int subscriptionDiscountValue) {
        this.subscriptionDiscountValue = subscriptionDiscountValue;
    }

    /**
     * Titles are plain strings that stay null when the key is absent; no fallback text is
     * supplied.
     */
    @JsonProperty("bonusTitle")
    public String getBonusTitle() {
        return bonusTitle;
    }

    @JsonProperty("bonusTitle")
    public void setBonusTitle(String bonusTitle) {
        this.bonusTitle = bonusTitle;
    }

    @JsonProperty("subscription")
    public Object getSubscription() {
        return subscription;
    }

    @JsonProperty("subscription")
    public void setSubscription(Object subscription) {
        this.subscription = subscription;
    }
}
