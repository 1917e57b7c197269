package com.welvodex.android.cdac.utils;

import android.util.Log;

/**
 * Wrapper around android.util.Log that stays silent until enable() is called.
 */
public class DLog {
    private static volatile boolean sEnabled = false;

    public static void enable() {
        sEnabled = true;
    }

    public static void v(String tag, String msg) {
        if (sEnabled) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sEnabled) Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (sEnabled) Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (sEnabled) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sEnabled) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sEnabled) Log.e(tag, msg, tr);
    }
}
