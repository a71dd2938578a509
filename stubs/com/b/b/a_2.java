// Stand-in for the BES SPP library's hex helper under its shrunk name (not the vendor's code).
package com.b.b;

public class a_2 {
    /** Each byte as two lower-case hex digits, joined by commas: {1, 10} gives "01,0a". */
    public static String a(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(String.format("%02x", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
