/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry here serves.
 * Kit: the base of the kits that Fabric.with starts; a kit learns here that it was started.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once by Fabric.with, with the application context. */
    protected abstract void onStart(Context context);
}
