/*
 * Stand-in for the Realtek DFU SDK's image version entry (shrunk name c.e_2 as the app uses it)
 * (not the vendor's code).
 */
package com.realsil.sdk.dfu.c;

import java.util.Locale;

public class e_2 {
    private final int type;
    private final int version;

    public e_2(int type, int version) {
        this.type = type;
        this.version = version;
    }

    /**
     * Image type.
     */
    public int a() {
        return type;
    }

    /**
     * Image version.
     */
    public int c() {
        return version;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{type=0x%02X, version=0x%08X}", type, version);
    }
}
