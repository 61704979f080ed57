/*
 * Splash activity that either jumps straight to MainActivity, when the globals already hold one,
 * or first performs a partner login on an IO thread. onPartnerLogin runs the login, and
 * LoginProcess finishes setup and hands back a UIThreadOperation. That operation runs on the main
 * thread in StartMainActivitySubscriber.onNext. Failures are retried a limited number of times,
 * except a user cancellation; onError then clears credentials, shows a server error dialog or logs
 * the exception. StartMainActivity launches MainActivity with any deep link and an optional
 * login-error flag, then finishes this activity.
 */
package ru.galtavan.mobapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import io.fabric.sdk.android.Fabric;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UActivity;
import ru.galtavan.mobapp.bookmarks.LocalBookmarks;
import ru.galtavan.mobapp.communication.ServerController;
import ru.galtavan.mobapp.login.LoginProcess;
import ru.galtavan.mobapp.login.UIThreadOperation;
import ru.galtavan.mobapp.provider.ItemsHistoryManager;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.exception.PartnerLoginException;
import ru.galtavan.mobapp.server.exception.UserLoginException;
import ru.galtavan.mobapp.settings.AppSettings;
import ru.galtavan.mobapp.settings.AppSettingsImp;
import ru.galtavan.mobapp.util.DialogUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.NetworkUtils;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BootstrapActivity extends UActivity {
    private static final String TAG = "BootstrapActivity";
    AppSettings mApplicationSettings;
    LoginProcess mLoginProcess;
    private ServerController mServerController;
    private GoogleApiClient client;
    /**
     * Operation that opens MainActivity and then finishes this activity, removing it from the back
     * stack.
     */
    public class StartMainActivity implements UIThreadOperation{
        boolean authError = false;
        StartMainActivity(){

        }
        public void setAuthError(boolean flag){
            this.authError = flag;
        }
        @Override
        public void execute(Context ctx){
            Intent i = makeLaunchIntent();
            // Set only on the cancelled-login path in onError, where MainActivity then receives
            // Error_login = true.
            if(authError){
                i.putExtra("Error_login", true);
            }
            startActivity(i);
            finish();
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Logger.logD(TAG, "onCreate");
        setContentView(R.layout.a_bootstrap);
        ActionBar acb = getSupportActionBar();
        if (acb != null)acb.setTitle(R.string.galtavan);

        mServerController = ServerController.getInstance(getApplicationContext());
        // When a main activity is already registered in the globals, login is skipped and
        // MainActivity is started at once.
        if (getGlobals().getMainActivity() != null) {
            UIThreadOperation startMain = new StartMainActivity();
            startMain.execute(BootstrapActivity.this);
        }else{
            onPartnerLogin();
        }
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
    /**
     * Retry count kept across onPartnerLogin calls; it is reset only when the limit is reached.
     */
    int retry = 0;
    /***
     * performs partner login to server and starts required login process, then starts main activity
     */
    public void onPartnerLogin(){
        Logger.logD(TAG, "onPartnerLogin");
        Observable.create((Observable.OnSubscribe<UIThreadOperation>) subscriber -> {
            Logger.logD(TAG, "observable call");
            // The device IP address is sent as the udid for the partner login.
            String udid = NetworkUtils.getIPAddress(true);
            ru.galtavan.mobapp.server.ParsedResponse resp = mServerController.doPartnerLogin(udid);
            // A failed response becomes a PartnerLoginException, which retryWhen below retries
            // before it can reach onError.
            if (! resp.isResponseSuccessful(ServerOpResponse.class) ){
                subscriber.onError(new PartnerLoginException());
                return;
            }
            mApplicationSettings = new AppSettingsImp(getApplicationContext());
            mLoginProcess = new LoginProcess();
            // LoginProcess receives the subscriber and a StartMainActivity, and returns the
            // operation emitted below for the main thread to run.
            UIThreadOperation extras = mLoginProcess.partnerLoginPostSetup(getGlobals(), mApplicationSettings, mServerController.getServer(), subscriber, new StartMainActivity());
            if ( getGlobals().getBookmarks() == null ){
                getGlobals().setBookmarks(new LocalBookmarks( mApplicationSettings, getServer()));
            }
            // The returned instance is not used; the call only obtains it with the application
            // context.
            ItemsHistoryManager.getInstance(getApplicationContext());
            subscriber.onNext(extras);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io())
          .retryWhen(attempts -> attempts.flatMap((Func1<Throwable, Observable<?>>) httpError -> {

              // A user cancellation is never retried and goes straight to onError.
              if(httpError instanceof UserLoginException && httpError.getMessage() != null && httpError.getMessage().equals("cancel")){
                  return Observable.error(httpError);
              }

              // Example: after the first failure retry goes 0 to 1, and so on, until the sixth
              // failure sees retry equal to 5, resets it and passes the error on. So at most six
              // attempts run.
              if(retry == 5){
                  retry = 0;
                  return Observable.error(httpError);
              }
              retry++;
              // Emitting an item resubscribes at once, with no delay between attempts.
              return Observable.just(null);
          }))
          .subscribe(new StartMainActivitySubscriber());
    }
    /**
     * Builds the MainActivity intent, forwarding this activity's deep link when it qualifies.
     */
    private Intent makeLaunchIntent(){
        Intent intent = new Intent(BootstrapActivity.this, MainActivity.class);
        // Only data URIs with the "galtavan" scheme are passed on as external_link.
        if (getIntent().getData() != null && getIntent().getData().getScheme().equals("galtavan")){
            intent.putExtra("external_link", getIntent().getData().toString());
        }
        return intent;
    }

    private class StartMainActivitySubscriber extends Subscriber<UIThreadOperation> {

        @Override
        public void onCompleted() {
            Logger.logD(TAG, "sub compl");
        }

        @Override
        public void onError(Throwable httpError) {
            Logger.logD(TAG, "sub error");
            // A UserLoginException whose message is not cancel, or is null, leaves this activity
            // open with nothing shown.
            if(httpError instanceof UserLoginException) {
                if(httpError.getMessage() != null){
                    if(httpError.getMessage().equals("cancel")) {
                        // Cancellation wipes the stored user and credentials, then still opens
                        // MainActivity, flagged with the login error.
                        mLoginProcess.clearUserData(getGlobals(), mApplicationSettings, getServer());
                        getGlobals().setUser(null);
                        SharedPreferencesUtils.eraseUserCredentials(BootstrapActivity.this);
                        StartMainActivity action2 = new StartMainActivity();
                        action2.setAuthError(true);
                        action2.execute(BootstrapActivity.this);
                    }
                }

            }else if(httpError instanceof PartnerLoginException) {
                try {
                    // Skipped while finishing; an IllegalStateException from showing the dialog is
                    // logged rather than thrown.
                    if (!isFinishing()) {
                        DialogUtils.showStdErrorDialog(BootstrapActivity.this, getString(R.string.server_error), getString(R.string.server_is_temporarily_unavailable));
                    }
                } catch (IllegalStateException ignored){
                    Crashlytics.logException(ignored);
                    ignored.printStackTrace();
                }
            }else{
                // Any other error is only logged, and this activity stays open.
                Crashlytics.logException(httpError);
                httpError.printStackTrace();
            }
        }

        @Override
        public void onNext(UIThreadOperation op) {
            Logger.logD(TAG, "sub next");
            // Runs on the main thread because of observeOn above.
            op.execute(BootstrapActivity.this);
        }

    }
}
