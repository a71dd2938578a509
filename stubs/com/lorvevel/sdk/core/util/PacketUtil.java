// Stand-in for the Lorvevel link SDK's PacketUtil: builds frames for the headset link (not the
// vendor's code). A frame is: kind (1 byte), opcode (2 bytes LE), payload length (2 bytes LE),
// payload. Kind 0x01 is a settings command, 0x02 an update (OTA) command; the headset answers
// with kind | 0x80 (a response, status first) or sends 0x83 (an indication or key event).
package com.lorvevel.sdk.core.util;

public class PacketUtil {
    private static final int KIND_COMMAND = 0x01;
    private static final int KIND_OTA = 0x02;

    public static byte[] buildCommand(int op, byte[] data) {
        return build(KIND_COMMAND, op, data);
    }

    public static byte[] buildOtaCommand(int op, byte[] data) {
        return build(KIND_OTA, op, data);
    }

    private static byte[] build(int kind, int op, byte[] data) {
        int len = data == null ? 0 : data.length;
        byte[] packet = new byte[5 + len];
        packet[0] = (byte) kind;
        packet[1] = (byte) op;
        packet[2] = (byte) (op >> 8);
        packet[3] = (byte) len;
        packet[4] = (byte) (len >> 8);
        if (len > 0) System.arraycopy(data, 0, packet, 5, len);
        return packet;
    }
}
