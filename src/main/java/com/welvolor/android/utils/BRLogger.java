/*
 * Writes debug, warning and error lines under one fixed log tag.
 */
package com.welvolor.android.utils;

import android.util.Log;

/**
 * 日志
 */
public class BRLogger {
    private static final String TAG = "WELVOLOR";

    /**
     * The message is built with String.format, so a literal percent sign in format must be doubled
     * or passed as an argument.
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(Throwable throwable) {
        w(throwable, "");
    }

    public static void w(Throwable throwable, String text) {
        Log.w(TAG, text, throwable);
    }

    public static void e(Throwable throwable, String text) {
        Log.e(TAG, text, throwable);
    }
}
