/*
 * Stand-in for the Realtek DFU SDK's entry point (shrunk name c_2 as the app calls it): sets up
 * the DFU module (not the vendor's code).
 */
package com.realsil.sdk.dfu;

import android.content.Context;

import com.realsil.sdk.core.bluetooth.GlobalGatt;

public final class c_2 {
    private static volatile boolean sDebugEnabled;

    private c_2() {
    }

    /**
     * Prepares the shared GATT connections and sets whether the DFU tasks log their details.
     */
    public static void a(Context context, boolean debugEnabled) {
        sDebugEnabled = debugEnabled;
        GlobalGatt.initial(context);
    }

    public static boolean isDebugEnabled() {
        return sDebugEnabled;
    }
}
