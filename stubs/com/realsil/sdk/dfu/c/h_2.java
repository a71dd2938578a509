/*
 * Stand-in for the Realtek DFU SDK's process state information (shrunk name c.h_2 as the app
 * uses it) (not the vendor's code).
 */
package com.realsil.sdk.dfu.c;

public class h_2 {
    private final int state;
    private final d_2 progress;

    public h_2(int state, d_2 progress) {
        this.state = state;
        this.progress = progress;
    }

    @Override
    public String toString() {
        return com.realsil.sdk.dfu.a_2.b(state) + ", " + progress;
    }
}
