/*
 * Drives the email and phone change flows of the security screen, sending requests through Server
 * and turning each text result into a SecurityView call. To change the email,
 * onEmailChangeVerification stores the new address and requests a code, then confirmEmailChange
 * sends the code with that address. Changing the phone takes three steps:
 * onPhoneChangeVerification stores the new number and requests a code, confirmPhoneChange sends
 * that code with the number, and confirmNewPhone sends a second code and records the number on
 * success. The stored newEmail and newPhone are shared state, so each confirm call must follow its
 * verification call.
 */
package ru.galtavan.mobapp.fragment.profile;

import android.content.Context;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.base.BasePresenter;
import ru.galtavan.mobapp.base.PresenterResponseHandler;
import ru.galtavan.mobapp.model.StringResult;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

public class SecurityPresenter extends BasePresenter<SecurityView> {
    /**
     * Shared by both resend methods, so one resend in flight blocks the other. It is cleared when
     * the request succeeds or fails.
     */
    boolean mResending = false;

    /**
     * Set by the verification methods and read by the later confirm steps and their callbacks.
     */
    String newEmail;
    String newPhone;
    final Context mContext;

    public SecurityPresenter(GlobalState globals, Server server, SecurityView view, Context context) {
        super(globals, server, view);
        this.mContext = context;
    }

    public void onEmailChangeClick() {
        getView().showChangeEmailDialog();
    }

    public void onEmailChangeVerification(String newEmail) {
        this.newEmail = newEmail;
        // The progress dialog is shown before each request; the handlers replace it with the next
        // dialog or message.
        getView().showProgressDialog();
        getServer().getEmailChangeCode(new PresenterResponseHandler(this, StringResult.class) {
            @Override
            protected void onSuccess(Object data) {
                StringResult sResult = (StringResult) data;

                // An unknown result is passed to showError as the raw result string.
                if (sResult.getResult().equals("success")) {
                    getView().showEnterChangeEmailDialog(false);
                } else if (sResult.getResult().equals("blocked")) {
                    getView().showBlockedCode();
                } else if (sResult.getResult().equals("no_phone")) {
                    getView().showNoPhone();
                } else {
                    getView().showError(sResult.getResult());
                }
            }
        });
    }

    public void confirmEmailChange(String code) {
        // A null or empty code is ignored, and no request is sent.
        if (code == null || code.isEmpty()) {
            return;
        }

        getView().showProgressDialog();
        // The code is sent as typed, leading zeros included.
        getServer().confirmChangeEmail(code, newEmail,
                getGlobals().getUser(), getGlobals().getSelectedCity().getId(),
                new PresenterResponseHandler(this, StringResult.class) {

                    // On failure the code entry dialog is shown again so the user can retry.
                    @Override
                    protected void onErrorOrWrongData(boolean isError, Object data) {
                        super.onErrorOrWrongData(isError, data);
                        getView().showEnterChangeEmailDialog(false);
                    }

                    @Override
                    protected void onSuccess(Object data) {

                        StringResult sResult = (StringResult) data;

                        String responseString = sResult.getResult();
                        if (responseString.equals("success")) {
                            // Keeps the stored password and swaps in the new email as login, so
                            // the saved credentials match the changed account; the in-memory user
                            // and the view are updated after.
                            UserCredentials credentials = SharedPreferencesUtils.getUserCredentials(mContext);
                            UserCredentials newUcredentials =
                                    new UserCredentials(newEmail, credentials.getPassword());
                            SharedPreferencesUtils.setUserCredentials(mContext, newUcredentials);

                            getGlobals().getUser().setLogin(newEmail);
                            getView().updateEmail(newEmail);
                        } else if (responseString.equals("invalid_sms_code")) {
                            getView().invalidSmsCode();
                        } else {
                            getView().showError(responseString);
                        }
                    }
                });
    }

    public void onPhoneChangeClick() {
        getView().showChangePhoneDialog();
    }

