package ru.galtavan.mobapp.util;

import android.util.Log;

import ru.galtavan.mobapp.BuildConfig;

/**
 * Thin wrapper over android.util.Log. Debug lines are written only in debug builds; warnings and
 * errors always. A null message is logged as "null" (Log rejects a null message).
 */
public class Logger {

    public static void logD(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logW(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
