/*
 * Static wrappers over android.util.Log that log every message under one fixed tag at the error,
 * warn, info and debug levels, plus a helper that renders a throwable's stack trace as text.
 */
package com.obvezo.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's log, under one tag.
 */
public class Logger {
    private static final String TAG = "obvezo";

    public static void error(Throwable throwable) {
        // String.valueOf turns a missing message into the text "null", so a throwable without a
        // message still logs a string.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void error(Throwable throwable, String format, Object... args) {
        Log.e(TAG, String.format(format, args), throwable);
    }

    public static void warn(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void info(String format, Object... args) {
        // Formatting happens only when args are given, so a plain message that contains '%' is
        // logged as it stands.
        Log.i(TAG, args.length > 0 ? String.format(format, args) : format);
    }

    public static void debug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the whole trace, causes included, into the StringWriter, and the
        // result is returned as one multi-line string.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