    public void onPhoneChangeVerification(String newPhone) {
        // Empty input is ignored, and newPhone keeps its previous value.
        if (newPhone == null || newPhone.isEmpty()) {
            return;
        }

        this.newPhone = newPhone;
        getView().showProgressDialog();
        getServer().getPhoneChangeCode(new PresenterResponseHandler(this, StringResult.class) {

            @Override
            protected void onErrorOrWrongData(boolean isError, Object data) {
                super.onErrorOrWrongData(isError, data);
                getView().cancelDialog();
            }

            @Override
            protected void onSuccess(Object data) {
                StringResult sResult = (StringResult) data;

                String responseString = sResult.getResult();

                if (responseString.equals("success")) {
                    getView().showEnterChangePhoneDialog();
                    return;
                } else if (responseString.equals("blocked")) {
                    // A "blocked" result here leads to the email-blocked dialog, while the resend
                    // path calls showBlockedCode instead.
                    getView().showEmailBlockedDialog();
                } else {
                    getView().cancelDialog();
                }
            }
        });
    }

    public void confirmPhoneChange(String code) {
        if (code == null || code.isEmpty()) {
            return;
        }
        getView().showProgressDialog();

        // Sends the code together with the number stored by onPhoneChangeVerification.
        getServer().getNewPhoneCode(code, newPhone,
                new PresenterResponseHandler(this, StringResult.class) {

                    @Override
                    protected void onErrorOrWrongData(boolean isError, Object data) {
                        super.onErrorOrWrongData(isError, data);
                        getView().cancelDialog();
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        StringResult sResult = (StringResult) data;
                        String responseString = sResult.getResult();

                        if (responseString.equals("success")) {
                            getView().showConfirmNewPhoneDialog();
                        } else if (responseString.equals("error")) {
                            getView().retryEntryPhoneChangeCode();
                        } else {
                            getView().cancelDialog();
                        }
                    }
                });
    }

    /**
     * Last phone step: the number saved earlier is written to the global user only when the server
     * answers "success".
     */
    public void confirmNewPhone(String code) {
        getView().showProgressDialog();
        getServer().postNewPhoneConfirm(code.toString(), new PresenterResponseHandler(this,
                StringResult.class) {

            @Override
            protected void onSuccess(Object data) {
                StringResult sResult = (StringResult) data;

                String responseString = sResult.getResult();

                if (responseString.equals("success")) {
                    getGlobals().getUser().setPhone(newPhone);

                    getView().showPhoneChanged(newPhone);
                } else if (responseString.equals("error")) {
                    getView().retryConfirmNewPhone();
                } else {
                    getView().cancelDialog();
                }
            }
        });

    }

    public void resendChangePhoneCode() {
        if (mResending) {
            return;
        }

        getView().showProgressDialog();
        mResending = true;

        getServer().getPhoneChangeCode(new PresenterResponseHandler(this, StringResult.class) {

            @Override
            protected void onErrorOrWrongData(boolean isError, Object data) {
                // The flag is cleared first, so the next resend can start even when this request
                // failed.
                mResending = false;
                super.onErrorOrWrongData(isError, data);
            }

            @Override
            protected void onSuccess(Object data) {
                StringResult sResult = (StringResult) data;
                mResending = false;
                // Results other than "success" and "blocked" clear the flag but leave the view as
                // it is.
                if (sResult.getResult().equals("success")) {
                    getView().showEnterChangePhoneDialog();
                } else if (sResult.getResult().equals("blocked")) {
                    getView().showBlockedCode();
                }
            }
        });
    }


    public void resendEmailChangeCode() {
        if (mResending) {
            return;
        }

        getView().showProgressDialog();
        mResending = true;

        getServer().getEmailChangeCode(new PresenterResponseHandler(this, StringResult.class) {

            @Override
            protected void onErrorOrWrongData(boolean isError, Object data) {
                mResending = false;
                super.onErrorOrWrongData(isError, data);
            }

            @Override
            protected void onSuccess(Object data) {
                StringResult sResult = (StringResult) data;
                mResending = false;
                if (sResult.getResult().equals("success")) {
                    getView().showEnterChangeEmailDialog(false);
                } else if (sResult.getResult().equals("blocked")) {
                    getView().showBlockedCode();
                }
            }
        });
    }
}
