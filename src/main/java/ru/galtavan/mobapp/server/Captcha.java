/*
 * Holds one Base64 captcha string, bound by Jackson to the JSON property captchaBase64 on the
 * field, the getter and the setter alike.
 */
package ru.galtavan.mobapp.server;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({
    "captchaBase64"
})
public class Captcha {

    @JsonProperty("captchaBase64")
    private String captchaBase64;

    @JsonProperty("captchaBase64")
    public String getCaptchaBase64() {
        return captchaBase64;
    }

    @JsonProperty("captchaBase64")
    public void setCaptchaBase64(String captchaBase64) {
        this.captchaBase64 = captchaBase64;
    }

}
