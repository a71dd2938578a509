/*
 * Stand-in for the Realtek DFU SDK's version formatter (shrunk name utils.c_2 as the app calls
 * it) (not the vendor's code).
 */
package com.realsil.sdk.dfu.utils;

import java.util.Locale;

public final class c_2 {
    private c_2() {
    }

    /**
     * The version split into fields of bytesPerField bytes, least significant first, each printed
     * in decimal with at least minDigits digits and joined by dots; e.g. a(1, 0x01020304, 2) is
     * "04.03.02.01".
     */
    public static String a(int bytesPerField, int version, int minDigits) {
        int bits = 8 * Math.max(1, Math.min(bytesPerField, 4));
        long mask = (1L << bits) - 1;
        long value = version & 0xFFFFFFFFL;
        StringBuilder builder = new StringBuilder();
        for (int shift = 0; shift < 32; shift += bits) {
            if (shift > 0) {
                builder.append('.');
            }
            builder.append(String.format(Locale.US, "%0" + Math.max(1, minDigits) + "d", (value >> shift) & mask));
        }
        return builder.toString();
    }
}
