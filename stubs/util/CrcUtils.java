/*
 * Stand-in for the Realtek DFU SDK's CrcUtils: the CRC-16 of image buffers checked with the
 * device (CRC-16/CCITT: polynomial 0x1021, start 0xFFFF) (not the vendor's code).
 */
package util;

public final class CrcUtils {
    private CrcUtils() {
    }

    public static int calculateCrc(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
