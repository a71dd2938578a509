/*
 * Stand-in for the Realtek DFU SDK's DFU exception (shrunk name b_2 as GattDfuTask uses it): a
 * failure with its error code (not the vendor's code).
 */
package com.realsil.sdk.dfu;

import java.util.Locale;

public class b_2 extends Exception {
    private final int code;

    public b_2(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * The error code.
     */
    public int a() {
        return code;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "DfuException{code=0x%04X, message=%s}", code, getMessage());
    }
}
