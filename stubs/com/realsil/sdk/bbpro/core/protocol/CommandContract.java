/*
 * Stand-in for the Realtek SDK's CommandContract: builds the frames sent to the headset
 * (not the vendor's code). The link format is this stand-in's own, shared by every frame in both
 * directions:
 *
 *   0xAA | length (uint16 LE, = 2 + parameter bytes) | opcode (uint16 LE) | parameters | checksum
 *
 * where the checksum makes the sum of all bytes after 0xAA, checksum included, 0 modulo 256.
 * The headset acknowledges each command with opcode 0x0000 and parameters
 * [acked opcode (uint16 LE), status]; its events use their event opcode.
 */
package com.realsil.sdk.bbpro.core.protocol;

import java.nio.charset.StandardCharsets;

public final class CommandContract {
    public static final byte SYNC = (byte) 0xAA;
    public static final int OPCODE_ACK = 0x0000;

    private static final short OPCODE_MMI = 0x0004;
    private static final short OPCODE_CMD_INFO_REQ = 0x000C;
    private static final short OPCODE_SET_CONFIGURATION = 0x000D;
    private static final short OPCODE_DSP_SET_AUDIO_EQ = 0x0204;

    private CommandContract() {
    }

    public static byte[] buildPacket(short opcode) {
        return buildPacket(opcode, new byte[0]);
    }

    public static byte[] buildPacket(short opcode, byte param) {
        return buildPacket(opcode, new byte[]{param});
    }

    public static byte[] buildPacket(short opcode, byte[] params) {
        int length = 2 + params.length;
        byte[] frame = new byte[1 + 2 + length + 1];
        frame[0] = SYNC;
        frame[1] = (byte) length;
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) opcode;
        frame[4] = (byte) (opcode >> 8);
        System.arraycopy(params, 0, frame, 5, params.length);
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) -sum;
        return frame;
    }

    /**
     * A key action for the headset's MMI (e.g. 0x30 volume up).
     */
    public static byte[] builderCmdMmiPacket(byte action) {
        return buildPacket(OPCODE_MMI, action);
    }

    /**
     * Parameters: sample-rate code, then the EQ block.
     */
    public static byte[] builderDspSetAudioEQPacket(byte sampleRate, byte[] eqData) {
        byte[] params = new byte[1 + eqData.length];
        params[0] = sampleRate;
        System.arraycopy(eqData, 0, params, 1, eqData.length);
        return buildPacket(OPCODE_DSP_SET_AUDIO_EQ, params);
    }

    /**
     * Parameters: name type (0 LE, 1 BR/EDR), length, the name in UTF-8.
     */
    public static byte[] prepareSetConfigurationPacket(byte type, String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] params = new byte[2 + text.length];
        params[0] = type;
        params[1] = (byte) text.length;
        System.arraycopy(text, 0, params, 2, text.length);
        return buildPacket(OPCODE_SET_CONFIGURATION, params);
    }

    public static byte[] reqCmdInfo(byte type) {
        return buildPacket(OPCODE_CMD_INFO_REQ, type);
    }
}
