/*
 * Stand-in for the Realtek DFU SDK's supported work mode entry (shrunk name c.g_2 as the app
 * uses it) (not the vendor's code).
 */
package com.realsil.sdk.dfu.c;

public class g_2 {
    private final int workMode;

    public g_2(int workMode) {
        this.workMode = workMode;
    }

    public int a() {
        return workMode;
    }
}
