/*
 * Carries a notification code and whether to notify by email and by SMS, mapped to JSON through
 * the annotated accessors.
 */
package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class Notify {

    /**
     * Boxed types let each value be null when the key is absent or null in the JSON.
     */
    @JsonProperty("notifyCode")
    private Integer notifyCode;
    @JsonProperty("notifyByEmail")
    private Boolean notifyByEmail;
    @JsonProperty("notifyBySms")
    private Boolean notifyBySms;

    /**
     * 
     * @return
     *     The notifyCode
     */
    @JsonProperty("notifyCode")
    public Integer getNotifyCode() {
        return notifyCode;
    }

    /**
     * 
     * @param notifyCode
     *     The notifyCode
     */
    @JsonProperty("notifyCode")
    public void setNotifyCode(Integer notifyCode) {
        this.notifyCode = notifyCode;
    }

    /**
     * 
     * @return
     *     The notifyByEmail
     */
    @JsonProperty("notifyByEmail")
    public Object getNotifyByEmail() {
        // Returns the Boolean typed as Object, so callers must cast, and the value is null when
        // unset.
        return notifyByEmail;
    }

    /**
     * 
     * @param notifyByEmail
     *     The notifyByEmail
     */
    @JsonProperty("notifyByEmail")
    public void setNotifyByEmail(Boolean notifyByEmail) {
        this.notifyByEmail = notifyByEmail;
    }

    /**
     * 
     * @return
     *     The notifyBySms
     */
    @JsonProperty("notifyBySms")
    public Object getNotifyBySms() {
        // Same Object return as getNotifyByEmail.
        return notifyBySms;
    }

    /**
     * 
     * @param notifyBySms
     *     The notifyBySms
     */
    @JsonProperty("notifyBySms")
    public void setNotifyBySms(Boolean notifyBySms) {
        this.notifyBySms = notifyBySms;
    }

}
