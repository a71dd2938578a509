/*
 * Stand-in for the Realtek SDK's ZLogger: the SDK's logcat wrapper (not the vendor's code).
 * printLog switches all output; verbose and debug lines without a flag need debugEnabled; the
 * (boolean, String) forms print when their flag is true.
 */
package com.realsil.sdk.core.logger;

import android.util.Log;

public final class ZLogger {
    private static volatile boolean sPrintLog = true;
    private static volatile boolean sDebugEnabled = false;
    private static volatile String sTag = "RtkSdk";

    private ZLogger() {
    }

    public static void initialize(boolean printLog, boolean debugEnabled, String tag) {
        sPrintLog = printLog;
        sDebugEnabled = debugEnabled;
        if (tag != null) {
            sTag = tag;
        }
    }

    public static void v(String msg) {
        print(Log.VERBOSE, sDebugEnabled, msg);
    }

    public static void v(boolean show, String msg) {
        print(Log.VERBOSE, show, msg);
    }

    public static void d(String msg) {
        print(Log.DEBUG, sDebugEnabled, msg);
    }

    public static void d(boolean show, String msg) {
        print(Log.DEBUG, show, msg);
    }

    public static void i(String msg) {
        print(Log.INFO, true, msg);
    }

    public static void i(boolean show, String msg) {
        print(Log.INFO, show, msg);
    }

    public static void w(String msg) {
        print(Log.WARN, true, msg);
    }

    public static void w(boolean show, String msg) {
        print(Log.WARN, show, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, true, msg);
    }

    public static void e(boolean show, String msg) {
        print(Log.ERROR, show, msg);
    }

    private static void print(int priority, boolean show, String msg) {
        if (sPrintLog && show) {
            Log.println(priority, sTag, String.valueOf(msg));
        }
    }
}
