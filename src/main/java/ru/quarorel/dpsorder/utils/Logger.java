package ru.quarorel.dpsorder.utils;

import android.util.Log;

/**
 * Writes caught exceptions to the log at warning level.
 */
public final class Logger {

    private Logger() {
    }

    public static void w(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
