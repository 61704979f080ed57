/*
 * Callbacks for showing a captcha-cancel dialog or a server error.
 */
package ru.galtavan.mobapp.activity;

public interface PartnerAuthListener {
    public void showCaptchaCancelDialog();
    public void showServerError();
}
