/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry here serves.
 * Fabric.with starts the given kits once per process; later calls only return the running instance,
 * as the real SDK ignores repeated initialisation.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance != null) {
            Log.d(TAG, "already initialized, kits ignored");
            return sInstance;
        }
        sInstance = new Fabric();
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            kit.onStart(appContext);
            Log.d(TAG, "started " + kit.getClass().getSimpleName());
        }
        return sInstance;
    }
}
