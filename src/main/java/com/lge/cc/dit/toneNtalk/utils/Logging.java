/*
 * Wraps android.util.Log so that each message starts with the simple class name and method name of
 * the code that called the logger, read from a freshly built stack trace. Each level method (d, e,
 * i, v, w and the p-prefixed ones) first checks a gate: either Log.isLoggable for the shared tag
 * at that level, or the static logging-mode flag. Only if the gate passes does it format the text
 * through getFormattedLog and send it to Log; most of these methods also pass the text to
 * writeLogOnSdCard, whose bodies are empty. The tag and the flag are static and shared by every
 * caller, so setTag and setLoggingMode change all later calls from any class. The vararg overloads
 * join their values with ", ", and the p-prefixed ones put a bracketed label in front.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

/**
 * the class for printing log message in various cases
 *
 */

public class Logging {


    /**
     * Debug level log
     */

    private static boolean sIsLoggingMode = true;

    /**
     * Default tag. sTag starts out equal to it and is used both for the isLoggable check and as
     * the Log tag of every output line.
     */
    private static final String TAG = "Tone&Talk";
    /**
     * Shared tag for every log call. setTag replaces it for all later calls, and getFormattedTag
     * puts it in front of the caller location.
     */
    private static String sTag = TAG;

    /**
     * Logs only the caller's location. The builder stays empty, so the line reads like
     * "MainActivity::onCreate> " with nothing after the marker, and unlike d(String) nothing is
     * passed to writeLogOnSdCard.
     */
    public static void d() {
        final StringBuilder buf = new StringBuilder();
        try {
            // The gate passes when the platform reports this tag as loggable at DEBUG, or when
            // sIsLoggingMode is true. The flag starts as true, so by default every call logs
            // whatever the system log level is.
            if (Log.isLoggable(sTag, Log.DEBUG) || sIsLoggingMode) {
                Log.d(sTag, getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            // Any NullPointerException raised inside the try is printed to standard error and
            // swallowed, so a logging call does not throw one back to its caller.
            ex.printStackTrace();
        }
    }

    /**
     * Print debug level message.
     *
     * @param msg The message
     */
    public static void d(String msg) {
        try {
            if (Log.isLoggable(sTag, Log.DEBUG) || sIsLoggingMode) {
                Log.d(sTag, getFormattedLog(msg));
                // getFormattedLog is called a second time here instead of reusing the first
                // result. Both calls sit at the same stack depth, so they name the same caller.
                writeLogOnSdCard(getFormattedLog(msg));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chosen when the second argument is an Exception. Log.d prints the exception's stack trace
     * after the formatted message.
     */
    public static void d(String msg, Exception e) {
        try {
            if (Log.isLoggable(sTag, Log.DEBUG) || sIsLoggingMode) {
                Log.d(sTag, getFormattedLog(msg), e);
                writeLogOnSdCard(getFormattedLog(msg), e);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Print debug level message.
     *
     * @param options tag message
     */
    public static void d(String options, String msg) {
        try {
            if (Log.isLoggable(sTag, Log.DEBUG) || sIsLoggingMode) {
                // prefix the message with the given tag, if any
                if (!TextUtils.isEmpty(options)) {
                    // Example: options "BT" and msg "connected" become "[BT] connected" before the
                    // caller location is added, giving "Foo::bar> [BT] connected". An empty or
                    // null options leaves msg unchanged.
                    msg = "[" + options + "] " + msg;
                }
                Log.d(sTag, getFormattedLog(msg));
                writeLogOnSdCard(getFormattedLog(msg));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Print debug level message.
     *
     * @param array a values for printing to the log
     */
    public static void d(Object... array) {
        try {
            if (Log.isLoggable(sTag, Log.DEBUG) || sIsLoggingMode) {
                final StringBuilder buf = new StringBuilder();
                // Every item is followed by ", ", the last one included, and items go through
                // StringBuilder.append(Object), so a null item prints as "null": d(1, null) yields
                // "1, null, ". A single String argument resolves to d(String) instead of this
                // method.
                for (Object item : array) {
                    buf.append(item);
                    buf.append(", ");
                }
                Log.d(sTag, getFormattedLog(buf.toString()));
                writeLogOnSdCard(getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            // A null array passed directly makes the for-each loop throw. The exception is caught
            // and printed here instead of reaching the caller.
            ex.printStackTrace();
        }
    }


    /**
     * Error level log
     */

    /**
     * Print error level message.
     *
     * @param msg The message
     */
    public static void e(String msg) {
        try {
            // Same gate as the debug methods, but it asks isLoggable about the ERROR level.
            if (Log.isLoggable(sTag, Log.ERROR) || sIsLoggingMode) {
                Log.e(sTag, getFormattedLog(msg));
                writeLogOnSdCard(getFormattedLog(msg));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes any Throwable. A call whose argument is declared as Exception binds to e(String,
     * Exception) below instead, which does the same work.
     */
    public static void e(String msg, Throwable throwable) {
        try {
            if (Log.isLoggable(sTag, Log.ERROR) || sIsLoggingMode) {
                Log.e(sTag, getFormattedLog(msg), throwable);
                writeLogOnSdCard(getFormattedLog(msg), throwable);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void e(String msg, Exception e) {
        try {
            if (Log.isLoggable(sTag, Log.ERROR) || sIsLoggingMode) {
                Log.e(sTag, getFormattedLog(msg), e);
                writeLogOnSdCard(getFormattedLog(msg), e);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Print error level message.
     *
     * @param array values for printing to the log
     */
    public static void e(Object... array) {
        try {
            if (Log.isLoggable(sTag, Log.ERROR) || sIsLoggingMode) {
                final StringBuilder buf = new StringBuilder();
                for (Object item : array) {
                    buf.append(item);
                    buf.append(", ");
                }
                // The joined values keep their trailing ", " in both the Log line and the text
                // passed to writeLogOnSdCard.
                Log.e(sTag, getFormattedLog(buf.toString()));
                writeLogOnSdCard(getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Information level log
     */

    /**
     * Print information level message.
     *
     * @param msg The message
     */
    public static void i(String msg) {
        try {
            if (Log.isLoggable(sTag, Log.INFO) || sIsLoggingMode) {
                Log.i(sTag, getFormattedLog(msg));
                // The raw msg, not the formatted line, is what goes to writeLogOnSdCard here.
                writeLogOnSdCard(msg);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Like d(), this logs only the caller location at INFO level and does not call
     * writeLogOnSdCard.
     */
    public static void i() {
        final StringBuilder buf = new StringBuilder();
        try {
            if (Log.isLoggable(sTag, Log.INFO) || sIsLoggingMode) {
                Log.i(sTag, getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void i(String msg, Exception e) {
        try {
            if (Log.isLoggable(sTag, Log.INFO) || sIsLoggingMode) {
                Log.i(sTag, getFormattedLog(msg), e);
                writeLogOnSdCard(getFormattedLog(msg), e);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Print information level message.
     *
     * @param options tag message
     */
    public static void i(String options, String msg) {
        try {
            if (Log.isLoggable(sTag, Log.INFO) || sIsLoggingMode) {
                if (!TextUtils.isEmpty(options)) {
                    msg = "[" + options + "] " + msg;
                }
                Log.i(sTag, getFormattedLog(msg));
                // As in i(String), writeLogOnSdCard receives the prefixed message without the
                // caller location.
                writeLogOnSdCard(msg);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Print information level message.
     *
     * @param array values for printing to the log
     */
    public static void i(Object... array) {
        try {
            if (Log.isLoggable(sTag, Log.INFO) || sIsLoggingMode) {
                final StringBuilder buf = new StringBuilder();
                for (Object item : array) {
                    buf.append(item);
                    buf.append(", ");
                }
                Log.i(sTag, getFormattedLog(buf.toString()));
                writeLogOnSdCard(getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Verbose level log
     */

    /**
     * Print verbose level message.
     *
     * @param msg The message
     */
    public static void v(String msg) {
        try {
            if (Log.isLoggable(sTag, Log.VERBOSE) || sIsLoggingMode) {
                Log.v(sTag, getFormattedLog(msg));
                writeLogOnSdCard(getFormattedLog(msg));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Like d(), this prints only the caller location, here at VERBOSE level.
     */
    public static void v() {
        final StringBuilder buf = new StringBuilder();
        try {
            if (Log.isLoggable(sTag, Log.VERBOSE) || sIsLoggingMode) {
                Log.v(sTag, getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void v(String msg, Exception e) {
        try {
            if (Log.isLoggable(sTag, Log.VERBOSE) || sIsLoggingMode) {
                Log.v(sTag, getFormattedLog(msg), e);
                // Only msg is passed to writeLogOnSdCard, so the exception is not forwarded there.
                writeLogOnSdCard(msg);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Print verbose level message.
     *
     * @param array values for printing to the log
     */
    public static void v(Object... array) {
        try {
            if (Log.isLoggable(sTag, Log.VERBOSE) || sIsLoggingMode) {
                final StringBuilder buf = new StringBuilder();
                for (Object item : array) {
                    buf.append(item);
                    buf.append(", ");
                }
                // Unlike most other vararg overloads, this one logs only through Log.v and never
                // calls writeLogOnSdCard.
                Log.v(sTag, getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Warning level log
     */

    /**
     * Print warning level message.
     *
     * @param msg The message
     */
    public static void w(String msg) {
        try {
            if (Log.isLoggable(sTag, Log.WARN) || sIsLoggingMode) {
                Log.w(sTag, getFormattedLog(msg));
                writeLogOnSdCard(getFormattedLog(msg));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void w() {
        final StringBuilder buf = new StringBuilder();
        try {
            if (Log.isLoggable(sTag, Log.WARN) || sIsLoggingMode) {
                // Logs only the caller location at WARN level. No message text follows the "> "
                // marker.
                Log.w(sTag, getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void w(String msg, Throwable throwable) {
        try {
            if (Log.isLoggable(sTag, Log.WARN) || sIsLoggingMode) {
                Log.w(sTag, getFormattedLog(msg), throwable);
                writeLogOnSdCard(getFormattedLog(msg), throwable);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void w(String msg, Exception e) {
        try {
            if (Log.isLoggable(sTag, Log.WARN) || sIsLoggingMode) {
                Log.w(sTag, getFormattedLog(msg), e);
                writeLogOnSdCard(getFormattedLog(msg), e);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void w(Exception e) {
        try {
            if (Log.isLoggable(sTag, Log.WARN) || sIsLoggingMode) {
                // This overload has no message, so the formatted caller location itself is passed
                // as Log.w's tag argument, with the exception as the throwable. sTag is not used
                // for this output line.
                Log.w(getFormattedLog(""), e);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Print warning level message.
     *
     * @param array values for printing to the log
     */
    public static void w(Object... array) {
        try {
            if (Log.isLoggable(sTag, Log.WARN) || sIsLoggingMode) {
                final StringBuilder buf = new StringBuilder();
                for (Object item : array) {
                    buf.append(item);
                    buf.append(", ");
                }
                Log.w(sTag, getFormattedLog(buf.toString()));
                writeLogOnSdCard(getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No-op.
     */
    public static void enablePersistentLog(final boolean isUsed) {
    }

    /**
     * Intentionally does nothing.
     *
     * @param msg
     */
    public static void writeLogOnSdCard(final String msg) {
    }

    /**
     * Intentionally does nothing.
     *
     * @param msg
     * @param throwable
     */
    public static void writeLogOnSdCard(final String msg, final Throwable throwable) {
    }

    /**
     * Exception overload with an empty body, like the other two writeLogOnSdCard overloads, so
     * none of these calls reaches a file.
     */
    public static void writeLogOnSdCard(final String msg, final Exception exception) {
    }

    /**
     * method for making message format
     *
     * @param msg The message
     * @return The formatted message
     */
    public static String getFormattedLog(final String msg) {
        // The "> " marker separates the caller location from the message text. A null msg becomes
        // "> null".
        final String message = "> " + msg;
        // Index 2 skips this frame (0) and the log method that called it (1), landing on the code
        // that called Logging. Every log method here calls getFormattedLog(String) directly. If
        // app code calls it directly instead, the frame named is that code's own caller.
        final StackTraceElement stackTrace = new Throwable().getStackTrace()[2];
        // Example: Logging.d("x") called from MainActivity.onCreate returns
        // "MainActivity::onCreate> x". The tag argument is empty because Log already receives sTag
        // separately.
        final String log = getFormattedLog(stackTrace, "", message);
        return log;
    }

    public static String getFormattedTag() {
        // Same depth rule as above: frame 2 is the caller of the method that called
        // getFormattedTag. The result is sTag followed by that class and method with no message,
        // for example sTag + "Foo::bar".
        final StackTraceElement stackTrace = new Throwable().getStackTrace()[2];
        final String log = getFormattedLog(stackTrace, sTag, "");
        return log;
    }

    /**
     * Drops the package by cutting after the last dot. lastIndexOf returns -1 for an unqualified
     * name, so substring(0) keeps it whole: "com.example.Foo" gives "Foo". A one-character simple
     * name comes back as an empty string, and nested classes keep their "Outer$Inner" form.
     */
    public static String getClassNameFrom(final StackTraceElement stackTrace) {
        String className = stackTrace.getClassName();
        final int lastDot = className.lastIndexOf(".");
        className = className.substring(lastDot + 1);
        final int MEANINGFUL_LENGTH = 1;
        if (MEANINGFUL_LENGTH < className.length()) {
            return className;
        } else {
            return "";
        }
    }

    private static String getFormattedLog(final StackTraceElement stackTrace,
                                          final String tag,
                                          final String msg) {
        final String className = getClassNameFrom(stackTrace);
        // Joins tag, simple class name, "::" and method name in that order, then appends msg
        // unchanged. Callers here pass either an empty tag or an empty msg.
        return tag + className + "::" + stackTrace.getMethodName() + msg;
    }

    /*
     * Getter / Setter
     */

    public static String getAppVersion(final Context context) {
        // Reads versionName from the app's own package with no extra flags. It returns null when
        // the package manager cannot find the package, and printAppVersion then prints that as
        // "null".
        try {
            final String packageName = context.getPackageName();
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    public static void printAppVersion(final Context context) {
        // Only the flag is checked here, not Log.isLoggable, so with logging mode off the banner
        // is skipped even if the tag is loggable.
        if (!sIsLoggingMode) {
            return;
        }

        // Goes through v(String), so the banner is logged at VERBOSE, and its caller location is
        // printAppVersion itself.
        v("\n*** " +
                "\n*** Application Version : " + getAppVersion(context) +
                "\n*** ");

        final Resources res = context.getResources();
        final String pkg = context.getPackageName();
        final String name = "dependencies_detail";
        final String typeStr = "string";
        // Looks up a string resource by name at run time. getIdentifier returns 0 when the app has
        // no resource of that name, which ends the method after the version banner.
        final int resId = res.getIdentifier(name, typeStr, pkg);
        // if there is not included modules in app.
        if (resId == 0) {
            return;
        } else {
            final String msg = "included modules : ";
            final String dependencies = res.getString(resId);
            // Every single space in the resource text becomes a line break, so each
            // space-separated entry prints on its own line.
            final String replace = dependencies.replaceAll(" ", "\n");
            v("\n*** " + msg + "\n" + replace);
        }
    }

    public static boolean getLoggingMode() {
        return sIsLoggingMode;
    }

    /**
     * The flag is static, so this changes the gate of every later log call from any class.
     */
    public static void setLoggingMode(boolean loggingMode) {
        sIsLoggingMode = loggingMode;
    }

    public static void setTag(final String tag) {
        // The new tag is used both for the isLoggable gate and as the tag of every output line.
        Logging.sTag = tag;
    }

    /**
     * Like d(Object...), but puts "[tag] " first when tag is non-empty: pd("BT", 1, 2) produces
     * "[BT] 1, 2, " after the caller location. The prefix string is built even for a null tag, but
     * it is appended only when TextUtils.isEmpty returns false.
     */
    public static void pd(final String tag, final Object... array) {
        try {
            int internalVal = Log.DEBUG;
            if (Log.isLoggable(sTag, internalVal) || sIsLoggingMode) {
                final StringBuilder buf = new StringBuilder();
                final String fixedFormat = "[" + tag + "] ";

                if (!TextUtils.isEmpty(tag)) {
                    buf.append(fixedFormat);
                }
                for (Object tempString : array) {
                    buf.append(tempString);
                    buf.append(", ");
                }
                Log.d(sTag, getFormattedLog(buf.toString()));

                writeLogOnSdCard(getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void pv(final String tag, final Object... array) {
        try {
            int internalVal = Log.VERBOSE;

            // Logs at VERBOSE and, like v(Object...), does not call writeLogOnSdCard.
            if (Log.isLoggable(sTag, internalVal) || sIsLoggingMode) {
                final StringBuilder buf = new StringBuilder();
                final String fixedFormat = "[" + tag + "] ";

                if (!TextUtils.isEmpty(tag)) {
                    buf.append(fixedFormat);
                }
                for (Object tempString : array) {
                    buf.append(tempString);
                    buf.append(", ");
                }
                Log.v(sTag, getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void pi(final String tag, final Object... array) {
        try {
            int internalVal = Log.VERBOSE;

            // The gate checks VERBOSE loggability, while the line itself goes out through Log.i.
            if (Log.isLoggable(sTag, internalVal) || sIsLoggingMode) {
                final StringBuilder buf = new StringBuilder();
                final String fixedFormat = "[" + tag + "] ";

                if (!TextUtils.isEmpty(tag)) {
                    buf.append(fixedFormat);
                }
                for (Object tempString : array) {
                    buf.append(tempString);
                    buf.append(", ");
                }
                Log.i(sTag, getFormattedLog(buf.toString()));

                writeLogOnSdCard(getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void pw(final String tag, final Object... array) {
        try {
            int internalVal = Log.WARN;

            // Same layout as pd, gated and written at WARN level.
            if (Log.isLoggable(sTag, internalVal) || sIsLoggingMode) {
                final StringBuilder buf = new StringBuilder();
                final String fixedFormat = "[" + tag + "] ";

                if (!TextUtils.isEmpty(tag)) {
                    buf.append(fixedFormat);
                }
                for (Object tempString : array) {
                    buf.append(tempString);
                    buf.append(", ");
                }
                Log.w(sTag, getFormattedLog(buf.toString()));

                writeLogOnSdCard(getFormattedLog(buf.toString()));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
