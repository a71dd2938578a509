/*
 * Stand-in for the Realtek SDK's RtkCore: keeps the application context for the SDK and applies
 * the logging settings (not the vendor's code).
 */
package com.realsil.sdk.core;

import android.content.Context;

import com.realsil.sdk.core.logger.ZLogger;

public final class RtkCore {
    private static Context sContext;

    private RtkCore() {
    }

    public static void initialize(Context context, RtkConfigure configure) {
        sContext = context.getApplicationContext();
        ZLogger.initialize(configure.isPrintLog(), configure.isDebugEnabled(), configure.getLogTag());
    }

    /**
     * The application context given to initialize, or null before it.
     */
    public static Context getContext() {
        return sContext;
    }
}
