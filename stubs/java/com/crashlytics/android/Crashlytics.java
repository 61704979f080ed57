/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the crash reporting kit, which no
 * registry here serves. Reports go to the Android log (tag "Crashlytics") instead of a remote service:
 * log lines, caught exceptions with the custom keys and the user set so far. Nothing is reported
 * before Fabric.with has started a kit, or when its core is disabled.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Map;
import java.util.TreeMap;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private static Crashlytics sStarted;
    private static final Map<String, String> sKeys = new TreeMap<>();
    private static String sUserIdentifier;
    private static String sUserName;

    private final CrashlyticsCore mCore;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    private Crashlytics(CrashlyticsCore core) {
        mCore = core;
    }

    @Override
    protected void onStart(Context context) {
        synchronized (Crashlytics.class) {
            sStarted = this;
        }
    }

    private static synchronized boolean isReporting() {
        return sStarted != null && !sStarted.mCore.isDisabled();
    }

    public static void log(String msg) {
        if (isReporting()) {
            Log.i(TAG, msg);
        }
    }

    public static void logException(Throwable throwable) {
        if (!isReporting()) {
            return;
        }
        String context;
        synchronized (Crashlytics.class) {
            context = "user " + sUserIdentifier + " (" + sUserName + "), keys " + sKeys;
        }
        Log.w(TAG, "non-fatal: " + context, throwable);
    }

    public static synchronized void setString(String key, String value) {
        sKeys.put(key, value);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static synchronized void setUserName(String name) {
        sUserName = name;
    }

    public static class Builder {
        private CrashlyticsCore mCore;

        public Builder core(CrashlyticsCore core) {
            mCore = core;
            return this;
        }

        /** The beta kit does nothing here. */
        public Builder beta(Beta beta) {
            return this;
        }

        /** The answers kit does nothing here. */
        public Builder answers(Answers answers) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore != null ? mCore : new CrashlyticsCore.Builder().build());
        }
    }
}
