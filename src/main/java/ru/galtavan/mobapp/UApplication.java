/*
 * Application entry point that, in onCreate, sets up crash reporting, the server controller, both
 * basket services, the global state, a Volley image loader, the tag manager and several
 * third-party SDKs. It then serves them to activities through GlobalServices. The order in
 * onCreate matters: the server must exist before the basket services that take it, and both
 * services before GlobalStateImp. The static context is set first, so getContext works for the
 * rest of startup, such as FileDownloader.init.
 */
package ru.galtavan.mobapp;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.view.ViewConfiguration;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.liulishuo.filedownloader.FileDownloader;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;

import ru.galtavan.mobapp.basket.LocalBasketServiceImp;
import ru.galtavan.mobapp.basket.LocalBasketStorage;
import ru.galtavan.mobapp.basket.RemoteBasketService;
import ru.galtavan.mobapp.communication.ServerController;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.settings.AppSettingsImp;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.UImageCache;
import ru.galtavan.mobapp.util.analytics.TagManagerHelper;

public class UApplication extends MultiDexApplication implements GlobalServices {

    RequestQueue mRequestQ;
    private ImageLoader mImageLoader;
    public ServerController mServerController;
    private GlobalState mGlobalState;
    /**
     * Set in onCreate and null before that.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                                    .core(new CrashlyticsCore.Builder()
                                        .disabled(false)
                                        .build())
                                    .beta(new Beta())
                                    .answers(new Answers())
                                    .build();
        Fabric.with(this, crashlyticsKit);

        // Clears the hidden sHasPermanentMenuKey flag by reflection so the action bar shows its
        // overflow button even on devices with a hardware menu key. Any failure is logged and
        // ignored.
        getOverflowMenu();

        mServerController = ServerController.getInstance(new Server(this), this);
        // The local basket persists through the basket table of UDatabase.
        LocalBasketServiceImp localBasketService = new LocalBasketServiceImp(
                mServerController.getServer(),
                new LocalBasketStorage(new UDatabase(this))
        );
        RemoteBasketService remoteBasketService = new RemoteBasketService(mServerController.getServer());

        mGlobalState = new GlobalStateImp(
                this,
                new AppSettingsImp(getApplicationContext()),
                new AvailabilityCacheImp(),
                localBasketService,
                remoteBasketService
        );
        initImageLoader();
        initTagManager();
        FileDownloader.init(getContext());
        VKSdk.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }


    private void initTagManager(){
        TagManagerHelper tagManagerHelper = TagManagerHelper.getInstance(this);
        tagManagerHelper.init(this);
    }

    @Override
    public GlobalState getGlobalState() {
        return mGlobalState;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            Logger.logD("test", "exception get overflow");
            e.printStackTrace();
        }
    }

    private void initImageLoader() {
        mRequestQ = Volley.newRequestQueue(this);
        // One Volley request queue backs the image loader, with UImageCache as its image cache.
        mImageLoader = new ImageLoader(mRequestQ, new UImageCache());
    }

    @Override
    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }

    @Override
    public Server getServer() {
        return mServerController.getServer();
    }
}
