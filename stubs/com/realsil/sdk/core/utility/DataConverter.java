/*
 * Stand-in for the Realtek SDK's DataConverter: hex text for byte arrays, both ways (not the
 * vendor's code).
 */
package com.realsil.sdk.core.utility;

import java.util.Locale;

public final class DataConverter {
    private DataConverter() {
    }

    /**
     * "0A1B..." with no separator; an empty string for null.
     */
    public static String bytes2Hex(byte[] data) {
        return join(data, "");
    }

    /**
     * "0A 1B ..." for logs; "null" for null.
     */
    public static String bytes2HexWithSeparate(byte[] data) {
        return data == null ? "null" : join(data, " ");
    }

    /**
     * The reverse of bytes2Hex; characters other than hex digits are skipped.
     */
    public static byte[] hex2Bytes(String hex) {
        String digits = hex == null ? "" : hex.replaceAll("[^0-9A-Fa-f]", "");
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + hex);
        }
        byte[] data = new byte[digits.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    private static String join(byte[] data, String separator) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * (2 + separator.length()));
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(String.format(Locale.US, "%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }
}
