/*
 * Holds one discount's reason, percent and amount, mapped from the JSON keys discountReason,
 * savingPercent and saving, with unknown keys ignored. The JSON names come from the field
 * annotations, not the accessor names, so getReason still reads discountReason.
 */
package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscountInfo {
    public String getReason() {
        return mDiscountReason;
    }

    public void setReason(String discountReason) {
        mDiscountReason = discountReason;
    }

    public int getSavingPercent() {
        return mSavingPercent;
    }

    public void setSavingPercent(int savingPercent) {
        mSavingPercent = savingPercent;
    }

    public int getSaving() {
        return mSaving;
    }

    public void setSaving(int saving) {
        mSaving = saving;
    }

    @JsonProperty("discountReason")
    private String mDiscountReason;

    @JsonProperty("savingPercent")
    private int mSavingPercent;

    @JsonProperty("saving")
    private int mSaving;
}
