/*
 * Posts the stored email and password to the server and, on success, saves the server's current
 * cookie and captcha code in the "captcha_key" preferences. The inner listener wraps the caller's
 * listener: it first stores the data or handles a WrongCaptchaException, then forwards the
 * response unchanged on every branch. The other steps link an EmailAuth as their next step, so a
 * chain run ends in this login.
 */
package ru.galtavan.mobapp.server.AuthChain;

import android.content.Context;
import android.content.SharedPreferences;

import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerError;

public class EmailAuth extends BaseChain{

    Server server;
    IServerResponseListener listener;
    String email;
    String password;
    Context context;

    public EmailAuth(Context context, Server server, IServerResponseListener listener, String email,String password){
        this.server = server;
        this.listener = listener;
        this.email = email;
        this.password = password;
        this.context = context;
    }

    @Override
    public void execute() {
        // The reply reaches the caller only through DecoratedSaveDataListener, which acts on it
        // first.
        server.postEmaiAuth(email, password, new DecoratedSaveDataListener() );
    }

    private class DecoratedSaveDataListener implements IServerResponseListener{

        @Override
        public void OnResponse(boolean stageReached, Object error) {

            // Success needs both a reached stage and a payload that is not a ServerError, because
            // StdResponseHandler reports a ServerError with stageReached true.
            if (stageReached && !(error instanceof ServerError)) {
                    String cookieString = server.getCookieManager().getCookie();
                    // The cookie is stored with the captcha so that RequestCaptcha and
                    // RequestRemoteTask can reuse the captcha while the cookie still matches;
                    // commit() writes synchronously before the caller is told.
                    SharedPreferences preferences = context.getSharedPreferences("captcha_key", Context.MODE_PRIVATE);
                    preferences.edit().putString("cookie", cookieString).putString("captcha", server.getCaptchaCode()).commit();
            } else {
                if (error instanceof ServerError) {
                    ServerError serverError = (ServerError) error;
                    String exception = serverError.getException();
                    // A wrong captcha starts a fresh RequestCaptcha step; the captcha answered there
                    // runs this login again. The caller's listener is still called right after with
                    // the same error.
                    if (exception.equals("WrongCaptchaException")) {
                        next = new RequestCaptcha(server, context,listener);
                        ((RequestCaptcha) next).emailAuth = EmailAuth.this;
                        next();
                    }
                }
            }

            listener.OnResponse(stageReached,error);
        }
    }


}
