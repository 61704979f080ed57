/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.EasyTracker), a jar that no
 * registry here serves. There is no analytics service here: each hit is written to the Android log
 * (tag "EasyTracker") instead of being dispatched.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {
    private static final String TAG = "EasyTracker";
    private static EasyTracker sInstance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "hit " + new TreeMap<>(params));
    }
}
