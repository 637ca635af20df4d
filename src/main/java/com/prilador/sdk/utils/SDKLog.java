/*
 * Thin wrappers over android.util.Log: e(tag, msg) uses the caller's tag, the other methods use
 * the fixed tag "PriladorSDK", and d logs at debug level.
 */
package com.prilador.sdk.utils;

import android.util.Log;

/**
 * SDK日志，写到 android.util.Log
 */
public class SDKLog {
    private static final String TAG = "PriladorSDK";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
