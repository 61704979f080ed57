/*
 * Decides how a captcha is obtained before login. If the saved cookie matches the server's current
 * cookie and user credentials are stored, it reuses the saved captcha and routes to UpdateUser.
 * Otherwise it fetches a Captcha on an io thread. Back on the main thread, it either links a
 * ShowCaptcha that displays the image and later resumes into the EmailAuth, or continues with
 * whatever next link is already set.
 */
package ru.galtavan.mobapp.server.AuthChain;

import android.content.Context;
import android.content.SharedPreferences;

import ru.galtavan.mobapp.server.Captcha;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Deprecated
public class RequestCaptcha extends BaseChain {

    Server server;
    Context context;
    EmailAuth emailAuth;
    private IServerResponseListener listener;

    public RequestCaptcha(Server server, Context context, IServerResponseListener listener ){
        this.server = server;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void setNext(BaseChain next) {
        super.setNext(next);
        // Keeping an EmailAuth successor lets a later ShowCaptcha resume into the login even after
        // next is replaced.
        if(next instanceof EmailAuth){
            emailAuth = (EmailAuth) next;
        }
    }

    @Override
    public void execute() {

        SharedPreferences preferences = context.getSharedPreferences(ShowCaptcha.CAPTCHA_PREF_KEY, Context.MODE_PRIVATE);
        // Reuse needs both a matching stored cookie and non-empty stored credentials.
        if (preferences.getString("cookie", "").equals(server.getCookieManager().getCookie())
                && !SharedPreferencesUtils.getUserCredentials(context).isEmpty()) {
            String captchaSaved = preferences.getString("captcha", "");
            server.setCaptcha(captchaSaved);
            // UpdateUser gets this step as previous, so a rejected saved session clears the
            // preferences and reruns this execute().
            setNext(new UpdateUser(this,context, server, listener));
            next();
            return;
        }


        Observable<Captcha> observable = Observable.create(new Observable.OnSubscribe<Captcha>(){
            @Override
            public void call(Subscriber<? super Captcha> subscriber) {
                Captcha captcha = server.requestCaptcha();
                if (captcha == null){
                    // A null captcha is turned into an error so that onError clears the server
                    // captcha.
                    subscriber.onError(new Throwable());
                    return;
                }
                subscriber.onNext(captcha);
                subscriber.onCompleted();
            }
        });

        Subscriber<Captcha> subscriber = new Subscriber<Captcha>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                server.setCaptcha(null);
                next();
            }

            @Override
            public void onNext(Captcha captcha) {
                // Without image data no ShowCaptcha is linked, and next() runs the successor that
                // was already set, if any.
                if (captcha != null && captcha.getCaptchaBase64() != null && !captcha.getCaptchaBase64().isEmpty()){
                    ShowCaptcha showCaptcha= new ShowCaptcha(context, captcha, server, emailAuth);
                    server.setOnCaptchaListener(showCaptcha);
                    setNext(showCaptcha);
                }
                next();
            }
        };

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }
}
