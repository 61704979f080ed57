/*
 * Callback through which ShowCaptcha resumes its chain once OnCaptcha is called.
 */
package ru.galtavan.mobapp.server.AuthChain;

public interface CaptchaListener {
    void OnCaptcha();
}
