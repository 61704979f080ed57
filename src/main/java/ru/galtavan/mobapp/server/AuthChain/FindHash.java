/*
 * Computes a proof-of-work key for a server-issued FindHashTask and hands it to the server as the
 * captcha value, then continues the chain. The computation runs on the io scheduler and the result
 * is delivered on the Android main thread, so next() runs there. A null key becomes "cancel" and
 * an error sets the captcha to null; in both cases the next step still runs.
 */
package ru.galtavan.mobapp.server.AuthChain;

import android.content.Context;

import ru.galtavan.mobapp.model.FindHashTask;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.pow.PowManager;
import ru.galtavan.mobapp.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindHash extends BaseChain{

    FindHashTask mTask;
    Server mServer;
    Context mContext;

    public FindHash(Context context, FindHashTask task, Server server, BaseChain next){
        mContext = context;
        mTask = task;
        mServer = server;
        // The successor is fixed at construction; RequestRemoteTask passes its remembered
        // EmailAuth here, so the login follows the hash.
        this.next = next;
    }

    @Override
    public void execute() {


        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                PowManager pow = new PowManager();
                String captchaStr = pow.getPowKey(mTask);
                Logger.logD("ProofOfWork", captchaStr);
                subscriber.onNext(captchaStr);
                subscriber.onCompleted();
            }
        });


        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mServer.setCaptcha(null);
                next();
            }

            @Override
            public void onNext(String s) {
                // A null key is sent as "cancel" rather than null, which keeps it distinct from
                // the error path.
                if(s==null) s= "cancel";
                mServer.setCaptcha(s);
                next();
            }
        };

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }
}
