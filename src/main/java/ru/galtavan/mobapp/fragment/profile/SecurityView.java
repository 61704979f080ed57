/*
 * Callbacks that SecurityPresenter uses to show dialogs, progress, errors and updated contact
 * details on the security screen; each method matches one outcome of the email or phone change
 * requests.
 */
package ru.galtavan.mobapp.fragment.profile;

public interface SecurityView {
    void showChangeEmailDialog();
    void invalidSmsCode();
    void updateEmail(String email);
    void cancelDialog();
    void showError(String responseString);
    void showBlockedCode();
    void showNoPhone();
    void showEnterChangeEmailDialog(boolean isResend);
    void showChangePhoneDialog();
    void showProgressDialog();
    void showEnterChangePhoneDialog();
    void showConfirmNewPhoneDialog();
    void retryEntryPhoneChangeCode();
    void showEmailBlockedDialog();
    void retryConfirmNewPhone();
    void showPhoneChanged(String newPhone);
}
