/*
 * Prepares the proof-of-work step before login. As in RequestCaptcha, a stored cookie that matches
 * the current one, together with stored credentials, short-circuits to UpdateUser with the saved
 * captcha value. Otherwise it asks the server for a FindHashTask on an io thread. On the main
 * thread it then replaces its next link with a FindHash that solves the task and then runs the
 * remembered EmailAuth.
 */
package ru.galtavan.mobapp.server.AuthChain;

import android.content.Context;
import android.content.SharedPreferences;

import ru.galtavan.mobapp.model.FindHashTask;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RequestRemoteTask extends BaseChain {

    Server server;
    Context context;
    EmailAuth emailAuth;
    private IServerResponseListener listener;
    public  RequestRemoteTask(Server server, Context context, IServerResponseListener listener ){
        this.server = server;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void setNext(BaseChain next) {
        super.setNext(next);
        // The EmailAuth is remembered because the next link is overwritten with FindHash or
        // UpdateUser.
        if(next instanceof EmailAuth){
            emailAuth = (EmailAuth) next;
        }
    }

    @Override
    public void execute() {

        SharedPreferences preferences = context.getSharedPreferences(ShowCaptcha.CAPTCHA_PREF_KEY, Context.MODE_PRIVATE);
        if (preferences.getString("cookie", "").equals(server.getCookieManager().getCookie())
                && !SharedPreferencesUtils.getUserCredentials(context).isEmpty()) {
            String captchaSaved = preferences.getString("captcha", "");
            server.setCaptcha(captchaSaved);
            // On a ServerError, UpdateUser clears the preferences and re-executes this step.
            setNext(new UpdateUser(this,context, server, listener));
            next();
            return;
        }


        Observable<FindHashTask> observable = Observable.create(new Observable.OnSubscribe<FindHashTask>(){
            @Override
            public void call(Subscriber<? super FindHashTask> subscriber) {
                FindHashTask task = server.requestTask();
                // A null task becomes an error so that onError runs instead of FindHash.
                if (task == null){
                    subscriber.onError(new Throwable());
                    return;
                }
                subscriber.onNext(task);
                subscriber.onCompleted();
            }
        });

        Subscriber<FindHashTask> subscriber = new Subscriber<FindHashTask>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // After a failed task request the captcha is cleared and the current next link,
                // such as the EmailAuth, still runs.
                server.setCaptcha(null);
                next();
            }

            @Override
            public void onNext(FindHashTask task) {

                    // emailAuth is set only if an EmailAuth was passed to setNext; otherwise
                    // FindHash has no successor and the chain stops after the hash.
                    setNext(new FindHash(context, task, server, emailAuth));
                    next();
            }
        };

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }
}
