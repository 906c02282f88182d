package com.voipswitch.util;

import android.util.Log;

/**
 * Stand-in for the SIP SDK's logger, which is not served: writes every line to android.util.Log
 * under one tag.
 */
public final class Logger {

    private static final String TAG = "Unitel";

    private Logger() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void exception(Throwable throwable) {
        Log.e(TAG, "Exception: " + throwable, throwable);
    }
}
