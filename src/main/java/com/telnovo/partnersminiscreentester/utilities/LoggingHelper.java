/*
 * Gates all logging behind one static flag, which is false until set. Only warnings and errors are
 * written to the Android log. Each tag-and-message method also requires both strings to be
 * non-null before calling Log.
 */
package com.telnovo.partnersminiscreentester.utilities;

import android.util.Log;

public class LoggingHelper {

    //to enable / disable all logging at once
    public static boolean IS_LOGGING_ENABLED;

    // debug, info and verbose messages are not written to the log
    public static void d(String tag, String msg) {
        if (IS_LOGGING_ENABLED) {
            tagAndMsgNotNull(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        // Both the flag and a non-null tag and message are required; a null tag or message drops
        // the entry silently.
        if (IS_LOGGING_ENABLED && tagAndMsgNotNull(tag, msg)) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (IS_LOGGING_ENABLED) {
            tagAndMsgNotNull(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (IS_LOGGING_ENABLED) {
            tagAndMsgNotNull(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (IS_LOGGING_ENABLED && tagAndMsgNotNull(tag, msg)) {
            Log.w(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (IS_LOGGING_ENABLED) {
            tagAndMsgNotNull(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable throwable) {
        if (IS_LOGGING_ENABLED) {
            tagAndMsgNotNull(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable throwable) {
        if (IS_LOGGING_ENABLED) {
            tagAndMsgNotNull(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (IS_LOGGING_ENABLED && tagAndMsgNotNull(tag, msg)) {
            // Passes the throwable so that Log appends its stack trace to the entry.
            Log.e(tag, msg, throwable);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (IS_LOGGING_ENABLED && tagAndMsgNotNull(tag, msg)) {
            Log.w(tag, msg, throwable);

        }
    }

    public static void w(String tag, Throwable throwable) {
        if (IS_LOGGING_ENABLED ) {
            // This overload skips the null check, so a null tag reaches Log.w directly.
            Log.w(tag, throwable);

        }
    }

    private static boolean tagAndMsgNotNull(String tag, String msg) {
        // Used only as a guard; for the debug, info and verbose methods its result is discarded.
        return  tag != null && msg != null;
    }
}
