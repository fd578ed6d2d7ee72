/*
 * Routes log calls by level. The info, warning and error overloads pass the tag, the message and
 * any throwable straight to android.util.Log, while the debug and verbose bodies are empty. For
 * those two levels, callers still evaluate their arguments, including any string they build, but
 * nothing is written.
 */
package com.renvirix.tmair.utils;

import android.util.Log;

/**
 * Used by this project as a wrapper for the Android logging framework.
 */
public class LogUtils {

    // debug and verbose logging are disabled
    public static void logd(String tag, String message) {
    }

    public static void logd(String tag, String message, Throwable tr) {
    }

    public static void logv(String tag, String message) {
    }

    public static void logv(String tag, String message, Throwable tr) {
    }

    public static void logi(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logi(String tag, String message, Throwable tr) {
        Log.i(tag, message, tr);
    }

    public static void logw(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logw(String tag, String message, Throwable tr) {
        Log.w(tag, message, tr);
    }

    public static void loge(String tag, String message) {
        Log.e(tag, message);
    }

    public static void loge(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
    }

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static methods.
     */
    private LogUtils() {
    }
}
