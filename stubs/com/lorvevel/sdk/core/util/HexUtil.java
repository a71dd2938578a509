// Stand-in for the Lorvevel link SDK's HexUtil: formats bytes for logs (not the vendor's code).
package com.lorvevel.sdk.core.util;

public class HexUtil {
    /** The first length bytes as upper-case hex pairs separated by spaces. */
    public static String toHexString(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
