/*
 * Stand-in for the Realtek DFU SDK's task listener (shrunk name a.a_2 as GattDfuTask uses it):
 * what a DFU task reports to the adapter that runs it (not the vendor's code).
 */
package com.realsil.sdk.dfu.a;

import com.realsil.sdk.dfu.c.d_2;
import com.realsil.sdk.dfu.c.f_2;
import com.realsil.sdk.dfu.c.h_2;

public interface a_2 {
    /**
     * The task stopped with this error.
     */
    void a(int error);

    /**
     * The target's OTA information was read.
     */
    void a(f_2 otaDeviceInfo);

    /**
     * The task moved to another process state.
     */
    void a(int state, h_2 processInfo);

    /**
     * More of the image was sent.
     */
    void a(d_2 progressInfo);
}
